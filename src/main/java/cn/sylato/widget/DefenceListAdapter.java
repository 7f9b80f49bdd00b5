/*
 * Shows one row per schedule task with its time ranges, its selected weekdays and a checkbox for
 * whether the task is active. setData copies the caller's list into taskList and refreshes the
 * view. getView then formats each task from that list, reusing row views through a holder kept in
 * the view tag. Toggling a row's checkbox reports the row position and new state to the listener
 * given through setOnCheckListener, so that listener must be set before the user can toggle a row.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.PirTime;

import java.util.ArrayList;
import java.util.List;

public class DefenceListAdapter extends BaseAdapter {
    public List<PirTime.Task> taskList=new ArrayList<>();
    private Context mContext;
    private onCheckBoxListener mOnCheckBoxListener;
    private View.OnClickListener pauseOnClickListener;
    public String DATE_TO_STRING_DETAIAL_PATTERN="HHmm";
    /**
     * A value of 1 selects the recording title for every row; any other value selects the plain
     * active-time title.
     */
    private int sleepMode;
    public DefenceListAdapter(Context context,int sleepMode){
        this.sleepMode=sleepMode;
        mContext=context;
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later changes to that list show
     * only after another setData.
     */
    public void setData(List<PirTime.Task> taskList){
        this.taskList.clear();
        this.taskList.addAll(taskList);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int i) {
        return taskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    class DefenceViewHolder{
        public TextView timeTv,dateTv,timeTitleTv;
        public CheckBox alarmCb;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View viewHolder=null;
        DefenceViewHolder holder=null;
        // A fresh view has its child views looked up once and stored in a holder on its tag, and a
        // recycled view hands that holder back.
        if(convertView==null){
            holder=new DefenceViewHolder();
            viewHolder = View.inflate(mContext,
                    R.layout.item_defence_list, null);
            holder.timeTv=viewHolder.findViewById(R.id.time_tv);
            holder.dateTv=viewHolder.findViewById(R.id.date_tv);
            holder.alarmCb=viewHolder.findViewById(R.id.alarm_cb);
            holder.timeTitleTv=viewHolder.findViewById(R.id.time_title);
            viewHolder.setTag(holder);
        }else {
            viewHolder = convertView;
            holder=(DefenceViewHolder)viewHolder.getTag();
        }
        // The title is set on every bind, not only on inflate, because sleepMode is read here and
        // not stored in the holder.
        if(sleepMode==1){
            holder.timeTitleTv.setText(R.string.setting_pir_active_time_record);
        }else {
            holder.timeTitleTv.setText(R.string.setting_pir_active_time);
        }
        final PirTime.Task task=taskList.get(position);
        // A null task skips all binding, so that row keeps whatever text and checkbox state its
        // recycled view last showed.
        if(task!=null){
            List<PirTime> timeList=task.timeList;
            StringBuilder sb=new StringBuilder();
            // Each range becomes HH:mm-HH:mm followed by a space, with single-digit values padded
            // by a leading zero; for example 7, 5, 18, 30 gives "07:05-18:30 ".
            for (int i = 0; i < timeList.size(); i++) {
                PirTime data=timeList.get(i);
                String toString=String.valueOf(data.startHour);
                String toMin=String.valueOf(data.startMin);
                if(toString.length()==1){
                    toString="0"+toString;
                }
                if(toMin.length()==1){
                    toMin="0"+toMin;
                }
                // A newline goes before the third range, so the first two ranges share the first
                // line and any later ranges follow on the second.
                if(i==2){
                    sb.append("\n");
                }
                sb.append(toString).append(":").append(toMin).append("-");
                String eToString=String.valueOf(data.endHour);
                String eToMin=String.valueOf(data.endMin);
                if(eToString.length()==1){
                    eToString="0"+eToString;
                }
                if(eToMin.length()==1){
                    eToMin="0"+eToMin;
                }
                sb.append(eToString).append(":").append(eToMin).append(" ");
            }
            holder.timeTv.setText(sb.toString());
            StringBuilder dateBuilder=new StringBuilder();
            int[] selectedDays=new int[7];
            // bit i of task.day marks weekday i, starting with Sunday
            for (int i = 0; i <=6; i++) {
                int day=task.day;
                int n=(day>>i&1);
                if(n==1){
                    selectedDays[i]=1;
                    switch (i){
                        case 0:
                            dateBuilder.append(mContext.getString(R.string.sun)).append(" ");
                            break;
                        case 1:
                            dateBuilder.append(mContext.getString(R.string.mon)).append(" ");

                            break;
                        case 2:
                            dateBuilder.append(mContext.getString(R.string.tue)).append(" ");

                            break;
                        case 3:
                            dateBuilder.append(mContext.getString(R.string.wed)).append(" ");

                            break;
                        case 4:
                            dateBuilder.append(mContext.getString(R.string.thu)).append(" ");

                            break;
                        case 5:
                            dateBuilder.append(mContext.getString(R.string.fri)).append(" ");

                            break;
                        case 6:
                            dateBuilder.append(mContext.getString(R.string.sat)).append(" ");
                            break;
                    }
                }
            }
            // The old listener is removed first because setChecked on a recycled view would
            // otherwise fire the listener of the row it last showed and report a change the user
            // never made.
            holder.alarmCb.setOnCheckedChangeListener(null);
            // Only an active task (valid 1) lists its weekdays; any other value shows the closed
            // text with the box unchecked.
            if(task.valid==1){
                holder.alarmCb.setChecked(true);
                holder.dateTv.setText(dateBuilder.toString());
            }else{
                holder.dateTv.setText(R.string.setting_pir_active_time_close);
                holder.alarmCb.setChecked(false);
            }
            // The listener captures this bind's position, so it reports the row the view shows now
            // rather than the row it showed before recycling.
            holder.alarmCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mOnCheckBoxListener.onCheck(position,isChecked);
                }
            });
        }
        return viewHolder;
    }


    /**
     * Returns the same checkbox listener that setOnCheckListener stored.
     */
    public onCheckBoxListener getOnDelListener() {
        return mOnCheckBoxListener;
    }

    public void setOnCheckListener(onCheckBoxListener listener) {
        mOnCheckBoxListener = listener;
    }
    public interface onCheckBoxListener{
        public void onCheck(int position, boolean isChecked);
    }
}
