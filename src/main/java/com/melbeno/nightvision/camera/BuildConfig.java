package com.melbeno.nightvision.camera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
