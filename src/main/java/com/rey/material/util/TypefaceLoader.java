package com.rey.material.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceLoader
{
	private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	
	/**
	 * Load a typeface from assets or by family name
	 * @param context	The Context the view is running in, through which it can
     *                   access the current theme, resources, etc.
	 * @param typeface	The name of the typeface or the asset
	 * @param style	The style of the Typeface (is not used for assets)
	 * 
	 * @return	the typeface
	 */
	public static Typeface loadTypeface(Context context, String typeface, int style)
	{
		// Only names that start with "asset:" are loaded from assets and cached under the full
		// prefixed key; any other name, null included, goes to Typeface.create with the style.
		if (typeface != null && typeface.startsWith("asset:"))
		{
			// The lock keeps the check and the put together, so one asset is created only once
			// even when callers run at the same time.
			synchronized (typefaceCache) 
			{
				try
				{
					if (!typefaceCache.containsKey(typeface))
					{
						Typeface t = Typeface.createFromAsset(context.getAssets(), typeface.substring("asset:".length()));
						typefaceCache.put(typeface, t);
						return t;
					}
				}
				catch (Exception e)
				{
					// A failed asset load is not cached, so the next call tries again.
					return Typeface.DEFAULT;
				}
				
				return typefaceCache.get(typeface);
			}
		}
		else
			return Typeface.create(typeface, style);
	}
}
