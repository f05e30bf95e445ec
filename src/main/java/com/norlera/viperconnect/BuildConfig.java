package com.norlera.viperconnect;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
