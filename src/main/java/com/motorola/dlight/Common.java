/*
 * Holds the log tag that the controllers and light handlers write their messages under.
 */
package com.motorola.dlight;

public class Common {

	static final String TAG = "DroidLight";
}
