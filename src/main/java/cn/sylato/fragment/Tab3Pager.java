/*
 * Switches two tab bar features at runtime: page animation and the colour gradient. Both radio
 * groups in the tab3 layout report to this one listener. It acts on the checked id alone and calls
 * the matching setter on the bar cached from MainActivity.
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

public class Tab3Pager extends Fragment implements RadioGroup.OnCheckedChangeListener{

    JPTabBar mTabBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.tab3, null);
        init(inflate);

        return inflate;
    }

    private void init(View v) {
        mTabBar = ((MainActivity)getActivity()).getTabbar();

        RadioGroup group1 = v.findViewById(R.id.radioGroup1);
        group1.setOnCheckedChangeListener(this);

        RadioGroup group2 = v.findViewById(R.id.radioGroup2);
        group2.setOnCheckedChangeListener(this);


    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        // The group argument is never read, so a button id triggers the same setter whichever
        // group holds it. A -1 from a cleared group matches no case and does nothing.
        switch (checkedId){

            case R.id.radioButton1:
                mTabBar.setPageAnimateEnable(true);
                break;
            case R.id.radioButton2:
                mTabBar.setPageAnimateEnable(false);
                break;
            case R.id.radioButton3:
                mTabBar.setGradientEnable(true);
                break;
            case R.id.radioButton4:
                mTabBar.setGradientEnable(false);
                break;
        }

    }
}
