package com.android.id.impl;

import android.content.Context;

/**
 * Stand-in for the system class that some devices carry (getOaid's vendor 11, found by
 * reflection): getOAID returns the OAID that its caller set.
 */
public final class IdProviderImpl {

	public static String oaid;

	public String getOAID(Context context) {
		return oaid;
	}

}
