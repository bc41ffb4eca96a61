/*
 * Keeps one shared native ad slot, created on the first getInstance call, whose unit ids are read
 * from the relive setting on each load.
 */
package app.core.common.ads;

import app.prefs.AppPrefs;

/** The relive (back to the foreground) native ad. */
public class ReliveAdManager extends NativeAdSlot {
    private static ReliveAdManager instance;

    public static ReliveAdManager getInstance() {
        if (instance == null) {
            instance = new ReliveAdManager();
        }
        return instance;
    }

    @Override
    protected String getAdIds() {
        return AppPrefs.getReliveInId();
    }
}
