/*
 * Declares three static native methods whose code lives in the CHAME native library.
 */
package com.garrezo.vpn.utils;

public class CHAME_JNIUtil {
    public static native String a(Object object);

    public static native String e();

    public static native String c(Object object);

    static {
        // Loading at class initialization links the library before any native method can run.
        System.loadLibrary("CHAME");
    }
}
