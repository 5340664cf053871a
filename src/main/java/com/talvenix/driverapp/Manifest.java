/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.talvenix.driverapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talvenix.driverapp.permission.C2D_MESSAGE";
    }
}
