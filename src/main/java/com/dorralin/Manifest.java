/*
 * Exposes a custom permission name as a compile-time constant string for code to reference.
 */
package com.dorralin;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dorralin.permission.JPUSH_MESSAGE";
    }
}
