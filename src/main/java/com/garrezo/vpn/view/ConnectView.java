/*
 * The connect_text view is found once inflation finishes, and connectImage is a public field that
 * is set from outside. Both must be present before reset() or showStopped(), which use them.
 * reset() reads VpnManager's connecting flag to pick its text.
 */
package com.garrezo.vpn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrezo.vpn.utils.VpnManager;
import com.unlimited.vpn.proxy.chame.R;

/**
 * The connect button: the image the home screen hands in and a status line (connect_text).
 */
public class ConnectView extends LinearLayout {
    public ImageView connectImage;
    private TextView statusText;

    public ConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statusText = findViewById(R.id.connect_text);
    }

    private void showState(int textId) {
        // Makes the whole view and its image visible again before setting the text.
        setVisibility(VISIBLE);
        connectImage.setVisibility(VISIBLE);
        statusText.setText(textId);
    }

    /**
     * Back to the button: "connecting" while the VPN is starting, else "tap to connect".
     */
    public void reset() {
        showState(VpnManager.getInstance().isConnecting() ? R.string.connect_state_connecting : R.string.connect_state_idle);
    }

    public void showConnected() {
        // Changes only the text and leaves visibility as it was.
        statusText.setText(R.string.connect_state_connected);
    }

    public void showStopped() {
        showState(R.string.connect_state_stopped);
    }
}
