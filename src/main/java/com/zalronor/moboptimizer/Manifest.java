/*
 * Exposes one permission name constant, built from the app's package name, for other code to
 * reference.
 */
package com.zalronor.moboptimizer;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.zalronor.moboptimizer.permission.C2D_MESSAGE";
    }
}
