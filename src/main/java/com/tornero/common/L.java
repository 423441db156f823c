/*
 * Thin wrapper that sends verbose log lines under one fixed tag.
 */
package com.tornero.common;

import android.util.Log;

public class L {
	//Logger... , so "L"
	private final static String myTag = "x";

	public static void v(String string) {
		Log.v(myTag, string);
	}
	
}
