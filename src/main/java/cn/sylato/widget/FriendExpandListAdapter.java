/*
 * Drives an ExpandableListView of friends: each group row is a friend with account, id, an
 * optional verification bar and a swipe delete button. Its children are the devices shared with or
 * by that friend. setData replaces the friend list; group positions index it and child positions
 * index that friend's share_devices list. Every click in either row type goes to the single
 * onSwipeListener, which receives only positions, ids, uuids and account names and does the actual
 * work. Listeners and visibility are rebound on each bind because row views are recycled.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.FriendJsonBean;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class FriendExpandListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Group data; setData copies the caller's list into it, so the adapter keeps its own order and
     * size.
     */
    private List<FriendJsonBean.Friend> friendLists = new ArrayList<FriendJsonBean.Friend>();
    private onSwipeListener mOnSwipeListener;

    public FriendExpandListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces all groups and calls notifyDataSetChanged, so the list re-queries counts and
     * rebinds visible rows.
     */
    public void setData(List<FriendJsonBean.Friend> data) {
        friendLists.clear();
        friendLists.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return friendLists.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A group index past the end of the list is logged and counted as zero children instead of
        // throwing.
        try {
            return friendLists.get(i).getShare_devices().size();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        return friendLists.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Returns the raw share_devices entry; getChildView casts these entries to
        // FriendJsonBean.ShareDevices.
        return friendLists.get(i).getShare_devices().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Group and child ids are their positions in the current data.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final FriendExpandGroupHolder viewHolder;
        // Views are looked up once per inflated row; recycled rows reuse the holder in their tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list_title, null);
            viewHolder = new FriendExpandGroupHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FriendExpandGroupHolder) view.getTag();
        }
        viewHolder.nameTv.setText(friendLists.get(groupPosition).getFriend_account());
        // Tapping the group row reports onExpand with the group position; the adapter does not
        // expand the group itself.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSwipeListener.onExpand(groupPosition);
            }
        });
        // id and friendId both hold the friend record's getId value; the id label shows it and the
        // verify buttons send it.
        final int id = friendLists.get(groupPosition).getId();
        final int friendId = friendLists.get(groupPosition).getId();
        viewHolder.idTv.setText("ACME ID:" + id);
        // Status 0 shows the verification bar and any other status hides it. Within the bar,
        // is_orig 0 gives yes/no buttons that send "2" and "3" with the friend id. Any other
        // is_orig puts verify_status_no in the yes text and removes both listeners, so the bar
        // shows but does nothing.
        if (friendLists.get(groupPosition).getStatus() == 0) {
            viewHolder.verifyLl.setVisibility(View.VISIBLE);
            if (friendLists.get(groupPosition).getIs_orig() == 0) {
                // Views are recycled, so each branch resets the yes text and the yes/no listeners.
                viewHolder.verifyYesTv.setText(viewHolder.verifyYesText);
                viewHolder.verifyYesTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnSwipeListener.onVerifyFriend("2", friendId);
                    }
                });
                viewHolder.verifyNoTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnSwipeListener.onVerifyFriend("3", friendId);
                    }
                });
            } else {
                viewHolder.verifyYesTv.setText(R.string.verify_status_no);
                viewHolder.verifyYesTv.setOnClickListener(null);
                viewHolder.verifyNoTv.setOnClickListener(null);
            }
        } else {
            viewHolder.verifyLl.setVisibility(View.GONE);
        }
        // Closes the swipe menu held by SwipeMenuLayout.getViewCache, if any, then reports onDel
        // with the group position.
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                if (viewCache != null) {
                    viewCache.quickClose();
                }
                mOnSwipeListener.onDel(groupPosition);
            }
        });
        // Set on every bind so a recycled row shows the right arrow: up when expanded, down when
        // collapsed.
        if (isExpanded) {
            viewHolder.arrowImg.setBackgroundResource(R.mipmap.arrow_up);
        } else {
            viewHolder.arrowImg.setBackgroundResource(R.mipmap.arrow_down);
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        FriendExpandChildHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list_details, null);
            viewHolder = new FriendExpandChildHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FriendExpandChildHolder) view.getTag();
        }
        // Device fields are read up front from share_devices[childPosition], cast to ShareDevices,
        // and kept final for the click listeners below.
        final int isOrig = ((FriendJsonBean.ShareDevices) friendLists.get(groupPosition).getShare_devices().get(childPosition)).getIs_orig();
        final int status = ((FriendJsonBean.ShareDevices) friendLists.get(groupPosition).getShare_devices().get(childPosition)).getStatus();
        String deviceName = ((FriendJsonBean.ShareDevices) friendLists.get(groupPosition).getShare_devices().get(childPosition)).getName();
        // The account comes from the parent friend, not from the device.
        final String accountName = friendLists.get(groupPosition).getFriend_account();
        final int id = ((FriendJsonBean.ShareDevices) friendLists.get(groupPosition).getShare_devices().get(childPosition)).getId();
        final String deviceUid = ((FriendJsonBean.ShareDevices) friendLists.get(groupPosition).getShare_devices().get(childPosition)).getDevice_uid();
        final String uuid = ((FriendJsonBean.ShareDevices) friendLists.get(groupPosition).getShare_devices().get(childPosition)).getUuid();
        // Each action view gets a fresh listener per bind. Shared-out cancel sends the friend
        // account and device uid, and permission sends the device id. Shared-in cancel and accept
        // send the uuid with 2 and 1.
        viewHolder.shareOutCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onCancel(accountName, deviceUid);
                }
            }
        });
        viewHolder.shareOutPermissionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onPer(id);
                }
            }
        });
        viewHolder.shareInCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onVerifyShare(uuid, 2);
                }
            }
        });
        viewHolder.shareInAcceptTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onVerifyShare(uuid, 1);
                }
            }
        });
        // is_orig 1 marks a device shared out, anything else a device shared in. Each branch sets
        // the visibility of all three action areas, so a recycled row does not keep a previous
        // child's layout. For a shared-in device, status 0 shows accept and cancel; any other
        // status shows only the accepted label.
        if (isOrig == 1) {
            viewHolder.shareOutLl.setVisibility(View.VISIBLE);
            viewHolder.shareInLl.setVisibility(View.GONE);
            String hintText = String.format(mContext.getString(R.string.setting_shared_out), deviceName);
            viewHolder.deviceNameTv.setText(deviceName);
            viewHolder.shareIcon.setBackgroundResource(R.mipmap.share_out);
            viewHolder.shareInAcceptedTv.setVisibility(View.GONE);
        } else {
            String hintText = String.format(mContext.getString(R.string.setting_shared_in), deviceName);
            viewHolder.deviceNameTv.setText(deviceName);
            viewHolder.shareIcon.setBackgroundResource(R.mipmap.share_in);
            if (status == 0) {
                viewHolder.shareOutLl.setVisibility(View.GONE);
                viewHolder.shareInLl.setVisibility(View.VISIBLE);
                viewHolder.shareInAcceptedTv.setVisibility(View.GONE);
            } else {
                viewHolder.shareOutLl.setVisibility(View.GONE);
                viewHolder.shareInLl.setVisibility(View.GONE);
                viewHolder.shareInAcceptedTv.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Callbacks for every action in both row types. onPer receives the device id, not a position.
     * onVerifyShare receives a uuid with 1 for accept or 2 for cancel, and onVerifyFriend receives
     * "2" or "3" with the friend id.
     */
    public interface onSwipeListener {
        void onDel(int pos);

        void onPer(int pos);

        void onExpand(int pos);

        void onCancel(String accountName, String deviceUid);

        void onVerifyFriend(String verifyCodeYes, int pos);

        void onVerifyShare(String code, int pos);
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    /**
     * Group-row clicks call the listener without a null check, so one must be set before those
     * rows can be clicked.
     */
    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    class FriendExpandGroupHolder {
        TextView nameTv, idTv, verifyYesTv, verifyNoTv;
        CharSequence verifyYesText;
        ImageView arrowImg;
        Button deleteBtn;
        SwipeMenuLayout swipeLayout;
        LinearLayout verifyLl;
        RelativeLayout rootLayout;
        View itemView;

        /**
         * Saves the yes button's inflated text so getGroupView can restore it after the
         * verify_status_no branch has replaced it.
         */
        public FriendExpandGroupHolder(View view) {
            this.itemView = view;
            nameTv = itemView.findViewById(R.id.name_tv);
            idTv = itemView.findViewById(R.id.id_tv);
            deleteBtn = itemView.findViewById(R.id.delete_btn);
            arrowImg = itemView.findViewById(R.id.arrow_img);
            swipeLayout = itemView.findViewById(R.id.sm_layout);
            rootLayout = itemView.findViewById(R.id.root_layout);
            verifyYesTv = itemView.findViewById(R.id.friend_verify_yes_tv);
            verifyYesText = verifyYesTv.getText();
            verifyNoTv = itemView.findViewById(R.id.friend_verify_no_tv);
            verifyLl = itemView.findViewById(R.id.friend_verify_ll);
        }
    }

    class FriendExpandChildHolder {
        TextView shareOutPermissionTv, deviceNameTv, shareInAcceptedTv, shareInAcceptTv, shareInCancelTv, shareOutCancelTv;
        LinearLayout shareOutLl, shareInLl;
        ImageView shareIcon;

        public FriendExpandChildHolder(View view) {
            shareOutPermissionTv = view.findViewById(R.id.share_out_permission_tv);
            deviceNameTv = view.findViewById(R.id.device_name_tv);
            shareOutLl = view.findViewById(R.id.share_out_ll);
            shareInLl = view.findViewById(R.id.share_in_ll);
            shareInAcceptedTv = view.findViewById(R.id.share_in_accepted_tv);
            shareInAcceptTv = view.findViewById(R.id.share_in_accept_tv);
            shareInCancelTv = view.findViewById(R.id.share_in_cancel_tv);
            shareIcon = view.findViewById(R.id.share_icon);
            shareOutCancelTv = view.findViewById(R.id.share_out_cancel_tv);
        }
    }
}
