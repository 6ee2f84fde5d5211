package com.zalverel.android.socialsamosa;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest's declared permission; its name carries the app package
         * prefix.
         */
        public static final String C2D_MESSAGE="com.zalverel.android.socialsamosa.permission.C2D_MESSAGE";
    }
}
