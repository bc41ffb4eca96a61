/*
 * Keeps one shared native ad slot, created on the first getInstance call, whose unit ids are read
 * from the disconnected setting on each load.
 */
package app.core.common.ads;

import app.prefs.AppPrefs;

/** The preloaded disconnect native ad. */
public class DisconnectAdManager extends NativeAdSlot {
    private static DisconnectAdManager instance;

    public static DisconnectAdManager getInstance() {
        if (instance == null) {
            instance = new DisconnectAdManager();
        }
        return instance;
    }

    @Override
    protected String getAdIds() {
        return AppPrefs.getDisconnectedInId();
    }
}
