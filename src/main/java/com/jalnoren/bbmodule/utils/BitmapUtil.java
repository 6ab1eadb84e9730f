/*
 * Decodes a bitmap resource by id. BitmapFactory returns null when it cannot decode the resource.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	public static Bitmap getBitmapFromResId(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
