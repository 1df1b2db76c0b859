/*
 * Gallery subclass that only adds the two standard constructors, for use from code and from XML
 * layouts.
 */
package com.brilania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 大图浏览、拍照示例用的横向画廊。
 */
@SuppressWarnings("deprecation")
public class MGallery extends Gallery {

	public MGallery(Context context) {
		super(context);
	}

	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
