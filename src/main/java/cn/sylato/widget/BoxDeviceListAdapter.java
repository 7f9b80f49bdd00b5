/*
 * Shows a flat list of camera sessions, one row per session with its nickname and a status line.
 * setData copies the given sessions into the adapter's own list and refreshes it, and getView
 * fills each row through a view holder kept on the row's tag.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;

import com.cysatec.CameraSession;

import java.util.ArrayList;
import java.util.List;

public class BoxDeviceListAdapter extends BaseAdapter implements View.OnClickListener{

    private List<CameraSession> deviceList = new ArrayList<>();
    private Context mContext;

    public BoxDeviceListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Clears the list and then copies into it, so later edits to the caller's list show only after
     * setData is called again.
     */
    public void setData(List<CameraSession> list) {
        deviceList.clear();
        deviceList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceListViewHolder viewHolder;
        // A new row is inflated and its two text views are cached in a holder on its tag; a
        // recycled row reuses that holder and skips the lookups.
        if (convertView == null){
            viewHolder = new DeviceListViewHolder();
            convertView = View.inflate(mContext, R.layout.item_box_list, null);
            viewHolder.nameText = convertView.findViewById(R.id.name_tv);
            viewHolder.statusText = convertView.findViewById(R.id.status_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (DeviceListViewHolder)convertView.getTag();
        }
        CameraSession session = deviceList.get(position);

        // Status values above 2 are shown as the raw number, e.g. status 5 shows "5"; 2 and below
        // all show the same fixed string.
        if(session.deviceInfo.status > 2){
            viewHolder.statusText.setText(String.valueOf(session.deviceInfo.status));
        }else {
            viewHolder.statusText.setText(R.string.setting_share_added);
        }

        viewHolder.nameText.setText(session.deviceInfo.nickName);

        return convertView;
    }

    class DeviceListViewHolder {
        TextView nameText;
        TextView statusText;
    }
}
