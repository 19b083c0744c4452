package com.DalbeVel.DragonFlightKakao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
