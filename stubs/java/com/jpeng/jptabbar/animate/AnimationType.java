// Stand-in for the JPTabBar library: the tab select animations.
package com.jpeng.jptabbar.animate;

public enum AnimationType {
    SCALE, SCALE2, JUMP, FLIP, ROTATE
}
