// Stand-in for the JPTabBar library: the tab select listener.
package com.jpeng.jptabbar;

public interface OnTabSelectListener {
    void onTabSelect(int index);
}
