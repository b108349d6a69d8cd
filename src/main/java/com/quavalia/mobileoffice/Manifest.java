/*
 * Holds custom permission names for MiPush receiving and message receiving as string constants.
 */
package com.quavalia.mobileoffice;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.quavalia.mobileoffice.permission.MIPUSH_RECEIVE";
        public static final String RECEIVE_MSG="com.quavalia.mobileoffice.permission.RECEIVE_MSG";
    }
}
