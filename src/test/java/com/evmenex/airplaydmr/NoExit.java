package com.evmenex.airplaydmr;

import java.security.Permission;

/**
 * Keeps a test's process alive when the app's restart asks to exit (its KillAndExitThread does);
 * any other exit, the test runner's own at the end, goes through.
 */
@SuppressWarnings("removal")
final class NoExit extends SecurityManager {
    static final NoExit GUARD = new NoExit();
    volatile int exits = 0;

    static NoExit install() {
        if (System.getSecurityManager() != GUARD) System.setSecurityManager(GUARD);
        GUARD.exits = 0;
        return GUARD;
    }

    @Override
    public void checkExit(int status) {
        if (Thread.currentThread().getClass().getSimpleName().equals("KillAndExitThread")) {
            exits++;
            throw new SecurityException("the app's restart exits no test process");
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }
}
