/*
 * Asks the user to confirm disconnecting. Confirming calls VpnManager.disconnect(), and the screen
 * updates only later, when the VPN service reports through onVpnStopped().
 */
package com.garrezo.vpn.view;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garrezo.vpn.utils.VpnManager;
import com.unlimited.vpn.proxy.chame.R;

public class DisconnectDialog extends BaseDialog {

    public DisconnectDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected AlertDialog.Builder build() {
        // Cancel has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_disconnect_message)
                .setPositiveButton(R.string.disconnect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the service; VpnManager's state flags stay unchanged until the
                        // service reports back.
                        VpnManager.getInstance().disconnect();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
    }
}
