package com.britetro.dangdut.koplo;

import android.content.Context;

final class DisplayUtils {
	private DisplayUtils() {
	}

	/** A tablet is a screen whose smallest width is at least 600dp. */
	static boolean isTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** The screen width in pixels. */
	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
