/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.lannozo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.playwithgames.ThunderbirdsParking.permission.C2D_MESSAGE";
    }

}
