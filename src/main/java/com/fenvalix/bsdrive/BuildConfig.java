package com.fenvalix.bsdrive;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
