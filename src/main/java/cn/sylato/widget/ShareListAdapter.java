/*
 * Lists the users a device is shared with. setData copies the users and refreshes the list, and
 * each row's stop-sharing button is tagged with its row position so the single listener from the
 * constructor can find the user with getItem.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.ShareJsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a device is shared with; each row's stop-sharing button carries the row position as
 * its tag for the listener given to the constructor.
 */
public class ShareListAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the users, replaced whole by setData.
     */
    private List<ShareJsonBean.Resp.DataBean> userList = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener pauseListener;

    public ShareListAdapter(Context context, View.OnClickListener pauseListener) {
        this.mContext = context;
        this.pauseListener = pauseListener;
    }

    /**
     * Clears before adding, so calling it with an empty list leaves no rows.
     */
    public void setData(List<ShareJsonBean.Resp.DataBean> list) {
        userList.clear();
        userList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a tag read after setData may point to a different user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles rows, so every field below is set again on each bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_share_list, null);
        }
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(userList.get(position).getUuid());
        // The tag and listener are reset on each bind, so a recycled row never reports the
        // position of a user it showed before.
        View pauseButton = convertView.findViewById(R.id.pause_btn);
        pauseButton.setTag(position);
        pauseButton.setOnClickListener(pauseListener);
        return convertView;
    }
}
