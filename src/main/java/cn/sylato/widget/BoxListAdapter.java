/*
 * Shows boxes as the groups of an expandable list and the bells attached to each box as their
 * children. setData loads the box sessions. Group rows show the box name with delete and setting
 * buttons, and child rows show a bell's name, online state and last snapshot. No tap is handled
 * here: each is passed, with its positions, to the onSwipeListener set through setOnDelListener.
 * Child rows look up each bell by its UID in the device store to get its nickname.
 */
package cn.sylato.widget;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;

import com.cysatec.CameraSession;
import com.cysatec.database.DeviceStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BoxListAdapter extends BaseExpandableListAdapter{

    private List<CameraSession> boxList = new ArrayList<>();
    private Context mContext;
    private onSwipeListener mOnSwipeListener;

    private ImageLoader imageLoader;

    private DeviceStore deviceDB;

    /**
     * Receives row taps: onDel and onSetting from a group's buttons, onExpand from a group's body,
     * and onTip from the delete icon on a child whose bell is not stored or whose state is out of
     * range.
     */
    public interface onSwipeListener {
        void onDel(int pos);
        void onExpand(int pos);
        void onSetting(int pos);
        void onTip(int parentPosition, int childPosition);
    }

    public BoxListAdapter(Context context) {
        this.mContext = context;
        deviceDB = new DeviceStore(context);
        // The shared loader, with both of its caches cleared.
        imageLoader = ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * Copies the sessions into the adapter's own list, so group positions always refer to this
     * copy.
     */
    public void setData(List<CameraSession> list) {
        boxList.clear();
        boxList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return boxList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range group position is caught and counted as having no children instead of
        // being thrown.
        int num = 0;
        try {
            num = boxList.get(groupPosition).boxBells.size();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            num = 0;
        }
        return num;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return boxList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return boxList.get(groupPosition).boxBells.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        BoxGroupViewHolder holder;
        if (convertView == null){
            // A new group row is inflated and its views are cached in a holder on its tag; a
            // recycled row reuses that holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_box_list_title, null);
            holder = new BoxGroupViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (BoxGroupViewHolder)convertView.getTag();
        }
        holder.nameText.setText(boxList.get(groupPosition).deviceInfo.nickName);

        // All three listeners are set again on every bind and replace those of a recycled view, so
        // each click reports the group position the row shows now.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOnSwipeListener must be set before any row is tapped; a null listener throws
                mOnSwipeListener.onExpand(groupPosition);
            }
        });

        // 删除该盒子
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSwipeListener.onDel(groupPosition);
            }
        });
        // 设置该盒子
        holder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSwipeListener.onSetting(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        BoxChildViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_box_list_details, null);
            holder = new BoxChildViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (BoxChildViewHolder)convertView.getTag();
        }
        // A recycled row may carry an old click listener on statusText; the online branch below
        // clears it so taps do not act on an earlier child.
        String bellUID = boxList.get(groupPosition).boxBells.get(childPosition).bellUid;
        // Each bind opens a new DeviceStore and looks up the bell's UID. A null result leaves the
        // shown name as the UID itself.
        CameraSession childDeviceSession = new DeviceStore(mContext).getDevice(bellUID);
        String deviceName = bellUID;
        int state = boxList.get(groupPosition).boxBells.get(childPosition).state;
        //添加在线信息
        if(childDeviceSession != null && state != -1 && state <= 3) {
            deviceName = childDeviceSession.deviceInfo.nickName;
            if(state == 0) {
                holder.statusText.setText(R.string.status_offline);
            }else {
                holder.statusText.setText(R.string.status_online);
            }
            // Clears any delete icon and tap action left on a recycled view.
            holder.statusText.setBackgroundResource(0);
            holder.statusText.setOnClickListener(null);
        } else{
            holder.statusText.setText("");
            holder.statusText.setBackgroundResource(R.mipmap.cloud_delete);

            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnSwipeListener.onTip(groupPosition, childPosition);
                }
            });
        }

        // A null UID marks an empty slot, so the add layout is shown in place of the device
        // details.
        if (bellUID == null){
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.deviceInfoLayout.setVisibility(View.GONE);
        }else{
            holder.addLayout.setVisibility(View.GONE);
            holder.deviceInfoLayout.setVisibility(View.VISIBLE);
        }

        // Builds a file URL to the bell's last snapshot: UID "ab" gives <external
        // storage>/LastSnapshot/ab/ab.jpg. The image loader then fills the thumbnail from that
        // file.
        String path = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath()
                +"/LastSnapshot/"+bellUID+"/"+bellUID+".jpg";
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.displayImage(path,holder.thumbnail);
        holder.nameText.setText(deviceName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The getter and setter both hold the onSwipeListener that receives every tap reported by the
     * rows.
     */
    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener onDelListener) {
        this.mOnSwipeListener = onDelListener;
    }


    /**
     * Finds the group row's views once, when the row is inflated; the holder then lives on the
     * row's tag.
     */
    class BoxGroupViewHolder {
        View rootView;
        TextView nameText;
        ImageView arrowImage;
        ImageView settingButton;
        ImageView deleteButton;
        RelativeLayout rootLayout;
        public BoxGroupViewHolder(View convertView) {
            this.rootView = convertView;
            nameText = convertView.findViewById(R.id.name_tv);
            settingButton = convertView.findViewById(R.id.setting_btn);
            arrowImage = convertView.findViewById(R.id.arrow_img);
            rootLayout = convertView.findViewById(R.id.root_layout);
            deleteButton = convertView.findViewById(R.id.delete_btn);
        }
    }

    /**
     * Finds the child row's views once, when the row is inflated, so a recycled row skips the
     * lookups.
     */
    class BoxChildViewHolder{
        TextView nameText;
        TextView addText;
        TextView statusText;
        RelativeLayout addLayout;
        RelativeLayout deviceInfoLayout;
        RecycleImageView thumbnail;
        public BoxChildViewHolder(View convertView) {
            thumbnail = convertView.findViewById(R.id.cameraListItemThumbnail);
            nameText = convertView.findViewById(R.id.device_name_tv);
            addText = convertView.findViewById(R.id.add_tv);
            addLayout = convertView.findViewById(R.id.add_rl);
            deviceInfoLayout = convertView.findViewById(R.id.device_info_rl);
            statusText = convertView.findViewById(R.id.status_tv);
        }
    }
}
