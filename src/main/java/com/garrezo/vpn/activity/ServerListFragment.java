/*
 * Shows the cached server lists on two swipeable pages, premium first and free second, with
 * matching tabs, and starts a VPN connection when a row is tapped. The server data is the string
 * stored under "server_data_key", which loadServers parses into the two lists, and an Integer
 * posted on EventBus reloads it after a refresh. A tap builds VpnParams from the row's host,
 * cipher method and profile and passes them to VpnManager, or opens VipActivity when the "is_vip"
 * pref is false and the row requires it. Each list tracks its own scroll offset and tells its
 * grandparent view whether that view may take over the touch stream. bindViews must run before
 * setupViews, which uses every view bindViews sets.
 */
package com.garrezo.vpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.prefs.AppPrefs;

import com.garrezo.vpn.adapter.ServerListAdapter;
import com.garrezo.vpn.adapter.ServerViewPagerAdapter;
import com.garrezo.vpn.bean.ServerBean;
import com.garrezo.vpn.bean.ServerGroups;
import com.garrezo.vpn.utils.AppUtils;
import com.garrezo.vpn.utils.UserStateManager;
import com.garrezo.vpn.utils.VpnManager;
import com.garrezo.vpn.utils.VpnParams;
import com.google.android.material.tabs.TabLayout;
import com.unlimited.vpn.proxy.chame.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListFragment extends Fragment implements AdapterView.OnItemClickListener{
    /**
     * Both lists are inflated outside rootView in bindViews and appear only through the pager
     * adapter, not through findViewById.
     */
    private ListView freeServerList, premiumServerList;
    private ServerListAdapter freeAdapter,premiumAdapter;
    /**
     * These are null until loadServers parses data. A later failed parse keeps the previous lists,
     * so the adapters and the position guards keep reading the last good data.
     */
    private List<ServerBean> freeServers,premiumServers;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ServerViewPagerAdapter pagerAdapter;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_server_list, container, false);
        // This is paired with the unregister in onDestroyView. Each recreated view registers
        // again, and EventBus rejects a second register of a subscriber that is still registered.
        // It comes before bindViews, whose sign-in may report before the views are set up.
        EventBus.getDefault().register(this);
        bindViews();
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event 1 reloads the cached server data and shows success, and 2 shows failure. Any other
     * value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshServerData(Integer messageEvent) {
        // The Integer is unboxed for each comparison, so the numeric value, not object identity,
        // picks the branch.
        if (messageEvent == 1) {
            // If parsing fails, loadServers changes nothing, yet the old lists are rebound and the
            // success toast still shows.
            loadServers();
            freeAdapter.setData(freeServers);
            freeServerList.setAdapter(freeAdapter);
            premiumAdapter.setData(premiumServers);
            Toast.makeText(getContext(), getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
        } else if (messageEvent == 2) {
            Toast.makeText(getContext(), getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (position < freeServers.size()) {
            ServerBean bean = freeServers.get(position);
            VpnParams params = new VpnParams();
            params.host = bean.getHost();
            params.cipherMethod = bean.getCipherMethod();
            params.enabled = false;
            params.profile = VpnManager.getInstance().getProfile(bean.getId());
            VpnManager.getInstance().connect(params);
            if (freeAdapter != null) {
                freeAdapter.clearSelection();
                freeAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setupViews() {

        loadServers();

        // Page 0 is the premium list and page 1 is the free list. The tabs below are added in the
        // same order, so a tab's position equals the page index passed to setCurrentItem.
        pagerAdapter = new ServerViewPagerAdapter();
        pagerAdapter.views.add(premiumServerList);
        pagerAdapter.views.add(freeServerList);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.addTab(tabLayout.newTab().setText("PREMIUM"));
        tabLayout.addTab(tabLayout.newTab().setText("FREE"));
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        freeAdapter = new ServerListAdapter();
        freeAdapter.setData(freeServers);
        freeServerList.setAdapter(freeAdapter);
        freeServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < freeServers.size()) {
                    ServerBean bean = freeServers.get(position);
                    // The free list may still hold VIP rows. When "is_vip" has never been stored,
                    // its default of false sends the user to the purchase screen instead of
                    // connecting.
                    if (bean.isVip() && !AppPrefs.getBoolean("is_vip", false)) {
                        Intent intent = new Intent(getContext(), VipActivity.class);
                        startActivity(intent);
                    } else {
                        VpnParams params = new VpnParams();
                        params.host = bean.getHost();
                        params.cipherMethod = bean.getCipherMethod();
                        // Free rows pass enabled false and premium rows pass true; this is the
                        // only VpnParams field that differs between the two row handlers.
                        params.enabled = false;
                        params.profile = VpnManager.getInstance().getProfile(bean.getId());
                        VpnManager.getInstance().connect(params);
                        // Marks the free list as holding the chosen server and unmarks the premium
                        // list, so only one list shows a selection. premiumAdapter is created
                        // further down, but always before any tap can arrive.
                        freeAdapter.setSelectedState(true);
                        premiumAdapter.setSelectedState(false);
                    }
                }

            }
        });
        freeServerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // At offset 0 (the top row at its top, or no rows at all) the grandparent may
                // intercept the gesture again. When the list is scrolled away from the top, the
                // grandparent is told to leave the gesture to this list.
                if (view.getParent() != null) {
                    if (getFreeScrollOffset() == 0) {
                        view.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        });
        freeServerList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                int action = ev.getAction();
                if (view.getParent() != null) {
                    switch ( action ) {
                        // Touch-down uses the same offset rule as the scroll listener, so a
                        // gesture that starts in a scrolled list stays with that list.
                        case MotionEvent.ACTION_DOWN:
                            // 按下
                            if (getFreeScrollOffset() != 0) {
                                view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                view.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            break ;
                        // Release always hands interception back, so the next gesture starts from
                        // a neutral state.
                        case MotionEvent.ACTION_UP:
                            // 抬起
                            view.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            break ;
                    }
                }
                // The listener feeds the event to the list's own onTouchEvent and returns true.
                // Normal dispatch then skips onTouchEvent, so each event is handled once, and
                // moves and cancels reach only this call.
                view.onTouchEvent(ev);
                return true ;
            }
        });

        premiumAdapter = new ServerListAdapter();
        premiumAdapter.setData(premiumServers);
        premiumServerList.setAdapter(premiumAdapter);
        premiumServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < premiumServers.size()) {
                    ServerBean bean = premiumServers.get(position);
                    // Unlike the free list, every premium row requires the "is_vip" pref, whatever
                    // the row's own VIP flag says.
                    if (!AppPrefs.getBoolean("is_vip", false)) {
                        Intent intent = new Intent(getContext(), VipActivity.class);
                        startActivity(intent);
                    } else {
                        VpnParams params = new VpnParams();
                        params.host = bean.getHost();
                        params.cipherMethod = bean.getCipherMethod();
                        params.enabled = true;
                        params.profile = VpnManager.getInstance().getProfile(bean.getId());
                        VpnManager.getInstance().connect(params);
                        premiumAdapter.setSelectedState(true);
                        freeAdapter.setSelectedState(false);
                    }
                }
            }
        });

        premiumServerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Unlike the free list's listener, this one also checks that the grandparent
                // exists before using it.
                if (view.getParent() != null && view.getParent().getParent() != null) {
                    ViewParent viewParent = view.getParent().getParent();
                    if (getPremiumScrollOffset() == 0) {
                        viewParent.requestDisallowInterceptTouchEvent(false);
                    } else {
                        viewParent.requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        });
        premiumServerList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                int action = ev.getAction();
                if (view.getParent() != null && view.getParent().getParent() != null) {
                    ViewParent viewParent = view.getParent().getParent();
                    switch ( action ) {
                        case MotionEvent.ACTION_DOWN:
                            // 按下
                            if (getPremiumScrollOffset() != 0) {
                                viewParent.requestDisallowInterceptTouchEvent(true);
                            } else {
                                viewParent.requestDisallowInterceptTouchEvent(false);
                            }
                            break ;
                        case MotionEvent.ACTION_UP:
                            // 抬起
                            viewParent.requestDisallowInterceptTouchEvent(false);
                            break ;
                    }
                }
                view.onTouchEvent(ev);
                return true ;
            }
        });

    }

    private void bindViews() {
        // Inflated with a null parent, so the layout root's own layout parameters are not applied;
        // the pager adapter places the view later.
        freeServerList = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.server_view_pager_item, null);
        premiumServerList = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.server_view_pager_item, null);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        // The logged-in state is touched only when the user is not logged in and no server data is
        // cached. Either a login or cached data skips the call.
        if (!UserStateManager.getInstance().loggedIn) {
            String serverData = AppPrefs.getString("server_data_key", "");
            if (TextUtils.isEmpty(serverData)) {
                UserStateManager.getInstance().setLoggedIn(false);
            }
        }

    }

    private void loadServers() {
        // An empty string is passed when nothing is stored. A null result keeps the current lists,
        // which are still null on the first load.
        ServerGroups serverGroups = AppUtils.parseServerGroups(AppPrefs.getString("server_data_key", ""));
        if (serverGroups != null) {
            freeServers = serverGroups.getFreeServers();
            premiumServers = serverGroups.getPremiumServers();
        }
    }

    /**
     * Estimates the pixels scrolled by assuming every row has the first visible row's height.
     * Example: rows 100 px high, with first visible position 3 and its top at -40, give -(-40 -
     * 300) = 340. An empty list returns 0, as does an unscrolled one, and the touch handling reads
     * 0 as being at the top.
     */
    public int getFreeScrollOffset() {
        View c = freeServerList.getChildAt(0); //this is the first visible row
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = freeServerList.getFirstVisiblePosition();
        return -(c.getTop() - (firstVisiblePosition * c.getHeight()));
    }
    /**
     * Same estimate as getFreeScrollOffset, applied to the premium list.
     */
    public int getPremiumScrollOffset() {
        View c = premiumServerList.getChildAt(0); //this is the first visible row
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = premiumServerList.getFirstVisiblePosition();
        return -(c.getTop() - (firstVisiblePosition * c.getHeight()));
    }

}
