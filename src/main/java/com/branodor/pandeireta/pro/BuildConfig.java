package com.branodor.pandeireta.pro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
