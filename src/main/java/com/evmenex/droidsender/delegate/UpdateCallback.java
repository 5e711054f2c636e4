package com.evmenex.droidsender.delegate;

/**
 * Single callback; implementations react when an update occurs.
 */
public interface UpdateCallback {
	void onUpdate();
}
