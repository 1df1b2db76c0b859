/*
 * TextView subclass with the two standard constructors and setMText, which passes its text
 * straight to setText.
 */
package com.brilania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 列表中显示备注、车辆信息的多行文本。
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(String text) {
		setText(text);
	}
}
