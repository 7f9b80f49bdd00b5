/*
 * Lists the devices that have cloud service. setData replaces the rows and refreshes the list, and
 * getView fills each recycled row with the device name and uid.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.DeviceServiceJsonBean;

import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices in the cloud service list; each row shows the device's name (the uid when no
 * session has it) and its uid.
 */
public class ServiceDeviceListAdapter extends BaseAdapter {

    /**
     * The adapter's own copy, so a later change to the caller's list does not show until setData
     * is called again.
     */
    private List<DeviceServiceJsonBean.Resp.DataBean> serviceList = new ArrayList<>();
    private Context mContext;

    public ServiceDeviceListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<DeviceServiceJsonBean.Resp.DataBean> list) {
        serviceList.clear();
        serviceList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its texts are rewritten.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_service_device_list, null);
        }
        String uid = serviceList.get(position).getUid();
        // The lookup runs on every bind, so a name that changes in the registry shows the next
        // time the row is drawn, while a device with no session shows its uid twice.
        CameraSession session = DeviceRegistry.findByUid(uid);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(session != null ? session.deviceInfo.nickName : uid);
        ((TextView) convertView.findViewById(R.id.uid_tv)).setText(uid);
        return convertView;
    }
}
