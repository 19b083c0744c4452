/*
 * Exposes the app's custom push-message permission name as a constant for code.
 */
package com.DalbeVel.DragonFlightKakao;

public final class Manifest {
    public static final class permission {
        /** Permission to receive push notifications */
        public static final String C2D_MESSAGE="com.DalbeVel.DragonFlightKakao.permission.C2D_MESSAGE";
    }
}
