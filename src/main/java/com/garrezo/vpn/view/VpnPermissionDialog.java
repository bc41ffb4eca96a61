/*
 * Shown when the VPN permission was not given. Retry goes back into VpnManager.connect(activity),
 * which either launches the system consent screen again with request 1002 or, once permission is
 * granted, starts the VPN at once. Cancel only closes the dialog.
 */
package com.garrezo.vpn.view;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garrezo.vpn.utils.VpnManager;
import com.unlimited.vpn.proxy.chame.R;

/**
 * Retry asks for the VPN permission again.
 */
public class VpnPermissionDialog extends BaseDialog {

    public VpnPermissionDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected AlertDialog.Builder build() {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_vpn_permission)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the dialog's own activity, so the permission result comes back to
                        // that activity.
                        VpnManager.getInstance().connect(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
    }
}
