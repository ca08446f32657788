package com.telratro.store;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
