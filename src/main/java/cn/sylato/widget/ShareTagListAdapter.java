/*
 * Backs an expandable list of share tags, where each group is a tag with one child row holding its
 * rights. Taps on the name, QR image, delete button and arrow, and changes to the two rights check
 * boxes, are reported to one onClickListener by group position. setOnClickListener must be called
 * before the rows can be tapped or checked. setData copies the tags and refreshes the list.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.ShareTagJsonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of a device's share tags. A group shows the tag name (tap to rename), an arrow
 * (expand), a QR button (share with this tag) and a delete button; its one child holds the tag's
 * rights: flag 1 cloud playback and flag 2 alarm messages.
 */
public class ShareTagListAdapter extends BaseExpandableListAdapter {

    /**
     * Gets the group position with every call; onChecked also gets the right's flag (1 playback, 2
     * alarm messages) and its new state.
     */
    public interface onClickListener {
        void onExpand(int position);
        void onDel(int position);
        void onClick(int position);
        void onUpdate(int position);
        void onChecked(int position, int flag, boolean isChecked);
    }

    /**
     * Replaced with a fresh copy by setData, so the caller's list is not changed.
     */
    private List<ShareTagJsonBean.Resp.DataBean> tagList = new ArrayList<>();
    private Context mContext;
    private onClickListener mListener;

    public ShareTagListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Required before any tap or check, since the row listeners call it without a null check.
     */
    public void setOnClickListener(onClickListener listener) {
        this.mListener = listener;
    }

    public void setData(List<ShareTagJsonBean.Resp.DataBean> list) {
        // A copy, so changes to the caller's list show only after the next setData.
        tagList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return tagList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every tag has exactly one child row, which holds its two rights.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return tagList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the tag itself, because its rights sit on the same bean.
        return tagList.get(groupPosition);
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
        // Ids are positions, so they are not stable across setData.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_share_tag_list_title, null);
        }
        TextView nameText = convertView.findViewById(R.id.name_tv);
        // The arrow image follows isExpanded, pointing up when open and down when closed.
        nameText.setText(tagList.get(groupPosition).getName());
        ((ImageView) convertView.findViewById(R.id.arrow_img)).setBackgroundResource(isExpanded ? R.mipmap.arrow_up : R.mipmap.arrow_down);
        // Made on every bind so that it holds this bind's groupPosition, and a recycled header
        // never reports an old position.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.name_tv) {
                    mListener.onUpdate(groupPosition);
                } else if (v.getId() == R.id.qr_img) {
                    mListener.onClick(groupPosition);
                } else if (v.getId() == R.id.delete_btn) {
                    mListener.onDel(groupPosition);
                } else {
                    // Only the arrow is left to reach this branch, so it expands or collapses.
                    mListener.onExpand(groupPosition);
                }
            }
        };
        // All four views get the same listener again on each bind, replacing the one from the
        // group the row showed before.
        nameText.setOnClickListener(listener);
        convertView.findViewById(R.id.qr_img).setOnClickListener(listener);
        convertView.findViewById(R.id.delete_btn).setOnClickListener(listener);
        convertView.findViewById(R.id.arrow_img).setOnClickListener(listener);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_share_tag_list_details, null);
        }
        // Both check boxes read the same permission string of the tag.
        String permission = tagList.get(groupPosition).getPermission();
        bindCheck((CheckBox) convertView.findViewById(R.id.cloud_cb), groupPosition, 1, permission);
        bindCheck((CheckBox) convertView.findViewById(R.id.push_cb), groupPosition, 2, permission);
        return convertView;
    }

    private void bindCheck(CheckBox checkBox, final int groupPosition, final int flag, String permission) {
        // The old listener is removed first, so setting the box from data does not fire onChecked,
        // and a recycled row's listener cannot report another group.
        checkBox.setOnCheckedChangeListener(null);
        // Checked when the text holds the flag's digit anywhere, e.g. "1,2" checks both boxes, "2"
        // checks only alarm messages, and null checks neither.
        checkBox.setChecked(permission != null && permission.contains(String.valueOf(flag)));
        // Added after the state is set, so only the user's own changes are reported.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onChecked(groupPosition, flag, isChecked);
            }
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so only the check boxes inside them react to taps.
        return false;
    }
}
