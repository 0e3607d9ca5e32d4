package com.obdelia.aps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
