package cn.sylato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for list thumbnails whose bitmaps may be recycled elsewhere: a draw that meets a
 * recycled bitmap is skipped instead of crashing the list.
 */
public class RecycleImageView extends ImageView {

    /**
     * This is the only constructor, so the view can only be created from a layout.
     */
    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Drawing a recycled bitmap throws a RuntimeException. Catching it leaves the
            // thumbnail blank.
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
