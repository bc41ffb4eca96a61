/*
 * Backs a list of servers given by setData. Each row's highlight is recomputed in getView from
 * VpnManager's current selection, so a change in that selection shows only after a redraw. Rows
 * are matched to the selection by name, not by id.
 */
package com.garrezo.vpn.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrezo.vpn.bean.ServerBean;
import com.garrezo.vpn.utils.IconLoader;
import com.garrezo.vpn.utils.VpnManager;
import com.garrezo.vpn.utils.VpnParams;
import com.unlimited.vpn.proxy.chame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows show the server's icon and name. While this list holds the chosen server
 * (setSelectedState(true)), the row of VpnManager's selected server is highlighted.
 */
public class ServerListAdapter extends BaseAdapter {
    private List<ServerBean> servers = new ArrayList<>();
    private boolean selectedState;

    public void setData(List<ServerBean> data) {
        // null becomes an empty list, so getCount and getView never see null; the given list is
        // kept as is.
        servers = data != null ? data : new ArrayList<ServerBean>();
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Unlike setSelectedState, this does not call notifyDataSetChanged, so rows already shown
        // keep their background until the next redraw.
        selectedState = false;
    }

    public void setSelectedState(boolean selected) {
        selectedState = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public ServerBean getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the name, icon and background are all set below, so a reused
        // row carries nothing over.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false);
        }
        ServerBean bean = servers.get(position);
        ((TextView) convertView.findViewById(R.id.server_name)).setText(bean.getName());
        ((ImageView) convertView.findViewById(R.id.server_icon)).setImageDrawable(IconLoader.loadIcon(parent.getContext(), bean.getIcon()));
        VpnParams selected = VpnManager.getInstance().getSelectedServer();
        // A row is highlighted only when selectedState is set, a server is selected and the names
        // match; with selectedState false, no row is highlighted whatever VpnManager holds.
        boolean highlight = selectedState && selected != null && bean.getName().equals(selected.name);
        convertView.setBackgroundColor(highlight ? 0x33FABA00 : Color.TRANSPARENT);
        return convertView;
    }
}
