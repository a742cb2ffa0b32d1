/*
 * Sends error messages to Android's Log.e under the caller's tag.
 */
package org.cocos2dx.cpp;

import android.util.Log;

/**
 * The game's debug log.
 */
public class DLog {
	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
