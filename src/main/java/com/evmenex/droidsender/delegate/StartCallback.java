package com.evmenex.droidsender.delegate;

/**
 * Single callback; implementations react when something starts.
 */
public interface StartCallback {
	void onStart();
}
