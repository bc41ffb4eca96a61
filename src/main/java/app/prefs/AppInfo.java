/*
 * Holds one installed app's package name, label and icon, each set through a plain setter after
 * construction. Ordering and equality both go by package name only.
 */
package app.prefs;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable<AppInfo> {
    private Drawable icon;
    private String label;
    private String packageName;

    @Override
    public int compareTo(AppInfo other) {
        // Orders by the package names' hash codes with the argument's hash compared first, so
        // larger hashes sort earlier; for example, hashes 5 and 9 put the entry with 9 first.
        return Integer.compare(other.getPackageName().hashCode(), this.packageName.hashCode());
    }

    public boolean equals(Object obj) {
        // Two entries are equal when their package names match, with label and icon ignored; the
        // argument must be an AppInfo because it is cast directly.
        return ((AppInfo) obj).getPackageName().equals(this.packageName);
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
