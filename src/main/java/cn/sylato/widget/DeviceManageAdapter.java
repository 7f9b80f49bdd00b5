/*
 * Lists devices with their name, UID and a right-hand button whose role depends on each device's
 * status. setData swaps in the caller's list by reference and refreshes the view. getView binds
 * one entry, reusing row views through an ItemHolder kept on the tag. Add taps and status-1 rows
 * are passed back through the OnButtonClickListener supplied by setOnButtonClickListener.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.ServiceDeviceBean;

import java.util.List;

public class DeviceManageAdapter extends BaseAdapter {
    private LayoutInflater mGroupInflater;
    private Context       context;
    public List<ServiceDeviceBean.ListBean> deviceList;
    public OnButtonClickListener onButtonClickListener;
    public String name;

    public DeviceManageAdapter(
            Context context, List<ServiceDeviceBean.ListBean> deviceList)
    {
        super();
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.mGroupInflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
        this.deviceList = deviceList;

    }

    public void setData(List<ServiceDeviceBean.ListBean> deviceList){
        // The list is kept by reference and not copied, so edits the caller makes to it show on
        // the next redraw.
        this.deviceList=deviceList;
        this.notifyDataSetChanged();
    }

    public int getCount()
    {
        // A null list counts as empty instead of failing.
        if(deviceList!=null){
            return this.deviceList.size();
        }
        return 0;
    }

    public Object getItem(int i)
    {
        return null;
    }

    public long getItemId(int i)
    {
        return i;
    }


    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        ItemHolder itemHolder = null;
        try
        {
            if (view != null){
                itemHolder = (ItemHolder)view.getTag();
            }else{
                view = mGroupInflater.inflate(R.layout.item_device_manage, null);

                itemHolder = new ItemHolder();
                // Inflating with a null parent leaves the row without layout parameters, so full
                // width and content height are set here.
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setTag(itemHolder);
                itemHolder.nameTv=view.findViewById(R.id.device_name_tv);
                itemHolder.uidTv=view.findViewById(R.id.device_uid_tv);
                itemHolder.button=view.findViewById(R.id.right_btn);


            }
            ServiceDeviceBean.ListBean dd=deviceList.get(position);
            itemHolder.uidTv.setText(dd.getUid());
            itemHolder.nameTv.setText(dd.getDev_name());
            // Status 0 shows an Add button that reports the tapped position to onAdd.
            if(dd.getStatus()==0){
                itemHolder.button.setVisibility(View.VISIBLE);
                itemHolder.button.setText(R.string.add);
                itemHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClickListener.onAdd(position);
                    }
                });
            }else if(dd.getStatus()==1){
                // Status 1 hides the button and reports this row to onDel while the row is being
                // bound, not on a tap; any other status only hides the button.
                itemHolder.button.setText(R.string.delete);
                itemHolder.button.setVisibility(View.GONE);
                onButtonClickListener.onDel(position);
            }else{
                itemHolder.button.setVisibility(View.GONE);
            }

        }
        catch (Exception e)
        {
            // Any exception while binding, such as one from a listener not yet set, is printed and
            // the view is still returned, possibly only partly filled.
            e.printStackTrace();
        }

        return view;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public class ItemHolder{
        public TextView nameTv;
        public TextView uidTv;
        public Button button;
    }

    public interface OnButtonClickListener{
        public void onDel(int position);
        public void onAdd(int position);
    }
}
