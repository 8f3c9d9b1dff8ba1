/*
 * Exposes the app's custom JPush message permission name as a string constant.
 */
package com.daltevio;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.daltevio.permission.JPUSH_MESSAGE";
    }
}
