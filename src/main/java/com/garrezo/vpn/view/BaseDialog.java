/*
 * Base for the app's alert dialogs: a subclass supplies only build(), and showDialog() creates a
 * fresh AlertDialog from it each time. The last dialog is kept only so that isDialogShowing() can
 * refuse a second one while it is up.
 */
package com.garrezo.vpn.view;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A plain alert built anew on each showDialog(), never shown twice at once.
 */
abstract class BaseDialog {
    protected final Activity activity;
    private AlertDialog dialog;

    BaseDialog(Activity activity) {
        this.activity = activity;
    }

    protected abstract AlertDialog.Builder build();

    public void showDialog() {
        // A finishing activity gets no dialog.
        if (isDialogShowing() || activity.isFinishing()) {
            return;
        }
        dialog = build().create();
        dialog.show();
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }
}
