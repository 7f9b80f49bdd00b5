/*
 * Reads the device uid from the hosting LiveEventActivity when the view is built, wires the
 * segmented control in init, and on each check change swaps one of two reused child fragments into
 * the container. The order matters: init runs in onCreateView, so radioButtonOne and the group
 * listener exist before onActivityCreated checks the first button. That check fires
 * onCheckedChanged, which shows the cloud list with no tap. The uid field is shared state that
 * both branches put into their argument bundles.
 */
package cn.sylato.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sylato.UBell.R;
import cn.sylato.activity.LiveEventActivity;
import cn.sylato.base.BaseFragment;

import com.cysatec.cache.DeviceRegistry;
import com.cysatec.fragment.CloudListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * Tab host for the cloud screen: a segmented pair of radio buttons swaps a cloud-recording list
 * and an event list into the child container foundFrameLayout, passing the device uid to each as
 * an argument, and the device name to the event list.
 */
public class CloudFragment extends BaseFragment implements  RadioGroup.OnCheckedChangeListener {
    private SegmentedGroup mSegmentedGroup;
    private RadioButton radioButtonOne;
    private RadioButton radioButtonTwo;
    /**
     * Created once in init and reused on every tab switch; only its arguments bundle is replaced
     * before each swap.
     */
    private LiveEventListFragment eventListFragment;
    /**
     * Same lifetime as eventListFragment: one instance per view, given a fresh uid bundle each
     * time its tab is checked.
     */
    private CloudListFragment cloudListFragment;

    /**
     * Public handles to header views. Note that deleteImg is bound to id back and back to id
     * back2; the deleteLL/rightImg pair is shown only on the cloud tab.
     */
    public ImageView back;
    public  LinearLayout leftLL;
    public ImageView rightImg;
    public ImageView deleteImg;
    public LinearLayout deleteLL;
    private String uid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_event, null);

        // The cast requires the host to be LiveEventActivity; any other host throws
        // ClassCastException here, before init runs.
        uid=((LiveEventActivity)getActivity()).getUid();
        Log.d("dev..oss","CloudFragment ..uid."+uid);
        init(layout);

        return layout;
    }

    private void init(View layout) {
        deleteImg = layout.findViewById(R.id.back);
        deleteLL = layout.findViewById(R.id.left_ll);
        rightImg = layout.findViewById(R.id.right_image);
        // The right header image is set to the cloud_date icon, visible only while the cloud tab
        // is checked.
        rightImg.setBackgroundResource(R.mipmap.cloud_date);
        leftLL = layout.findViewById(R.id.left2_ll);
        back = layout.findViewById(R.id.back2);
        cloudListFragment = new CloudListFragment();
        eventListFragment = new LiveEventListFragment();
        mSegmentedGroup = layout.findViewById(R.id.mSegmentedGroup);
        radioButtonOne = layout.findViewById(R.id.radioButtonOne);
        radioButtonTwo = layout.findViewById(R.id.radioButtonTwo);
        mSegmentedGroup.setTintColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
        // Must be attached before onActivityCreated calls setChecked, or the first list would
        // never be loaded.
        mSegmentedGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Checking button one goes through the group's listener into onCheckedChanged, which
        // replaces the container with cloudListFragment.
        radioButtonOne.setChecked(true);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        // Dispatches on the id of the newly checked button; an id matching neither case changes
        // nothing.
        switch (i){
            case R.id.radioButtonOne:
                deleteLL.setVisibility(View.VISIBLE);
                rightImg.setVisibility(View.VISIBLE);
                FragmentTransaction fragmentTransactionOne = getChildFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                // A new Bundle is built on every switch, so the child always reads the current uid
                // under key "uid".
                cloudListFragment.setArguments(bundle);
                // replace removes whatever child is in foundFrameLayout, so exactly one list is
                // shown at a time.
                fragmentTransactionOne.replace(R.id.foundFrameLayout, cloudListFragment);
                fragmentTransactionOne.commit();
                break;
            case R.id.radioButtonTwo:
                // The event tab hides the delete and right-image header controls that the cloud
                // tab shows.
                deleteLL.setVisibility(View.GONE);
                rightImg.setVisibility(View.GONE);
                FragmentTransaction fragmentTransactionTwo = getChildFragmentManager().beginTransaction();
                Bundle bundleTwo = new Bundle();
                bundleTwo.putString("uid", uid);
                // The event list also receives the device nickname, looked up in DeviceRegistry by
                // the same uid, under key "name".
                bundleTwo.putString("name", DeviceRegistry.findByUid(uid).deviceInfo.nickName);
                eventListFragment.setArguments(bundleTwo);
                fragmentTransactionTwo.replace(R.id.foundFrameLayout, eventListFragment);
                fragmentTransactionTwo.commit();
                break;
        }
    }
}
