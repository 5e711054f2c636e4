package com.evmenex.airplaydmr;

import java.security.Permission;

/** Keeps a test's process alive when the code under test asks to exit (the app's restart does). */
@SuppressWarnings("removal")
final class NoExit extends SecurityManager {
    volatile int exits = 0;

    static NoExit install() {
        NoExit guard = new NoExit();
        System.setSecurityManager(guard);
        return guard;
    }

    static void remove() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkExit(int status) {
        exits++;
        throw new SecurityException("exit blocked in test");
    }

    @Override
    public void checkPermission(Permission perm) {
    }
}
