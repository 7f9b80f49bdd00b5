/*
 * Describes one step of an on-screen guide: the target view to highlight, the tip view beside it,
 * and how both are placed and drawn. GuideBuilder gathers these values, and build() wraps the
 * builder itself, so each getter reads the builder's fields at the moment it is called. setTipView
 * measures the tip text, and setTipCenter and setTipAlignTarget use that width, so setTipView must
 * be called before either of them.
 */
package guide.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * configuration class holds all parameter information
 */

public class GuideConfig {


    /**
     * This is the same builder object, not a copy, so setters called on the builder after build()
     * change what this config returns.
     */
    private GuideBuilder layer;

    /**
     * Private, so build() is the only way to get an instance.
     */
    private GuideConfig(@NonNull GuideBuilder layer) {
        this.layer = layer;
    }

    public View getTargetView() {
        return layer.targetView;
    }

    public View getTipView() {
        return layer.tipView;
    }

    public int getPaddingLeft() {
        return layer.paddingLeft;
    }

    public int getPaddingRight() {
        return layer.paddingRight;
    }

    public int getPaddingTop() {
        return layer.paddingTop;
    }

    public int getPaddingBottom() {
        return layer.paddingBottom;
    }

    public int getTipOffsetLeft() {
        return layer.tipOffsetLeft;
    }

    public int getTipOffsetRight() {
        return layer.tipOffsetRight;
    }

    public int getTipOffsetTop() {
        return layer.tipOffsetTop;
    }

    public int getTipOffsetBottom() {
        return layer.tipOffsetBottom;
    }

    /**
     * When this is null, GuideLayer builds WRAP_CONTENT params for the tip instead.
     */
    public RelativeLayout.LayoutParams getTipLayoutParams() {
        return layer.tipLayoutParams;
    }

    public int getBackgroundColor() {
        return layer.backgroundColor;
    }

    /**
     * Defaults to true; when it is true, GuideLayer cuts a hole over the target in the mask.
     */
    public boolean isHighlight() {
        return layer.hasHighlight;
    }

    /**
     * When true, GuideLayer draws a white dashed rectangle 10 px outside the padded target bounds.
     */
    public boolean isDashedBorder()
    {
        return layer.dashedBorder;
    }

    /**
     * One of the TIP_GRAVITY_* values; any other value, including the default 0, gives the tip no
     * margins and TOP|START gravity.
     */
    public int getTipGravity() {
        return layer.tipGravity;
    }

    public int getHighlightShape() {
        return layer.highlightShape;
    }

    /**
     * Defaults to true; when true, GuideDialogFragment makes any click on the layer advance to the
     * next config, whatever isEnabled returns.
     */
    public boolean isClickDismiss() {
        return layer.clickDismiss;
    }

    /**
     * When true, GuideLayer passes touches on the target to the Activity and moves on when the
     * finger lifts.
     */
    public boolean isTouchThrough() {
        return layer.touchThrough;
    }

    /**
     * Defaults to true; GuideDialogFragment advances on a touch-through release only while this is
     * true.
     */
    public boolean isEnabled() {
        return layer.enabled;
    }

    /**
     * Configs that return false are taken off the fragment's queue and skipped without being
     * shown.
     */
    public boolean isVisible() {
        return layer.shouldShow;
    }

    /**
     * Run by GuideLayer.dismiss each time the layer for this config is removed.
     */
    public Callback getCallback() {
        return layer.callback;
    }

    public interface Callback {
        void onClick();
    }


    /**
     * Tip placement relative to the target: LEFT and RIGHT set a side margin, while TOP and BOTTOM
     * set a vertical margin together with a left margin.
     */
    public static final int TIP_GRAVITY_LEFT = 1;
    public static final int TIP_GRAVITY_RIGHT = 2;
    public static final int TIP_GRAVITY_TOP = 3;
    public static final int TIP_GRAVITY_BOTTOM = 4;


