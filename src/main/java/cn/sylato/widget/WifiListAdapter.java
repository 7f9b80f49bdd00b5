/*
 * Keeps its own copy of the networks handed to setData and builds one list row per entry from it.
 * Row views handed back by the list are reused, so each call to getView fills in both the name and
 * the lock again.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks a device found; each row shows the SSID and a lock for networks that need a
 * password (every auth mode except 6, open).
 */
public class WifiListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 until setData runs. setData copies the entries into this
     * list, so later changes to the caller's list do not show.
     */
    private List<WifiInfo> wifiList = new ArrayList<>();
    private Context mContext;

    public WifiListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<WifiInfo> list) {
        // Clearing first makes the adapter show exactly the new list, not the old entries plus the
        // new ones.
        wifiList.clear();
        wifiList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so an id names a different network once setData
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only a missing one is inflated, with no
        // parent.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_wifi_list, null);
        }
        WifiInfo wifi = wifiList.get(position);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(wifi.ssid);
        ((ImageView) convertView.findViewById(R.id.lock_img)).setVisibility(wifi.authMode != 6 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
