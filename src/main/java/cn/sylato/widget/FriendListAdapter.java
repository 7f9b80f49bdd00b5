/*
 * Shows friends as plain rows of account name and uid, replacing the whole list through setData.
 * It also keeps an onSwipeListener that callers can set and read back.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.FriendJsonBean;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    private List<FriendJsonBean.Friend> friendLists = new ArrayList<FriendJsonBean.Friend>();
    private Context mContext;
    private onSwipeListener mOnSwipeListener;

    public FriendListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Clears then copies data, so the adapter holds its own list; notifyDataSetChanged makes the
     * list rebind its rows.
     */
    public void setData(List<FriendJsonBean.Friend> data) {
        friendLists.clear();
        friendLists.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friendLists.size();
    }

    @Override
    public Object getItem(int i) {
        return friendLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FriendViewHolder viewHolder;
        // Views are looked up once per inflated row and kept in the tag for recycled rows.
        if (view == null) {
            viewHolder = new FriendViewHolder();
            view = View.inflate(mContext, R.layout.item_friend_list_share, null);
            viewHolder.nameTv = view.findViewById(R.id.name_tv);
            viewHolder.idTv = view.findViewById(R.id.id_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) view.getTag();
        }

        FriendJsonBean.Friend friend = friendLists.get(position);
        viewHolder.nameTv.setText(friend.getFriend_account());
        // The id label shows the friend's uid, while FriendExpandListAdapter shows the record's
        // getId value.
        viewHolder.idTv.setText("ACME ID:" + friend.getFriend_uid());

        return view;
    }

    class FriendViewHolder {
        TextView nameTv, idTv;
    }

    public interface onSwipeListener {
        void onDel(int pos);
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }
}
