package cn.sylato.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.fragment.MyFragment;
import cn.sylato.fragment.PhotoFragment;

import com.cysatec.fragment.CloudListFragment;
import com.cysatec.fragment.MainCameraFragment;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;

/**
 * The home screen: cameras, cloud recordings, album and account in four tabs. All four are added at the start, so the
 * tabs can call each other; only the selected tab's fragment is attached, so only it is resumed. The cloud tab, which the
 * camera list calls while it is shown, is hidden instead, so it keeps its views.
 */
public class MainActivity extends BaseActivity implements OnTabSelectListener {

    public JPTabBar mTabBar;
    public boolean isShowBadge;
    public CloudListFragment cloudSaveVideoListFragment = new CloudListFragment();
    public PhotoFragment photoFragment = new PhotoFragment();
    private Fragment[] tabs;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new Fragment[]{MainCameraFragment.getInstance(), cloudSaveVideoListFragment, photoFragment, new MyFragment()};
        for (int i = 0; i < tabs.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) tabs[i] = restored;
        }
        cloudSaveVideoListFragment = (CloudListFragment) tabs[1];
        photoFragment = (PhotoFragment) tabs[2];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (getSupportFragmentManager().findFragmentByTag("tab" + i) == null) {
                transaction.add(R.id.fragment_container, tabs[i], "tab" + i);
            }
            leave(transaction, tabs[i]);
        }
        transaction.commitNow();
        mTabBar = findViewById(R.id.tabbar);
        mTabBar.setTabListener(this);
        mTabBar.selectTab(0);
    }

    private void leave(FragmentTransaction transaction, Fragment tab) {
        if (tab == cloudSaveVideoListFragment) transaction.hide(tab);
        else transaction.detach(tab);
    }

    public JPTabBar getTabbar() {
        return mTabBar;
    }

    @Override
    public void onTabSelect(int index) {
        if (index == currentTab) {
            return;
        }
        int previous = currentTab;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            leave(transaction, tabs[currentTab]);
        }
        transaction.attach(tabs[index]).show(tabs[index]);
        currentTab = index;
        transaction.commitNow();
        // The cloud, album and account guides run once, the first time their tab is shown. The camera list's
        // guide follows its first-run prompts at the start; turned on again, it shows when the user comes back.
        if (index == 0 && previous >= 0) {
            mTabBar.post(() -> {
                if (currentTab == 0) ((MainCameraFragment) tabs[0]).showGuide();
            });
        } else if (index == 1) {
            mTabBar.post(cloudSaveVideoListFragment::showGuide);
        } else if (index == 2) {
            mTabBar.post(photoFragment::showGuide);
        } else if (index == 3) {
            mTabBar.post(((MyFragment) tabs[3])::showGuide);
        }
    }
}
