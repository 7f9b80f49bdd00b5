/*
 * Converts dp to pixels and reads theme color attributes. Each color getter picks the platform
 * attribute on API 21 and up and the library's own attribute below that. resolveColorAttr then
 * resolves that attribute against the context's theme, and the caller's default is the fallback.
 * Every resolution writes into one static TypedValue.
 */
package com.rey.material.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.rey.material.R;

public class ThemeUtil
{
	/**
	 * Scratch value created lazily on first use; each resolveColorAttr call overwrites its fields.
	 */
	private static TypedValue tempValue;
	
	public static int dpToPx(Context context, int dp)
	{
		// Adding 0.5 before the cast rounds: 1 dp at density 1.5 gives 1.5 + 0.5, so 2 px.
		return (int) (0.5f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
	
	private static int resolveColorAttr(Context context, int resId, int defaultValue)
	{
		if (tempValue == null)
			tempValue = new TypedValue();
		
		try 
		{
			Resources.Theme theme = context.getTheme();
			// Passing true follows attribute references; a null theme or a false result falls
			// through to the default.
			if (theme != null && theme.resolveAttribute(resId, tempValue, true))
			{
				// Inline int and color values are returned as is; a string-typed value has its
				// resourceId looked up as a color resource.
				if (tempValue.type >= TypedValue.TYPE_FIRST_INT && tempValue.type <= TypedValue.TYPE_LAST_INT)
					return tempValue.data;
				else if (tempValue.type == TypedValue.TYPE_STRING)
					return context.getResources().getColor(tempValue.resourceId);
			}
		}
		catch (Exception e){}
		
		// Reached when the attribute is missing or of another type, or when any lookup throws.
		return defaultValue;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorPrimary(Context context, int defValue)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return resolveColorAttr(context, android.R.attr.colorPrimary, defValue);
		
		return resolveColorAttr(context, R.attr.colorPrimary, defValue);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorAccent(Context context, int defValue)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return resolveColorAttr(context, android.R.attr.colorAccent, defValue);
		
		return resolveColorAttr(context, R.attr.colorAccent, defValue);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlNormal(Context context, int defValue)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return resolveColorAttr(context, android.R.attr.colorControlNormal, defValue);
		
		return resolveColorAttr(context, R.attr.colorControlNormal, defValue);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlActivated(Context context, int defValue)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return resolveColorAttr(context, android.R.attr.colorControlActivated, defValue);
		
		return resolveColorAttr(context, R.attr.colorControlActivated, defValue);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlHighlight(Context context, int defValue)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return resolveColorAttr(context, android.R.attr.colorControlHighlight, defValue);
		
		return resolveColorAttr(context, R.attr.colorControlHighlight, defValue);
	}
	
	public static int getValueType(TypedArray a, int index)
	{
		// TypedArray.getType needs API 21; below that, peekValue supplies the type, and a missing
		// value gives 0 (TYPE_NULL).
		if (Build.VERSION.SDK_INT >= 21)
			return a.getType(index);
		
		TypedValue v = a.peekValue(index);
		return v == null ? 0 : v.type;
	}
}
