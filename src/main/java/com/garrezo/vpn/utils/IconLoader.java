/*
 * Turns a drawable name taken from server data into a Drawable from this app's resources, with
 * icon_default as the fallback.
 */
package com.garrezo.vpn.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.unlimited.vpn.proxy.chame.R;

public class IconLoader {

    /**
     * The drawable resource with this name, or icon_default when there is none.
     */
    public static Drawable loadIcon(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, so empty and unknown names both fall back
        // to the default.
        int id = TextUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return ContextCompat.getDrawable(context, id != 0 ? id : R.drawable.icon_default);
    }
}
