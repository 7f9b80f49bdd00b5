/*
 * Sets a custom typeface on the host activity's tab bar when button1 in the tab4 layout is
 * clicked.
 */
package cn.sylato.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylato.UBell.R;

import com.jpeng.jptabbar.JPTabBar;

public class Tab4Pager extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.tab4, null);
        inflate.findViewById(R.id.button1).setOnClickListener(this);
        return inflate;
    }


    @Override
    public void onClick(View v) {

        // Looked up by view id on each click instead of through MainActivity, so the host need
        // only be an Activity containing R.id.tabbar.
        JPTabBar mTabbar = (JPTabBar) ((Activity)getContext()).findViewById(R.id.tabbar);
        mTabbar.setTabTypeFace("fonts/Jaden.ttf");
    }

}
