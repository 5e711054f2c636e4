package com.evmenex.droidsender.delegate;

/**
 * Single boolean query; implementations report readiness through isReady.
 */
public interface ReadyCheck {
    public abstract boolean isReady();
}
