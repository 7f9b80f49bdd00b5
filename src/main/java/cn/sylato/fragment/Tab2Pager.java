/*
 * Lets the user pick which animation the host activity's tab bar plays, through a radio group in
 * the tab2 layout. onCreateView caches the bar from MainActivity, and each later check change maps
 * the checked id to one AnimationType for that bar.
 */
package cn.sylato.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;

import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.animate.AnimationType;

public class Tab2Pager extends Fragment implements RadioGroup.OnCheckedChangeListener{


    private RadioGroup mGroup;
    private JPTabBar mTabBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.tab2, null);
        init(inflate);
        return inflate;
    }

    private void init(View v) {

        // Fetched once here, and the cast assumes the host is a MainActivity.
        mTabBar = ((MainActivity)getActivity()).getTabbar();

        mGroup = v.findViewById(R.id.radioGroup);
        mGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // Ids outside the five cases fall through and leave the animation unchanged, including the
        // -1 that RadioGroup reports when its check is cleared.
        switch (checkedId){

            case R.id.radioButton1:
                mTabBar.setAnimation(AnimationType.SCALE);
                break;
            case R.id.radioButton2:
                mTabBar.setAnimation(AnimationType.SCALE2);
                break;
            case R.id.radioButton3:
                mTabBar.setAnimation(AnimationType.JUMP);
                break;
            case R.id.radioButton4:
                mTabBar.setAnimation(AnimationType.FLIP);
                break;
            case R.id.radioButton5:
                mTabBar.setAnimation(AnimationType.ROTATE);
                break;

        }
    }

}
