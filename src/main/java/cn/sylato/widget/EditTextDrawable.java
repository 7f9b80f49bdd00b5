/*
 * An EditText that reports taps on its left or right compound drawable through DrawableListener
 * and draws its text at a fixed pixel size. A tap is checked only on ACTION_UP and only when a
 * listener is set.
 */
package cn.sylato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.sylato.UBell.R;

public class EditTextDrawable extends EditText {

    DrawableListener listener;

    public EditTextDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDrawable(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getCompoundDrawables returns left, top, right and bottom, so indexes 0 and 2 are the
        // side icons.
        Drawable left = getCompoundDrawables()[0];
        Drawable right = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP) {
//            以Edittext左上角为参照，不是屏幕
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (listener != null) {
                // Each icon band lies between the plain padding and the total padding, which also
                // counts the drawable and its gap; for width 500, plain right padding 10 and total
                // right padding 60, a tap with x between 440 and 490 hits the right icon.
                boolean isLeftDrawableClick = false;
                boolean isRightDrawableClick = false;
                //判断是否点击了Left图标
                if (x > getPaddingLeft() && x < getTotalPaddingLeft()) {
                    isLeftDrawableClick = true;
                }
                //判断是否点击了Right图标
                int w = getWidth(); //Edittext 的宽度
                if (x > (w - getTotalPaddingRight()) && x < (w - getPaddingRight())) {
                    isRightDrawableClick = true;
                }
                // When both flags hold, only onLeft runs, and a flag set on a side without a
                // drawable does nothing.
                if(left != null && isLeftDrawableClick){
                    listener.onLeft();
                }else if (right != null && isRightDrawableClick){
                    listener.onRight();
                }
            }
        }
        // The event always reaches EditText's own handling, so focus, cursor and keyboard
        // behaviour continue after an icon tap.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension is used as raw pixels, and it is
        // reapplied before every draw.
        setTextSize(0,getResources().getDimension(R.dimen.x40));
        super.onDraw(canvas);
    }

    public void setDrawableListener(DrawableListener listener) {
        this.listener = listener;
    }

    // 控件左右图标的点击事件接口
    public interface DrawableListener {
        void onLeft();
        void onRight();
    }
}
