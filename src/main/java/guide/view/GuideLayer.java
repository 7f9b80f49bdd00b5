/*
 * A full-screen overlay for one GuideConfig. It draws a translucent mask with an oval or
 * rectangular hole over the target, an optional dashed border, and a skip box placed from
 * dimension resources, and it positions the tip view next to the target. show() posts to the
 * target view so that showGuide measures it after layout, adds the tip view and sets shown.
 * Touches inside the skip area call onSkip when the finger lifts. In touch-through mode, touches
 * on the target go to the Activity and call onNext when the finger lifts. dismiss takes the layer
 * off its parent and runs the config's callback.
 */
package guide.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Internal class for implementing logic of Guide.
 */
@SuppressLint("ViewConstructor")
final class GuideLayer extends RelativeLayout {

    private GuideConfig config;//配置类
    private Context context;
    private Paint maskPaint;
    private Paint clearPaint;
    private Paint textPaint;
    /**
     * Its height is used to compute the bottom margin for TIP_GRAVITY_TOP.
     */
    private FrameLayout decorView;
    private Listener listener;
    private int screenWidth;
    private int screenHeight;
    /**
     * Added to the vertical bounds of the skip area, both for hit testing and for drawing.
     */
    private int statusBarHeight;
    private int targetWidth;
    private int targetHeight;
    /**
     * Keeps addTipView from adding or repositioning the tip more than once per layer.
     */
    private boolean attached = false;
    /**
     * Set by showGuide after a successful measure; GuideDialogFragment checks it before dismissing
     * this layer.
     */
    public boolean shown = false;
    /**
     * The target's top-left corner in window coordinates, filled in by measureTarget.
     */
    private int[] targetLocation = new int[2];

    GuideLayer(Context context, GuideConfig config) {
        super(context);
        this.context = context;
        this.config = config;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Looks up the platform's status bar dimen by name; if it is absent the id is 0 and
        // getDimensionPixelSize throws.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight= context.getResources().getDimensionPixelSize(resourceId);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        maskPaint = new Paint();
        clearPaint = new Paint();
        maskPaint.setColor(config.getBackgroundColor());

        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimension(R.dimen.x40));// 设置字体大小
        textPaint.setColor(Color.WHITE);


        this.statusBarHeight=statusBarHeight;

