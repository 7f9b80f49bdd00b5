/*
 * A TextView that draws one drawable on its left, taken from a layout attribute or set in code.
 * init reads the drawable and two size attributes from the layout. onMeasure gives the drawable
 * fixed bounds of DialogUtil.dip2px(25) for width and height, and onDraw attaches it as the left
 * compound drawable.
 */
package cn.sylato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;

public class ImageTextView extends AppCompatTextView {

	/**
	 * This constructor skips init, so the left drawable stays null until setDrawableLeft is
	 * called.
	 */
	public ImageTextView(Context context) {
		super(context);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);	//初始化图片
	}


	private Drawable drawableLeft;	// 左侧的图片
	private int scaleWidth;	//图片宽度
	private int scaleHeight;	//图片高度

	public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		// Indices 2, 1 and 0 point into the ImageTextView styleable array; missing size attributes
		// fall back to DialogUtil.dip2px of 20.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
		drawableLeft = mTypedArray.getDrawable(2);
		scaleWidth =  mTypedArray.getDimensionPixelOffset(1, DialogUtil.dip2px(UbiaApplication.context, 20));
		scaleHeight =  mTypedArray.getDimensionPixelOffset(0, DialogUtil.dip2px(UbiaApplication.context, 20));

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		/**
		 * 对左侧图片进行缩放
		 */
		if (drawableLeft != null) {
			drawableLeft.setBounds(0, 0, DialogUtil.dip2px(UbiaApplication.context, 25), DialogUtil.dip2px(UbiaApplication.context, 25));
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setCompoundDrawables(drawableLeft, null, null, null);
	}

	/**
	 * invalidate leads to onDraw, which installs the new drawable; the resource overload loads it
	 * through the application context.
	 */
	public void setDrawableLeft(Drawable drawableLeft) {
		this.drawableLeft = drawableLeft;
		invalidate();
	}

	public void setDrawableLeft(int resId) {
		Drawable drawable = UbiaApplication.context.getResources().getDrawable(resId);
		this.drawableLeft = drawable;
		invalidate();
	}

}
