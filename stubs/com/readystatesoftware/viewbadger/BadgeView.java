/*
 * Stand-in for BadgeView of the android-viewbadger library, which no registry serves: a text
 * view drawn as a small red badge that shows or hides itself.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFD32F2F);
		setTextColor(Color.WHITE);
		setPadding(8, 2, 8, 2);
		hide();
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

}
