package com.evmenex.droidsender.delegate;

import android.content.Context;

import java.util.ArrayList;

public class MediaMeta {
	
	public Context _context;
	
	public MediaMeta(Context context) {
		_context = context;
	}
	
	/**
	 * Calling either native method before its library is loaded throws UnsatisfiedLinkError.
	 */
	public static native ArrayList<String> ge();
	private native Object                  pat(String key, int mode);
}
