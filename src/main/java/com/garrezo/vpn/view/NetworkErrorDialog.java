/*
 * Shows the network error message with a single OK button that only closes it, built afresh on
 * each showDialog().
 */
package com.garrezo.vpn.view;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.unlimited.vpn.proxy.chame.R;

public class NetworkErrorDialog extends BaseDialog {

    public NetworkErrorDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected AlertDialog.Builder build() {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_network_error)
                .setPositiveButton(android.R.string.ok, null);
    }
}
