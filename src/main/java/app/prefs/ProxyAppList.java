/*
 * Keeps one process-wide list of installed apps and a persisted subset chosen from it. The
 * constructor lists the installed packages with their labels, then load() restores the subset from
 * a JSON array stored under DISPROXY_APPS. addApp and removeApp change the subset and rewrite that
 * JSON after every change. Entries restored by load() are new objects that hold only a label and a
 * package name, whereas addApp adds the shared objects from installedApps.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProxyAppList {
    private static ProxyAppList instance;
    private Context context;
    /**
     * Filled once in the constructor, so apps installed later never appear in this instance; icons
     * are never set here.
     */
    public List<AppInfo> installedApps = new ArrayList();
    public List<AppInfo> selectedApps = new ArrayList();

    private ProxyAppList(Context context) {
        this.context = context;
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo appInfo : pm.getInstalledApplications(0)) {
            AppInfo app = new AppInfo();
            app.setPackageName(appInfo.packageName);
            app.setLabel(appInfo.loadLabel(pm).toString());
            this.installedApps.add(app);
        }
        load();
    }

    /**
     * Created lazily on the first call, and the context passed then is kept for all later saves;
     * contexts passed in later calls are ignored.
     */
    public static ProxyAppList getInstance(Context context) {
        if (instance == null) {
            instance = new ProxyAppList(context);
        }
        return instance;
    }

    public boolean contains(String pkg) {
        for (AppInfo info : this.selectedApps) {
            if (info.getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with a matching package name, then saves even when nothing
     * matched. The break right after the direct list removal is needed, because advancing the
     * iterator after that change would throw ConcurrentModificationException.
     */
    public void removeApp(String pkg) {
        Iterator<AppInfo> it = this.selectedApps.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AppInfo info = it.next();
            if (info.getPackageName().equals(pkg)) {
                this.selectedApps.remove(info);
                break;
            }
        }
        save();
    }

    private void save() {
        SharedPreferences sp = this.context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE);
        try {
            JSONArray json_array = new JSONArray();
            for (int i = 0; i < this.selectedApps.size(); i++) {
                JSONObject obj = new JSONObject();
                AppInfo info = this.selectedApps.get(i);
                obj.put("label", info.getLabel());
                obj.put("pkg", info.getPackageName());
                json_array.put(obj);
            }
            // apply() writes asynchronously, unlike the commit calls in AppPrefs.
            sp.edit().putString("DISPROXY_APPS", json_array.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only packages found in installedApps can be added, so an unknown package leaves the list
     * unchanged. contains is not checked first, so adding the same package twice stores it twice.
     */
    public void addApp(String pkg) {
        Iterator<AppInfo> it = this.installedApps.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AppInfo app = it.next();
            if (app.getPackageName().equals(pkg)) {
                this.selectedApps.add(app);
                break;
            }
        }
        save();
    }

    private void load() {
        SharedPreferences sp = this.context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE);
        // An empty default means nothing has been saved; a malformed string or a missing field
        // throws into the catch below, which keeps the entries parsed before the failure.
        String json = sp.getString("DISPROXY_APPS", "");
        try {
            if (this.selectedApps != null && this.selectedApps.size() > 0) {
                this.selectedApps.clear();
            }
            if (!json.isEmpty()) {
                JSONArray json_array = new JSONArray(json);
                for (int i = 0; i < json_array.length(); i++) {
                    JSONObject obj = json_array.getJSONObject(i);
                    AppInfo info = new AppInfo();
                    info.setLabel(obj.getString("label"));
                    info.setPackageName(obj.getString("pkg"));
                    this.selectedApps.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
