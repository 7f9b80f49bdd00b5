/*
 * Feeds a ListView with LocalInfo records, one swipeable row each showing a name and a
 * comma-joined location. The caller replaces the whole list through setData and registers one
 * onSwipeListener. Taps on a row's content report onModify and taps on its delete button report
 * onDel, both with the row position, and nothing is reported while no listener is set.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.LocalInfo;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class FamilyListAdapter extends BaseAdapter {
    /**
     * The adapter owns this list: setData copies entries in, so later edits to the caller's list
     * are not seen until setData runs again.
     */
    private List<LocalInfo> familyInfoList = new ArrayList<LocalInfo>();
    private Context mContext;
    private onSwipeListener mOnSwipeListener;

    public FamilyListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Clears before adding, so the list becomes exactly data; a null data throws from addAll after
     * the old entries are already gone.
     */
    public void setData(List<LocalInfo> data) {
        familyInfoList.clear();
        familyInfoList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return familyInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return familyInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FamilyViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            viewHolder = new FamilyViewHolder();
            view = View.inflate(mContext, R.layout.item_family_list, null);
            viewHolder.nameTv = view.findViewById(R.id.family_name_tv);
            viewHolder.infoTv = view.findViewById(R.id.family_info_tv);
            viewHolder.deleteBtn = view.findViewById(R.id.btnDelete);
            viewHolder.contentLayout = view.findViewById(R.id.relativeLayout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FamilyViewHolder) view.getTag();
        }
        LocalInfo localInfo = familyInfoList.get(position);
        viewHolder.nameTv.setText(localInfo.getLocalName());
        // For country X, province Y and city Z this reads "X,Y,Z"; a null part appears as "null".
        viewHolder.infoTv.setText(localInfo.getCountryName() + "," + localInfo.getProvince() + "," + localInfo.getCity());
        // Listeners are set on every bind because they capture position, and a recycled row must
        // report its new position.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onModify(position);
                }
            }
        });
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    // Closes the swipe menu that SwipeMenuLayout.getViewCache returns, if any,
                    // before the delete is reported.
                    SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                    if (viewCache != null) {
                        viewCache.quickClose();
                    }
                    mOnSwipeListener.onDel(position);
                }
            }
        });
        return view;
    }

    class FamilyViewHolder {
        TextView nameTv, infoTv;
        Button deleteBtn;
        LinearLayout contentLayout;
    }

    public interface onSwipeListener {
        void onDel(int pos);

        void onModify(int pos);
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }
}
