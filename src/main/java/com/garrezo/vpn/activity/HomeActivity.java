/*
 * Drives the main VPN screen: it wires the views, reacts to VpnManager state callbacks, and shows
 * banner and native ads around connect and disconnect. Clicks and onConnectRequested run region
 * and network checks before VpnManager.connect, and the connect, disconnect and stopped callbacks
 * switch between the connect button, the disconnect panel and the chronometer. While connected, a
 * Timer thread polls TrafficMonitor every two seconds and posts speed strings to trafficHandler,
 * which writes them on the main thread. Native ads go into reliveAdLayout, and the adCountingDown
 * flag they set decides whether the back key may hide that layout. bindViews must run before any
 * callback, because every handler touches the views it assigns.
 */
package com.garrezo.vpn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import app.core.common.ads.AdLoadListener;
import app.core.common.ads.ConPageAdManager;
import app.core.common.ads.ConnectedAdManager;
import app.core.common.ads.DisconnectAdManager;
import app.core.common.ads.ReliveAdManager;

import app.prefs.AppPrefs;
import app.prefs.ProxyAppList;

import com.garrezo.vpn.base.BaseActivity;
import com.garrezo.vpn.base.BaseApplication;
import com.garrezo.vpn.utils.AppUtils;
import com.garrezo.vpn.utils.IconLoader;
import com.garrezo.vpn.utils.NativeAdHelper;
import com.garrezo.vpn.utils.ReliveEvent;
import com.garrezo.vpn.utils.TrafficMonitor;
import com.garrezo.vpn.utils.VpnManager;
import com.garrezo.vpn.utils.VpnParams;
import com.garrezo.vpn.view.ConnectView;
import com.garrezo.vpn.view.DisconnectDialog;
import com.garrezo.vpn.view.NetworkErrorDialog;
import com.garrezo.vpn.view.RegionWarningDialog;
import com.garrezo.vpn.view.UpdateDialog;
import com.garrezo.vpn.view.VpnPermissionDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.unlimited.vpn.proxy.chame.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements View.OnClickListener, VpnManager.VpnStateListener {
    private ConnectView connectView;
    private ConstraintLayout disconnectLayout;
    private Chronometer timer;
    /**
     * Set in onDestroy and read by isDestroyed only on platform versions below API 17.
     */
    private boolean destroyed = false;
    /**
     * True from the moment a skip countdown Runnable is created until it reaches zero; while true,
     * the back key cannot hide the full-screen ad.
     */
    private boolean adCountingDown = false;
    private DrawerLayout drawerLayout;
    //    首页广告布局
    private RelativeLayout homeAdLayout;
    private AdView adView;
    private ImageView regionIcon;
    private TextView regionName;
    private TextView upText;
    private TextView downText;
    /**
     * One monitor shared with every poll task, so successive polls read through the same instance.
     */
    private TrafficMonitor trafficMonitor = new TrafficMonitor();
    private TrafficPollTask statusTask;
    private Timer trafficTimer;
    private DisconnectDialog disconnectDialog;
    private VpnPermissionDialog vpnPermissionDialog;
    private UpdateDialog updateDialog;
    private NetworkErrorDialog networkErrorDialog;
    private RegionWarningDialog regionWarningDialog;
    private BottomSheetBehavior bottomSheet;

    private RelativeLayout reliveAdLayout;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages sent from the Timer thread are handled there and may touch views.
     */
    private Handler trafficHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only the poll task's message code is handled; the payload must be a two-element
                // array of download text then upload text, and any other shape is ignored.
                if (msg.what == 101010) {
                    String[] status = (String[])msg.obj;
                    if (status != null && status.length == 2 ) {
                        downText.setText(status[0]);
                        upText.setText(status[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // Sentinel value: the poll task then sends the default message code 101010
    private int pollMessageWhat = -101011010;


    /**
     * Sizes the adaptive banner to the screen width minus a 40 dp margin, expressed in dp. For
     * example, with widthPixels 1080, density 3.0 and a margin of 120 px, adWidth is 960 px and
     * adWidthDp is 320.
     */
    private AdSize createAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        float padding = 40.0F;

        Context context = BaseApplication.getContext();
        float adWidth = widthPixels - AppUtils.dp2px(context, padding);

        int adWidthDp = (int) (adWidth / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthDp);
    }

    /**
     * Runs on the Timer's background thread and never touches views; it only builds a message for
     * the handler.
     */
    private static class TrafficPollTask extends TimerTask {
        private Context context;
        private Handler handler;
        private TrafficMonitor monitor;
        private int messageWhat;
        public TrafficPollTask(Context context, TrafficMonitor monitor, Handler handler, int msgType) {
            this.context = context;
            this.handler = handler;
            this.monitor = monitor;
            this.messageWhat = msgType;
        }
        @Override
        public void run() {
            try {
                if ( monitor != null && handler != null) {
                    Message msg = handler.obtainMessage();
                    // The sentinel passed in from pollMessageWhat is replaced by 101010, the code
                    // trafficHandler checks; any other value is sent unchanged and the handler
                    // ignores it.
                    if ( messageWhat != -101011010) {
                        msg.what = messageWhat;
                    } else {
                        msg.what = 101010;
                    }
                    // Speeds are measured for this app's own uid, read from the application info
                    // of the context passed in.
                    msg.obj = monitor.getSpeedTexts(context.getApplicationInfo().uid);
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built lazily and kept, so repeated taps reuse one dialog instance.
     */
    private DisconnectDialog getDisconnectDialog() {
        if (disconnectDialog == null) {
            disconnectDialog = new DisconnectDialog(this);
        }
        return disconnectDialog;
    }
    private UpdateDialog getUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(this);
        }
        return updateDialog;
    }

    /**
     * Runs once from onCreate after bindViews. If the VPN is already up, onConnect(false) restores
     * the connected panel and polling without opening the result screen.
     */
    private void initConnection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Called only on API 21 and above; the returned instance is not kept here.
            ProxyAppList.getInstance(this);
        }

        if (VpnManager.getInstance().isConnected()) {
            onConnect(false);
        }
        refreshServerName();
    }

    /**
     * Loads a banner only when the home flag is on and NativeAdHelper allows more ads. Each call
     * creates a new AdView, and the layout's current content is swapped for it only once it loads,
     * so a failed load leaves the previous banner in place.
     */
    private void loadHomeAd() {
        if (AppPrefs.getBoolean("home_enable", false) && NativeAdHelper.isWithinAdLimit()) {
            adView = new AdView(HomeActivity.this);
            adView.setAdUnitId(AppPrefs.getHomeAdId());
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    homeAdLayout.removeAllViews();
                    homeAdLayout.addView(adView);
                }
            });
            AdSize adSize = createAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }
    }

    /**
     * Assigns every view field used by the callbacks and click handler, so nothing that reads them
     * may run before this.
     */
    private void bindViews() {
        connectView = findViewById(R.id.connect_view);
        // ConnectView gets its image from the activity layout rather than finding it itself.
        connectView.connectImage = findViewById(R.id.connect_img);
        connectView.setOnClickListener(this);

        disconnectLayout = findViewById(R.id.dis_layout);
        findViewById(R.id.btn_dis).setOnClickListener(this);

        homeAdLayout = findViewById(R.id.home_ad_layout);
        loadHomeAd();

        reliveAdLayout = findViewById(R.id.ad_layout);
        findViewById(R.id.main_conn_group).setOnClickListener(this);
        regionName = findViewById(R.id.main_conn_region_name);
        regionIcon = findViewById(R.id.main_conn_region_icon);
        timer = findViewById(R.id.timer);
        drawerLayout = findViewById(R.id.main_drawer);
        findViewById(R.id.setting).setOnClickListener(this);
        RelativeLayout navigationView = findViewById(R.id.navigation_view);
        navigationView.setOnClickListener(this);
        ViewGroup.LayoutParams params = navigationView.getLayoutParams();
        //设置导航布局宽度为手机屏幕宽度，不包含导航栏等
        params.width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        navigationView.setLayoutParams(params);
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.teams).setOnClickListener(this);
        TextView version = findViewById(R.id.version);
        version.setText(AppUtils.getVersionName(this));
        downText = findViewById(R.id.down_text);
        upText = findViewById(R.id.up_text);
        // With a peek height of 0 and hideable on, the server sheet is fully out of sight until it
        // is expanded.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheet.setPeekHeight(0);
        bottomSheet.setHideable(true);
        findViewById(R.id.vip_layout).setOnClickListener(this);
    }

    /**
     * Hides the connect button, shows the disconnect panel and restarts the chronometer from now,
     * so each call shows 00 : 00 : 00 again.
     */
    private void showConnectedUi() {
        homeAdLayout.setVisibility(View.VISIBLE);
        connectView.setVisibility(View.GONE);
        connectView.showConnected();
        findViewById(R.id.connect_img).setVisibility(View.GONE);
        disconnectLayout.setVisibility(View.VISIBLE);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed milliseconds are formatted as a UTC time of day, so 3,723,000 ms shows
                // as "01 : 02 : 03"; the UTC zone stops the local offset from being added.
                long time = System.currentTimeMillis() - chronometer.getBase();
                Date date = new Date(time);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                timer.setText(simpleDateFormat.format(date));
            }
        });
        timer.setBase(System.currentTimeMillis());
        timer.start();

    }

    /**
     * First poll after 2 s, then every 2 s. Earlier polling is stopped first, so one timer polls
     * at a time.
     */
    private void startTrafficPolling() {
        stopTrafficPolling();
        // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer and task are created
        // on every start.
        trafficTimer = new Timer();
        statusTask = new TrafficPollTask(BaseApplication.getContext(), trafficMonitor, trafficHandler, pollMessageWhat);
        trafficTimer.schedule(statusTask,2000L,2000L);
    }

    /**
     * Starts the result screen and then switches this screen to the connected panel underneath it.
     */
    private void openConnectResult() {
        startActivity(new Intent(HomeActivity.this, ConnectResultActivity.class));
        showConnectedUi();
    }
    /**
     * Shows the selected server's name and icon, falling back to the default name and icon when no
     * server is selected.
     */
    private void refreshServerName() {
        VpnParams params = VpnManager.getInstance().getSelectedServer();
        if (params != null) {
            // A server carrying the default name gets the bundled default icon instead of one
            // looked up through IconLoader.
            if (params.name.equals(getString(R.string.server_name_default))) {
                params.name = getString(R.string.server_name_default);
                regionIcon.setImageResource(R.drawable.icon_default);
            }else {
                Drawable rawDrawable = IconLoader.loadIcon(getApplicationContext(), params.iconName);
                regionIcon.setImageDrawable(rawDrawable);
            }
            regionName.setText(params.name);
        } else {
            regionName.setText(getString(R.string.server_name_default));
            regionIcon.setImageResource(R.drawable.icon_default);
        }

    }

    @Override
    public boolean isDestroyed() {
        // From API 17 the framework tracks destruction; below that the flag set in onDestroy
        // stands in for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return destroyed;
    }
    @Override
    public void onConnecting() {

        connectView.reset();

        homeAdLayout.setVisibility(View.VISIBLE);
        disconnectLayout.setVisibility(View.GONE);
        timer.stop();
    }

    /**
     * Also resets both speed labels to "0 KB/s", so it needs the views from bindViews. It is safe
     * to call when polling never started, because both references are null-checked.
     */
    public void stopTrafficPolling() {
        downText.setText("0 KB/s");
        upText.setText("0 KB/s");
        if ( statusTask != null) {
            statusTask.cancel();
        }
        if (trafficTimer != null) {
            trafficTimer.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1002 is handled here: OK starts the VPN through VpnManager, and any
        // other result shows the permission dialog, created once and reused.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                VpnManager.getInstance().startVpn();
            } else {
                if (vpnPermissionDialog == null) {
                    vpnPermissionDialog = new VpnPermissionDialog(HomeActivity.this);
                }
                vpnPermissionDialog.showDialog();

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_view:
                // Taps are ignored while a connection is in progress. Otherwise the checks run in
                // order: connected opens the disconnect dialog, then region restriction, then
                // network, then connect only if a server is selected, else the server sheet opens.
                if (!VpnManager.getInstance().isConnecting()) {
                    if (VpnManager.getInstance().isConnected()) {
                        //如果为已连接状态
                        getDisconnectDialog().showDialog();
                    }else if (!AppPrefs.getBoolean("in_china", true) && AppUtils.isRegionRestricted()){
//                        地区限制
                        if (regionWarningDialog == null) {
                            regionWarningDialog = new RegionWarningDialog(HomeActivity.this);
                        }
                        // Checking isDialogShowing keeps repeated taps from stacking the region
                        // warning.
                        if (!regionWarningDialog.isDialogShowing()) {
                            regionWarningDialog.showDialog();
                        }
                    }else if (!AppUtils.isNetworkAvailable(BaseApplication.getContext())) {
//                        无网络处理
                        if (networkErrorDialog == null) {
                            networkErrorDialog = new NetworkErrorDialog(HomeActivity.this);
                        }
                        networkErrorDialog.showDialog();
                    }else if (VpnManager.getInstance().getSelectedServer() != null) {
                        VpnManager.getInstance().connect(this);
                    }else {
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                break;
            case R.id.main_conn_group:
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.setting:
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.btn_dis:
                if (VpnManager.getInstance().isConnected()) {
                    getDisconnectDialog().showDialog();
                }
                break;
            case R.id.privacy:
                startActivity(new Intent(HomeActivity.this, PrivacyPolicyActivity.class));
                break;
            case R.id.teams:
                Intent teams = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
                teams.putExtra("type", 2);
                startActivity(teams);
                break;
            case R.id.vip_layout:
                if (!AppPrefs.getBoolean("is_vip", false)){
                    startActivity(new Intent(HomeActivity.this, VipActivity.class));
                }else{
                    startActivity(new Intent(HomeActivity.this, VipSuccessActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The free trial screen is started on top unless one of the two flags is already set; the
        // home layout is still built underneath.
        if (!AppPrefs.getBoolean("free_trail_new_user", false) && !AppPrefs.getBoolean("has_trail", false)){
            startActivity(new Intent(this, FreeTrailActivity.class));
        }
        setContentView(R.layout.activity_home);
        // Registration here pairs with unregister in onDestroy; it lets onReliveAdShow receive
        // ReliveEvent on the main thread.
        EventBus.getDefault().register(this);
        // The listener is set before initConnection, so the state check and later callbacks reach
        // this activity.
        VpnManager.getInstance().setStateListener(this);
        bindViews();
        initConnection();

        // Preloads the relive ad so that a later ReliveEvent has one ready.
        if( AppPrefs.getBoolean("RELIVE_ENABLE", false) && NativeAdHelper.isWithinAdLimit()) {
            ReliveAdManager.getInstance().load(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling is stopped so the Timer thread stops posting to this activity's handler after
        // destruction.
        destroyed = true;
        stopTrafficPolling();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled in priority order: full-screen ad, then the drawer, then the expanded
        // sheet, and finally the task moves to the background instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the ad layout is visible, back is always consumed; it hides the layout only
            // when the preference allows it and no skip countdown is running.
            if (reliveAdLayout != null && reliveAdLayout.getVisibility() == View.VISIBLE) {
                if (AppPrefs.getBoolean("AD_CAN_BACK_HOTSTAR", true) && !adCountingDown) {
                    reliveAdLayout.setVisibility(View.GONE);
                }
                return true;
            }
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
                return true;
            }
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }

            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused only if one was created, mirroring the resume check in onResume.
        if (AppPrefs.getBoolean("home_enable", false) && adView != null) {
            adView.pause();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReliveAdShow(ReliveEvent event) {

        // Clearing first keeps a previous ad or guide view from staying under the new one.
        reliveAdLayout.removeAllViews();//显示前先清理

        View layout = LayoutInflater.from(this).inflate(R.layout.relive_layout, null);
        reliveAdLayout.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (ConPageAdManager.getInstance().getAd() != null && !ConPageAdManager.getInstance().shown) {
            UnifiedNativeAd ad = ConPageAdManager.getInstance().getAd();
            if (ad != null) {
                showDelayedAd(ad);
                ConPageAdManager.getInstance().markUsed();//说明已经用过了
            }
        } else if(DisconnectAdManager.getInstance().hasAd()) {
            UnifiedNativeAd ad = DisconnectAdManager.getInstance().getAd();
            if (ad != null) {
                showDelayedAd(ad);
            }
        } else if(ReliveAdManager.getInstance().hasAd()) {
            UnifiedNativeAd ad = ReliveAdManager.getInstance().getAd();
            if (ad != null) {
                showDelayedAd(ad);//热启人工延时加载Ad
            }
        }
        // A new relive ad is requested whatever was shown, so the next event has one ready.
        if (NativeAdHelper.isWithinAdLimit()) {
            ReliveAdManager.getInstance().load(null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppPrefs.getBoolean("home_enable", false) && adView != null) {
            adView.resume();
        }
        // The stored remote version defaults to the installed one, so no prompt appears until a
        // higher remote version has been saved.
        if (AppUtils.getVersionCode(BaseApplication.getContext()) < AppPrefs.getInt("remote_version", AppUtils.getVersionCode(BaseApplication.getContext()))) {
            // A forced update shows the dialog on every resume; otherwise it shows at most once
            // per day.
            if (AppPrefs.getBoolean("is_force", false)){
                getUpdateDialog().showDialog();
            }else{
                // With no stored time the default 0 makes diff huge, so the first prompt shows at
                // once; if it was shown 20 hours ago, diff is below DAY_IN_MILLIS and nothing
                // happens.
                long diff = System.currentTimeMillis() - AppPrefs.getLong("update_dialog_show_time", 0L);
                if (diff >= DateUtils.DAY_IN_MILLIS) {
                    getUpdateDialog().showDialog();
                    AppPrefs.putLong("update_dialog_show_time", System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    public void onStopped() {
        connectView.showStopped();
        homeAdLayout.setVisibility(View.GONE);
        disconnectLayout.setVisibility(View.GONE);
        timer.stop();
    }
    @Override
    public void onConnectRequested() {
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (!AppPrefs.getBoolean("in_china", true) && AppUtils.isRegionRestricted()){
//                        地区限制
            if (regionWarningDialog == null) {
                regionWarningDialog = new RegionWarningDialog(HomeActivity.this);
            }
            if (!regionWarningDialog.isDialogShowing()) {
                regionWarningDialog.showDialog();
            }
        }else if (!AppUtils.isNetworkAvailable(BaseApplication.getContext())) {
//                        无网络处理
            if (networkErrorDialog == null) {
                networkErrorDialog = new NetworkErrorDialog(HomeActivity.this);
            }
            networkErrorDialog.showDialog();
        }else {
            VpnManager.getInstance().connect(this);
            refreshServerName();
        }

    }
    @Override
    public void onDisconnected(boolean hasTraffic) {

        homeAdLayout.setVisibility(View.VISIBLE);
        stopTrafficPolling();
        connectView.reset();
        disconnectLayout.setVisibility(View.GONE);
        timer.stop();

        if (hasTraffic  && AppPrefs.getBoolean("disconnected_enable", false)) {
            // Ad order here differs from onReliveAdShow: a preloaded disconnect ad first, then an
            // unused connected-page ad, then a relive ad.
            if(DisconnectAdManager.getInstance().hasAd()) {
//                 如果有预加载成功的Ad，则直接显示
                showNativeAd(DisconnectAdManager.getInstance().getAd());
            } else if (ConPageAdManager.getInstance().getAd() != null && !ConPageAdManager.getInstance().shown){
                UnifiedNativeAd ad = ConPageAdManager.getInstance().getAd();
                if (ad != null) {
                    showNativeAd(ad);
                    // Marking the connected-page ad as used stops onReliveAdShow and later
                    // disconnects from showing it again.
                    ConPageAdManager.getInstance().markUsed();//说明已经用过了
                }
            } else if(ReliveAdManager.getInstance().hasAd()) {
                UnifiedNativeAd ad = ReliveAdManager.getInstance().getAd();
                if (ad != null) {
                    showNativeAd(ad);
                }
            }
        }

    }

    @Override
    public void onConnect(boolean  hasTraffic ) {
        // Polling starts before any branching, so speeds update whether or not the result screen
        // opens.
        startTrafficPolling();

        // hasTraffic true opens the result screen; false (as from initConnection) only restores
        // the connected panel.
        if (hasTraffic) {
            if (!AppPrefs.getBoolean("CONNECTED_ENABLE", false) || !NativeAdHelper.isWithinAdLimit()) {
                openConnectResult();
                return;
            } else {
                // When ads are enabled and none is ready, the result screen waits for one load
                // attempt; success and failure both open it, so connecting never gets stuck.
                if (ConnectedAdManager.getInstance().hasAd()) {
                    openConnectResult();
                } else {
                    ConnectedAdManager.getInstance().load(new AdLoadListener() {
                        @Override
                        public void onAdLoaded(UnifiedNativeAd ad) {
                            openConnectResult();
                        }

                        @Override
                        public void onAdFailed() {
                            openConnectResult();
                        }
                    });
                }
            }
        } else {
            showConnectedUi();
        }

        // Preloads the connected-page ad only if none is held, so a later disconnect or relive
        // event can use it.
        if(AppPrefs.getBoolean("con_page_enable", false) && NativeAdHelper.isWithinAdLimit()) {
            if (ConPageAdManager.getInstance().getAd() == null) {
                ConPageAdManager.getInstance().load(null);
            }
        }
        loadHomeAd();
    }

    /**
     * Expects relive_layout to be inflated already, as onReliveAdShow does; without
     * ad_layout_second the whole ad layout is hidden.
     */
    private void showDelayedAd(UnifiedNativeAd ad) {
        //        先显示两秒的引导页，然后再显示底下的广告
        final RelativeLayout secondLayout = reliveAdLayout.findViewById(R.id.ad_layout_second);
        if (secondLayout == null) {
            reliveAdLayout.setVisibility(View.GONE);
            return;
        }
        if (null == ad) {
            reliveAdLayout.setVisibility(View.GONE);
        } else {
            reliveAdLayout.setVisibility(View.VISIBLE);
            // The guide shows for 2000 ms; then the ad view is built, added and faded in over 400
            // ms, which assumes relive_layout starts the second layout transparent.
            reliveAdLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final UnifiedNativeAdView adView = NativeAdHelper.createAdView();
                    NativeAdHelper.populateAdView(ad, adView);
                    secondLayout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    secondLayout.animate().alpha(1f).setDuration(400).start();

                    TextView skipTextView = adView.findViewById(R.id.skip_ad);
                    // Skip just hides the layout; the ad views stay until the next removeAllViews.
                    skipTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reliveAdLayout.setVisibility(View.GONE);
                        }
                    });

                    if (AppPrefs.getBoolean("HOTSTART_NATIVE_AD_SHOW_TIMER_NEW", false)) {
//                设置显示page的时间
                        skipTextView.setEnabled(false);
                        // The countdown disables skipping until it ends and also blocks the back
                        // key through adCountingDown.
                        skipTextView.post(createSkipCountdown(skipTextView));
                    }
                }
            },2000);
        }
    }

    /**
     * Shows an ad at once, with no guide delay: it reinflates relive_layout itself and sets the
     * second layout fully opaque before adding the ad.
     */
    private void showNativeAd(UnifiedNativeAd ad) {
        if (ad != null) {
            final UnifiedNativeAdView adView = NativeAdHelper.createAdView();
            NativeAdHelper.populateAdView(ad, adView);
            reliveAdLayout.removeAllViews();
            View layout = LayoutInflater.from(this).inflate(R.layout.relive_layout, null);
            reliveAdLayout.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            final RelativeLayout secondLayout = reliveAdLayout.findViewById(R.id.ad_layout_second);
            secondLayout.setAlpha(1f);
            secondLayout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            reliveAdLayout.setVisibility(View.VISIBLE);
            // Fades the container in over 200 ms; if it was left transparent, it jumps back to
            // full alpha first.
            reliveAdLayout.animate().alpha(1f).setDuration(200).start();

            TextView skipTextView = adView.findViewById(R.id.skip_ad);
            skipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reliveAdLayout.setVisibility(View.GONE);
                }
            });

            if (AppPrefs.getBoolean("DISCON_NATIVE_AD_SHOW_TIMER_NEW",false)) {
//                设置显示page的时间
                skipTextView.setEnabled(false);
                skipTextView.post(createSkipCountdown(skipTextView));
            }
        }
    }

    /**
     * Returns a Runnable that ticks once a second on the view's thread. For a skip time of 3, the
     * text shows 3, 2 and 1 a second apart, then the skip text appears and the view is enabled
     * again; a value of 0 or less enables it on the first run.
     */
    private Runnable createSkipCountdown( final TextView textView ){
        // The flag is raised when the Runnable is built, before it first runs, so back is blocked
        // straight away.
        adCountingDown = true;
        return new Runnable() {
            int remaining = AppPrefs.getSkipAdTime();
            @SuppressLint("StringFormatMatches")
            @Override
            public void run() {
                if (remaining > 0) {
                    textView.setText(String.format(BaseApplication.getContext().getString(R.string.skip_ad_format), remaining));
                    textView.postDelayed(this, 1000);
                } else {
                    adCountingDown = false;
                    // Removing callbacks drops any pending copy of this Runnable, so the countdown
                    // ends at the reset.
                    textView.removeCallbacks(this);
                    textView.setText(BaseApplication.getContext().getString(R.string.skip_ad));
                    textView.setEnabled(true);
                }
                remaining--;
            }
        };
    }
}
