/*
 * RadioGroup that restyles its RadioButton children: each gets a checked and an unchecked
 * background built from GradientDrawables and a matching text color list, with only the outer ends
 * rounded. Corner radius, border width, tint and checked text color come from XML attributes,
 * defaulting to 5dp, 1dp, the preset blue and white. Styling runs in onFinishInflate and again in
 * setTintColor, so buttons added in code afterwards stay unstyled until setTintColor is called.
 */
package com.brilania.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilania.lunu.R;

/**
 * 分段选择栏：选中的按钮填充主题色，未选中的只描边。
 */
public class SegmentedGroup extends RadioGroup {

	private float cornerRadius;
	private int borderWidth;
	private int tintColor = 0xFF1B7CE8;
	private int checkedTextColor = Color.WHITE;

	public SegmentedGroup(Context context) {
		this(context, null);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One dp in pixels; at density 2 this is 2, giving a 10px default radius and a 2px border.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup);
		cornerRadius = a.getDimension(R.styleable.SegmentedGroup_sc_corner_radius, 5 * dp);
		borderWidth = a.getDimensionPixelSize(R.styleable.SegmentedGroup_sc_border_width, Math.round(dp));
		tintColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color, tintColor);
		checkedTextColor = a.getColor(R.styleable.SegmentedGroup_sc_checked_text_color, checkedTextColor);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateBackground();
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		updateBackground();
	}

	private void updateBackground() {
		int count = getChildCount();
		boolean vertical = getOrientation() == VERTICAL;
		for (int i = 0; i < count; i++) {
			// The index counts every child, so a non-button child at either end leaves the nearest
			// button without rounded corners.
			if (!(getChildAt(i) instanceof RadioButton)) {
				continue;
			}
			RadioButton button = (RadioButton) getChildAt(i);
			// 只有两端的按钮有圆角
			boolean first = i == 0, last = i == count - 1;
			// Horizontal: the first button rounds its left corners and the last its right;
			// vertical: the first rounds the top and the last the bottom. A single button is both
			// first and last, so all four corners round.
			float tl = first ? cornerRadius : 0;
			float br = last ? cornerRadius : 0;
			float tr = (vertical ? first : last) ? cornerRadius : 0;
			float bl = (vertical ? last : first) ? cornerRadius : 0;
			// setCornerRadii takes x,y pairs in the order top-left, top-right, bottom-right,
			// bottom-left.
			float[] radii = { tl, tl, tr, tr, br, br, bl, bl };

			StateListDrawable background = new StateListDrawable();
			// The checked entry goes first because StateListDrawable uses the first entry that
			// matches, and the empty set below matches every state.
			background.addState(new int[] { android.R.attr.state_checked }, shape(tintColor, radii));
			background.addState(new int[0], shape(Color.TRANSPARENT, radii));
			button.setBackground(background);
			// Removes the radio circle so only the segment background shows.
			button.setButtonDrawable((Drawable) null);
			// Checked text uses checkedTextColor; unchecked text uses the tint color.
			button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { checkedTextColor, tintColor }));
		}
	}

	private GradientDrawable shape(int fillColor, float[] radii) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		// Both states share the tint-colored border, so unchecked segments appear as outlines
		// only.
		drawable.setStroke(borderWidth, tintColor);
		drawable.setCornerRadii(radii);
		return drawable;
	}
}