    /**
     * Any other shape value is drawn as an oval.
     */
    public static final int HIGHLIGHT_SHAPE_OVAL = 0;
    public static final int HIGHLIGHT_SHAPE_RECTANGULAR = 1;


    /**
     * Fluent builder; each setter returns this so calls can be chained before build().
     */
    public static class GuideBuilder {

        private View targetView;
        private View tipView;

        private int tipGravity;
        private int highlightShape;

        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;

        private int tipOffsetLeft;
        private int tipOffsetRight;
        private int tipOffsetTop;
        private int tipOffsetBottom;


        /**
         * The default flags highlight the target, dismiss on click, and show and enable the step.
         */
        private boolean hasHighlight = true;
        private boolean clickDismiss = true;
        private boolean dashedBorder;


        private boolean touchThrough;
        private boolean shouldShow = true;
        private boolean enabled = true;




        private Callback callback;
        private int backgroundColor;
        private RelativeLayout.LayoutParams tipLayoutParams;

        /**
         * The text view and its measured width in pixels; the width is 0 until setTipView runs.
         */
        private TextView tipTextView;
        private int tipTextWidth;

        /**
         * ARGB color: alpha 0xd9 over black, a mostly opaque dark mask.
         */
        private static int  DEFAULT_BACKGROUND_COLOR = 0xd9000000; // #d9000000

        public GuideBuilder() {
            this.highlightShape = HIGHLIGHT_SHAPE_OVAL;
            this.backgroundColor = DEFAULT_BACKGROUND_COLOR;
        }

        public GuideBuilder enableDashedBorder()
        {
            this.dashedBorder = true;
            return this;
        }

        public GuideBuilder setTargetView(View targetView) {
                this.targetView = targetView;
                return this;
        }


        /**
         * The second view is cast to TextView and so must be one. Its text is set before it is
         * measured, so tipTextWidth matches the text passed in here.
         */
        public GuideBuilder setTipView(View tipView,View view,String txt) {
            this.tipView = tipView;
            this.tipTextView = (TextView)view;
            tipTextView.setText(txt);
            this.tipTextWidth=(int) Layout.getDesiredWidth(tipTextView.getText(),tipTextView.getPaint());
            return this;
        }

        public GuideBuilder setPadding(int left, int top, int right, int bottom) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }

        public GuideBuilder setTipOffset(int left, int top, int right, int bottom) {
            this.tipOffsetLeft = left;
            this.tipOffsetTop = top;
            this.tipOffsetRight = right;
            this.tipOffsetBottom = bottom;
            return this;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            return super.equals(obj);
        }

        /**
         * Centers the tip text across the screen. Example: 1080 px screen and 300 px text give a
         * left offset of (1080-300)/2 = 390. Only the left and top offsets change.
         */
        public GuideBuilder setTipCenter(Context context,int top) {

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            this.tipOffsetLeft=(screenWidth-tipTextWidth)/2;
            this.tipOffsetTop=top;
            return this;
        }

        /**
         * Shifts the tip so its center lines up with view's center. Example: 300 px text over a
         * 100 px view gives -(150-50) = -100. The view must already be laid out, or its width
         * reads 0.
         */
        public GuideBuilder setTipAlignTarget(int top,View view) {
            this.tipOffsetLeft=- (tipTextWidth/2-view.getWidth()/2);
            this.tipOffsetTop=top;
            return this;
        }


        public GuideBuilder setClickDismiss(boolean dismiss) {
            this.clickDismiss = dismiss;
            return this;
        }



        public GuideBuilder setTipGravity(int gravity) {
            this.tipGravity = gravity;
            return this;
        }

        public GuideBuilder setHighlightShape(int shape) {
            this.highlightShape = shape;
            return this;
        }

        public GuideBuilder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The returned config keeps reading this builder, so it reflects later setter calls.
         */
        public GuideConfig build() {
            return new GuideConfig(this);
        }
    }




}
