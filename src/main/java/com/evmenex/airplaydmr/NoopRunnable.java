/*
 * Runnable whose run does nothing; ImageToastHelper uses it as its tick task.
 */
package com.evmenex.airplaydmr;

final class NoopRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
