/*
 * Shows the region warning message with a single OK button that only closes it, built afresh on
 * each showDialog() call.
 */
package com.garrezo.vpn.view;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.unlimited.vpn.proxy.chame.R;

public class RegionWarningDialog extends BaseDialog {

    public RegionWarningDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected AlertDialog.Builder build() {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_region_warning)
                .setPositiveButton(android.R.string.ok, null);
    }
}
