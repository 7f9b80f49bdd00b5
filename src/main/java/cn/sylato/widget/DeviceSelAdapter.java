/*
 * Lists camera sessions for selection, with each row showing the nickname from the session's
 * device info. setData copies a non-null list into idList and refreshes the view, and getView
 * reuses row views through a holder kept on the tag.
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

public class DeviceSelAdapter extends BaseAdapter {

    public List<CameraSession> idList = new ArrayList<CameraSession>();
    private Context mContext;

    public DeviceSelAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<CameraSession> cameraList){
        // A null list is ignored, which keeps the previous rows and skips the refresh.
        if(cameraList!=null){
            this.idList.clear();
            this.idList.addAll(cameraList);
            notifyDataSetChanged();
        }
    }

	public int getCount() {
		return idList.size();
	}

	public Object getItem(int i) {
		return idList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}
	class DeviceSelViewHolder{
		TextView idTv;
	}
	public View getView(int i, View view, ViewGroup viewgroup) {

        DeviceSelViewHolder viewHolder=null;
				if (view == null) {
                    viewHolder=new DeviceSelViewHolder();
				    view = View.inflate(mContext,
				            R.layout.item_list_device_sel, null);
					viewHolder.idTv = view.findViewById(R.id.id_tv);
					view.setTag(viewHolder);
                }else {
                    viewHolder=(DeviceSelViewHolder)view.getTag();
                }
                // The nickname is read on every bind, so a renamed device shows its new name after
                // the next refresh.
                String deviceName = idList.get(i).deviceInfo.nickName;
                viewHolder.idTv.setText(deviceName);
			return view;
	}

}