        // The context must be an Activity, or this cast throws.
        decorView = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        float xTouchpoint = motionEvent.getX(); // 点击坐标
        float yTouchpoint = motionEvent.getY();
        // The skip area spans x750 to x920 horizontally, and x30 to x130 below the status bar
        // vertically, in this view's coordinates. It does not return, so the touch-through check
        // below still runs for the same event.
        if (xTouchpoint > (int) getResources().getDimension(R.dimen.x750) && xTouchpoint < (int) getResources().getDimension(R.dimen.x920) && yTouchpoint > (int) getResources().getDimension(R.dimen.x30) + statusBarHeight && yTouchpoint < (int) getResources().getDimension(R.dimen.x130) + statusBarHeight) {
            // 点击到跳过区域
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onSkip();
            }
        }
        // TouchThrough -> send event to target
        if (config.isTouchThrough() && isTouchOnTarget(motionEvent)) {

            // send event to its owner if it is an Activity
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).dispatchTouchEvent(motionEvent);
            }

            // on release, go to next level of hint
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onNext();
            }

            return true;

        } else {
            // Any other touch is dispatched normally, which is how the fragment's click listener
            // gets clicks.
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null) {
            return;
        }

        drawMask(canvas);
    }


    /**
     * Allocates a new ARGB_8888 bitmap on every draw. If the canvas reports zero size, the bitmap
     * takes the screen size, but the fill rectangle still uses the canvas size.
     */
    private Bitmap createMask(Canvas canvas, Paint maskPaint) {
        Bitmap bitmap;
        if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas mCanvas = new Canvas(bitmap);
        mCanvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint);
        return bitmap;
    }


    private void drawMask(Canvas canvas) {
        //除去高亮部分剩下的整个背景区域，　代码在下面
        Bitmap mask = createMask(canvas, maskPaint);

        Canvas mCanvas = new Canvas(mask);

        //使用像素混合，目的是在现有的画布上去掉目标区域
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        clearPaint.setXfermode(xfermode);
        clearPaint.setAntiAlias(true);

        //绘制目标
        if (config.isHighlight()) {
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getContext());

            // The hole is the target rectangle grown by padding and raised by the navigation bar
            // height. Example: target at (100,400), 200x80, padding 10 on each side, no nav bar,
            // gives (90,390,310,490).
            float left = targetLocation[0] - config.getPaddingLeft();
            float top = targetLocation[1] - config.getPaddingTop() - navigationBarHeight;
            float right = targetLocation[0] + targetWidth + config.getPaddingRight();
            float bottom = targetLocation[1] + targetHeight + config.getPaddingBottom() - navigationBarHeight;

            RectF circleLeft = new RectF(left, top, right, bottom);
            switch (config.getHighlightShape()) {
                case GuideConfig.HIGHLIGHT_SHAPE_OVAL:
                    mCanvas.drawOval(circleLeft, clearPaint);
                    break;
                case GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR:
                    mCanvas.drawRect(circleLeft, clearPaint);
                    break;
                default:
                    mCanvas.drawOval(circleLeft, clearPaint);
                    break;
            }

        }
        //draw mask layer to canvas
        canvas.drawBitmap(mask, 0, 0, maskPaint);

        //绘制虚线边框
        if(config.isDashedBorder())
        {
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getContext());

            // The same rectangle grown 10 px more on every side; the example above becomes
            // (80,380,320,500). It is dashed 10 on and 10 off with a 5 px white stroke.
            float left = targetLocation[0] - config.getPaddingLeft()-10;
            float top = targetLocation[1] - config.getPaddingTop() - navigationBarHeight-10;
            float right = targetLocation[0] + targetWidth + config.getPaddingRight()+10;
            float bottom = targetLocation[1] + targetHeight + config.getPaddingBottom() - navigationBarHeight+10;
            RectF rect = new RectF(left, top, right, bottom);

            Paint mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(5f);
            mPaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));//DashPathEffect类实现虚线绘制

            canvas.drawRect(rect,mPaint);
        }

        //开始绘制文字
        String TextStr = context.getString(R.string.guild_skip);
        // The skip text width sets how far the skip box extends to the right of x750.
        int Textwidth = measureTextWidth(textPaint, TextStr);//计算出传入的文字宽度

        // 根据传入的文字宽度创建两个矩形
        Paint p = new Paint();
        Rect mRect = new Rect((int) getResources().getDimension(R.dimen.x750), (int) getResources().getDimension(R.dimen.x130)+statusBarHeight, (int) getResources().getDimension(R.dimen.x750)+Textwidth+statusBarHeight, (int) getResources().getDimension(R.dimen.x30)+statusBarHeight);
        RectF rRect = new RectF(mRect);

        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);

        // Opaque grey fill with 20 px rounded corners, then a 2 px white outline over the same
        // bounds.
        p.setColor(0xff555555);
        int corner = 20;

        canvas.drawRoundRect(rRect, corner, corner, p);


        RectF rect = new RectF((int) getResources().getDimension(R.dimen.x750), (int) getResources().getDimension(R.dimen.x130)+statusBarHeight, (int) getResources().getDimension(R.dimen.x750)+Textwidth+statusBarHeight, (int) getResources().getDimension(R.dimen.x30)+statusBarHeight);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);

        canvas.drawRect(rect,mPaint);




        //在canvas上面绘制文字
        canvas.drawText(context.getString(R.string.guild_skip), (int) getResources().getDimension(R.dimen.x800), (int) getResources().getDimension(R.dimen.x100)+statusBarHeight, textPaint);
    }

    //计算文字宽度
    public static int measureTextWidth(Paint paint, String text) {
        int chineseTextLength = 0;
        if (text != null && text.length() > 0) {
            int length = text.length();
            float[] widths = new float[length];
            paint.getTextWidths(text, widths);
            for (int i = 0; i < length; i++) {
                chineseTextLength += (int) Math.ceil(widths[i]);
            }
        }
        return chineseTextLength;
    }



    /**
     * Compares raw screen coordinates with the target's on-screen location and measured size,
     * bounds included; false when there is no target.
     */
    private boolean isTouchOnTarget(MotionEvent motionEvent) {
        if (config == null || config.getTargetView() == null) {
            return false;
        }

        int pointerY = (int) motionEvent.getRawY();
        int pointerX = (int) motionEvent.getRawX();

        View targetView = config.getTargetView();
        int point[] = new int[2];
        targetView.getLocationOnScreen(point);
        int left = point[0];
        int top = point[1];
        int right = left + targetView.getMeasuredWidth();
        int bottom = top + targetView.getMeasuredHeight();
        return pointerY >= top && pointerY <= bottom && pointerX >= left && pointerX <= right;
    }

    private void addTipView() {

        if (attached || config.getTipView() == null) {
            return;
        }

        RelativeLayout.LayoutParams lp;
        // Uses the config's params when it has them, so the margins set below are written into
        // that object.
        if (config.getTipLayoutParams() == null) {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            lp = config.getTipLayoutParams();
        }

        // These defaults apply when the tip gravity matches no case: zero margins with TOP|START
        // gravity.
        int top = 0, right = 0, bottom = 0, left = 0, gravity = Gravity.TOP | Gravity.START;

        int decorViewHeight = decorView.getHeight();
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getContext());

        switch (config.getTipGravity()) {
            case GuideConfig.TIP_GRAVITY_LEFT:
                gravity = Gravity.END;
                top = targetLocation[1] + config.getTipOffsetTop();
                // The right margin puts the tip's right edge left of the target. Example: 1080 px
                // screen, target x 600, padding 10, offset 0 gives 490, so the edge is at 590.
                right = screenWidth - targetLocation[0] + config.getTipOffsetRight() + config.getPaddingLeft();
                break;
            case GuideConfig.TIP_GRAVITY_RIGHT:
                gravity = Gravity.START;
                top = targetLocation[1] + config.getTipOffsetTop();
                left = targetLocation[0] + targetWidth + config.getTipOffsetLeft() + config.getPaddingRight();
                break;
            case GuideConfig.TIP_GRAVITY_TOP:
                gravity = Gravity.BOTTOM;
                // Measured from the decor view's bottom, so the tip's bottom edge sits above the
                // target's top, less the top padding.
                bottom = decorViewHeight - targetLocation[1] + config.getTipOffsetBottom() + config.getPaddingTop();
                left = targetLocation[0] + config.getTipOffsetLeft();
                break;
            case GuideConfig.TIP_GRAVITY_BOTTOM:
                gravity = Gravity.TOP;
                // Subtracts the navigation bar height, the same shift used for the highlight hole.
                top = targetLocation[1] + targetHeight + config.getTipOffsetTop() + config.getPaddingBottom() - navigationBarHeight;
                left = targetLocation[0] + config.getTipOffsetLeft();
                break;
        }
        setGravity(gravity);

        lp.setMargins(left, top, right, bottom);

        // A tip view that already has a parent only gets new params; addView would throw for a
        // child that already has a parent.
        if (config.getTipView().getParent() != null) {
            config.getTipView().setLayoutParams(lp);
        } else {
            addView(config.getTipView(), lp);
        }
        attached = true;
    }

    /**
     * Succeeds only when the target has a nonzero size and its window position has x >= 0 and y >
     * 0. The size is stored even when the position check fails.
     */
    private boolean measureTarget() {
        View target = config.getTargetView();
        if (target.getWidth() > 0 && target.getHeight() > 0) {
            target.getLocationInWindow(targetLocation);

            targetWidth = target.getWidth();
            targetHeight = target.getHeight();

            if (targetLocation[0] < 0 || targetLocation[1] <= 0) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // begin to show this GuideLayer, will waiting until target has measured.
    public void show() {
        // Without a target nothing is scheduled, so shown stays false and the mask is never drawn.
        if (config.getTargetView() == null) {
            return;
        }

        // Posting defers showGuide until the target's pending layout. It runs once per show call,
        // and if measuring fails it returns with shown still false.
        config.getTargetView().post(new Runnable() {
            @Override
            public void run() {
                showGuide();
            }
        });
    }

    //真实的显示逻辑方法
    private void showGuide() {
        boolean measureOk = measureTarget();
        if (shown || !measureOk) {
            return;
        }

        //将给定的tipView添加到此GuideLayer
        addTipView();

        // Setting a background lets this ViewGroup draw itself, so onDraw paints the mask. It also
        // clears the color the fragment put on the container.
        setBackgroundColor(Color.TRANSPARENT);

        if (getParent() != null && getParent() instanceof View) {
            ((View) getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
        shown = true;
    }

    public void dismiss() {
        // Detaches the tip view, so a later layer can add the same view again.
        removeAllViews();


        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // Runs on every dismissal of this layer, and the fragment dismisses the previous layer
        // each time it advances.
        if (config != null && config.getCallback() != null) {
            config.getCallback().onClick();
        }

    }


    /**
     * onNext comes from a touch-through release on the target; onSkip comes from a release inside
     * the skip area.
     */
    interface Listener {
        /**
         * skip to next level of this hint OR remove it if this is the last hint
         */
        void onNext();

        void onSkip();
    }
    
}
