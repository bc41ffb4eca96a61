/*
 * Builds the update prompt from preferences each time it is shown, so new values of "is_force",
 * "update_message" and "update_url" apply on the next showDialog(). The Update button hands the
 * target to the system as an ACTION_VIEW intent.
 */
package com.garrezo.vpn.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.prefs.AppPrefs;

import com.unlimited.vpn.proxy.chame.R;

/**
 * Shows "update_message"; Update opens "update_url" (a URL, or a package name on the store).
 * A forced update ("is_force") has no Later button and cannot be cancelled.
 */
public class UpdateDialog extends BaseDialog {

    public UpdateDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected AlertDialog.Builder build() {
        // Read on every build; the default false gives a prompt that can be cancelled.
        boolean force = AppPrefs.getBoolean("is_force", false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(AppPrefs.getString("update_message", activity.getString(R.string.update_message_default)))
                .setCancelable(!force)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUpdateUrl();
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.later, null);
        }
        return builder;
    }

    private void openUpdateUrl() {
        // With no stored value, the app's own package name is used, which leads to its own store
        // page.
        String url = AppPrefs.getString("update_url", activity.getPackageName());
        // A value containing "://" is opened as it is; anything else is taken as a package id, so
        // "a.b.c" becomes the store details URI for package a.b.c.
        Uri uri = Uri.parse(url.contains("://") ? url : "market://details?id=" + url);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // When nothing handles the URI, nothing opens and the error is only printed.
            e.printStackTrace();
        }
    }
}
