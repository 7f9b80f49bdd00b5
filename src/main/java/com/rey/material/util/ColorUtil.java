/*
 * Mixes two packed ARGB colors channel by channel at a ratio, and rescales only a color's alpha
 * byte.
 */
package com.rey.material.util;

import android.graphics.Color;

public class ColorUtil
{
	private static int blendChannel(int channel1, int channel2, float ratio)
	{
		// Linear interpolation rounded to nearest: channels 0 and 255 at ratio 0.5 give
		// round(127.5) = 128.
		return Math.round(channel1 + ratio * (channel2 - channel1));
	}
	
	public static int blendColors(int color1, int color2, float ratio)
	{
		if (color1 == color2) return color2;
		if (ratio == 0)		return color1;
		if (ratio == 1)		return color2;
		
		return Color.argb(
				blendChannel(Color.alpha(color1), Color.alpha(color2), ratio), 
				blendChannel(Color.red(color1), Color.red(color2), ratio), 
				blendChannel(Color.green(color1), Color.green(color2), ratio), 
				blendChannel(Color.blue(color1), Color.blue(color2), ratio));
	}
	
	public static int modulateAlpha(int color, float alpha)
	{
		// Clears bits 24 to 31 and puts the scaled alpha back: alpha 200 at 0.5 becomes 100, with
		// RGB unchanged.
		return ((color & 0x00FFFFFF) | (Math.round(Color.alpha(color) * alpha) << 24));
	}
}
