/*
 * Walks the unit ids the same way InterstitialSlot does, but through AdManager's native loader. A
 * success replaces the kept ad and resets shown, while a walk that fails everywhere leaves any
 * earlier ad in place. Callers read the ad with getAd and call markUsed once they show it.
 */
package app.core.common.ads;

import com.garrezo.vpn.utils.AdManager;
import com.garrezo.vpn.utils.NativeAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A native ad slot: its stored unit ids are tried in order until one loads, and the loaded ad is
 * kept. shown is cleared by each new ad.
 */
public abstract class NativeAdSlot {
    private UnifiedNativeAd ad;
    public boolean shown;

    /** The stored unit ids: a JSON array string (cloud config) or one plain id. */
    protected abstract String getAdIds();

    public UnifiedNativeAd getAd() {
        return ad;
    }

    public boolean hasAd() {
        return ad != null;
    }

    public void markUsed() {
        // Only flags the ad: it stays kept, so hasAd remains true until a failed walk or a new
        // load changes nothing and a success replaces it.
        shown = true;
    }

    public void load() {
        load(null);
    }

    public void load(AdLoadListener listener) {
        // The ids are re-read from preferences on every load, so a changed setting takes effect on
        // the next load.
        loadFrom(parseIds(getAdIds()), 0, listener);
    }

    private void loadFrom(final List<String> ids, final int index, final AdLoadListener listener) {
        // Every id failed, or the list was empty; the listener is told once.
        if (index >= ids.size()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        AdManager.getInstance().loadNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd loaded) {
                // The new ad replaces the old one, and shown = false marks it as not yet
                // displayed.
                ad = loaded;
                shown = false;
                if (listener != null) {
                    listener.onAdLoaded(loaded);
                }
            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each failure moves on to the next id; after the last one, the walk ends at the
                // index check.
                loadFrom(ids, index + 1, listener);
            }

            @Override
            public void onAdClicked() {
                NativeAdHelper.incrementClickCount();
            }
        }, ids.get(index));
    }

    /**
     * Example: the stored text ["a","b"] gives [a, b]. The plain text a is not a JSON array, so
     * the catch turns it into [a]. An empty JSON array gives no ids, so load fails at once.
     */
    static List<String> parseIds(String stored) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                // optString gives the string form of a non-string element instead of throwing.
                ids.add(array.optString(i));
            }
        } catch (JSONException e) {
            ids.add(stored);
        }
        return ids;
    }
}
