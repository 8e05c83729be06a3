package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.peldelia.emp.client.core.component.cache.IImageCache;
import com.peldelia.emp.client.core.component.cache.IImageCacheImpl;
import com.peldelia.emp.client.manager.ResourceManager;

/**
 * 图片工具
 */
public class ImageUtil {

	private static IImageCache iImageCache;

	/**
	 * 全局唯一的图片缓存，第一次使用时用应用的Context创建
	 */
	public static synchronized IImageCache getIImageCache() {
		if (iImageCache == null) {
			iImageCache = new IImageCacheImpl(ResourceManager.getContext());
		}
		return iImageCache;
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(ResourceManager.getContext().getResources(), bitmap);
	}

	/**
	 * 按状态(普通/按下/选中)的圆角颜色背景，颜色为空的状态没有背景
	 * 四个圆角半径(dp)依次为左上、右上、右下、左下
	 */
	public static StateListDrawable getDrawableByState(Context context, String normalColor, String pressedColor,
			String selectedColor, int topLeft, int topRight, int bottomRight, int bottomLeft) {
		float tl = Tools.dip2px(context, topLeft);
		float tr = Tools.dip2px(context, topRight);
		float br = Tools.dip2px(context, bottomRight);
		float bl = Tools.dip2px(context, bottomLeft);
		float[] radii = new float[] { tl, tl, tr, tr, br, br, bl, bl };
		Drawable normal = roundColor(normalColor, radii);
		Drawable pressed = roundColor(pressedColor, radii);
		Drawable selected = roundColor(selectedColor, radii);
		StateListDrawable d = new StateListDrawable();
		// 先匹配的状态优先，空状态最后
		if (pressed != null) {
			d.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (selected != null) {
			d.addState(new int[] { android.R.attr.state_selected }, selected);
			d.addState(new int[] { android.R.attr.state_focused }, selected);
		}
		if (normal != null) {
			d.addState(new int[] {}, normal);
		}
		return d;
	}

	private static Drawable roundColor(String color, float[] radii) {
		if (Tools.isStrEmpty(color)) {
			return null;
		}
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setCornerRadii(radii);
		shape.setColor(Color.parseColor(color));
		return shape;
	}
}
