package com.ixnovel.nine;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
