package com.evmenex.droidsender.delegate;

/**
 * Single callback; implementations react when something is cancelled.
 */
public interface CancelCallback {
	void onCancel();
}
