// Stand-in for strongSwan's org.strongswan.android.data.VpnProfile (not served): a plain data class
// with the members this app calls.
package org.strongswan.android.data;

public class VpnProfile {
    private String name;
    private String icon;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
