/*
 * Keeps one shared native ad slot for the con-page, created on the first getInstance call, whose
 * unit ids are read from the con-page setting on each load.
 */
package app.core.common.ads;

import app.prefs.AppPrefs;

/** The con-page (connect result) native ad. */
public class ConPageAdManager extends NativeAdSlot {
    private static ConPageAdManager instance;

    public static ConPageAdManager getInstance() {
        if (instance == null) {
            instance = new ConPageAdManager();
        }
        return instance;
    }

    @Override
    protected String getAdIds() {
        return AppPrefs.getConPageAdId();
    }
}
