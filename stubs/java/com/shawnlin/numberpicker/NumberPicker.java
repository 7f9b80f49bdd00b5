// Stand-in for ShawnLin's NumberPicker (com.shawnlin.numberpicker), on the platform NumberPicker; range from np_min/np_max (default 1..100).
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Reads only the np_min and np_max attributes, default 1..100; other library attributes have no
 * effect.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = android.widget.NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;

        void onScrollStateChange(NumberPicker picker, int scrollState);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int min = 1, max = 100;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("np_min".equals(attrs.getAttributeName(i))) {
                min = attrs.getAttributeIntValue(i, min);
            } else if ("np_max".equals(attrs.getAttributeName(i))) {
                max = attrs.getAttributeIntValue(i, max);
            }
        }
        setMaxValue(max);
        setMinValue(min);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        super.setOnScrollListener((view, state) -> listener.onScrollStateChange(this, state));
    }
}
