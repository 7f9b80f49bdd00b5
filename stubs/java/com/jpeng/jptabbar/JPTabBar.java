// Stand-in for the JPTabBar library: a bottom tab bar whose tabs are its child views.
package com.jpeng.jptabbar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jpeng.jptabbar.animate.AnimationType;

public class JPTabBar extends LinearLayout {

    private OnTabSelectListener listener;
    private AnimationType animation;

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(v -> selectTab(index));
        }
    }

    public void setTabListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Marks the tab selected, plays the select animation on it and tells the listener. */
    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == index);
            tab.setAlpha(i == index ? 1f : 0.5f);
        }
        animateTab(getChildAt(index));
        if (listener != null) {
            listener.onTabSelect(index);
        }
    }

    public void setAnimation(AnimationType animation) {
        this.animation = animation;
    }

    /** Page animation acts on a paging container; this bar drives none. */
    public void setPageAnimateEnable(boolean enable) {
    }

    /** Icon colour gradient follows a paging container's scroll; this bar drives none. */
    public void setGradientEnable(boolean enable) {
    }

    public void setTabTypeFace(String assetPath) {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTypeface(typeface);
            }
        }
    }

    private void animateTab(View tab) {
        if (animation == null || tab == null) {
            return;
        }
        switch (animation) {
            case SCALE: tab.setScaleX(1.3f); tab.setScaleY(1.3f); break;
            case SCALE2: tab.setScaleX(0.7f); tab.setScaleY(0.7f); break;
            case JUMP: tab.setTranslationY(-tab.getHeight() / 4f); break;
            case FLIP: tab.setRotationY(180); break;
            case ROTATE: tab.setRotation(-180); break;
        }
        tab.animate().scaleX(1).scaleY(1).translationY(0).rotationY(0).rotation(0).setDuration(300);
    }
}
