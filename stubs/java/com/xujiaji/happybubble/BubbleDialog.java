// Stand-in for xujiaji's HappyBubble (com.xujiaji.happybubble): a dialog placed beside the view it belongs to.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Places a plain window beside the clicked view on show, centred on it along the other axis and
 * kept at or past the screen's top-left edge. No bubble shape or arrow is drawn, and setPosition
 * keeps only the first position given.
 */
public class BubbleDialog extends Dialog {
    public enum Position { LEFT, TOP, RIGHT, BOTTOM }

    private View clickedView;
    private Position position = Position.TOP;
    private boolean calBar;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BubbleDialog addContentView(View view) {
        setContentView(view);
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        clickedView = view;
        return this;
    }

    public BubbleDialog setTransParentBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    public BubbleDialog setPosition(Position... positions) {
        position = positions[0];
        return this;
    }

    public BubbleDialog calBar(boolean calBar) {
        this.calBar = calBar;
        return this;
    }

    @Override
    public void show() {
        if (clickedView != null) {
            int[] loc = new int[2];
            clickedView.getLocationOnScreen(loc);
            View content = getWindow().getDecorView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
            int x = loc[0] + (clickedView.getWidth() - w) / 2, y = loc[1] + (clickedView.getHeight() - h) / 2;
            switch (position) {
                case LEFT: x = loc[0] - w; break;
                case RIGHT: x = loc[0] + clickedView.getWidth(); break;
                case TOP: y = loc[1] - h; break;
                default: y = loc[1] + clickedView.getHeight();
            }
            if (calBar) {
                int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                y -= id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
            }
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.x = Math.max(0, x);
            lp.y = Math.max(0, y);
            getWindow().setAttributes(lp);
        }
        super.show();
    }
}
