/*
 * Shortcuts that make a view visible or remove it from layout.
 */
package com.tornero.common;

import android.view.View;

public class VU {
	public static void show(View viewToShow) {
		viewToShow.setVisibility(View.VISIBLE);
	}

	public static void gone(View viewToHide) {
		viewToHide.setVisibility(View.GONE);
	}
}
