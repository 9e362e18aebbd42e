/*
 * Defines the package's MAPS_RECEIVE permission name as a string constant.
 */
package com.fenvalix.bsdrive;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.fenvalix.bsdrive.permission.MAPS_RECEIVE";
    }
}
