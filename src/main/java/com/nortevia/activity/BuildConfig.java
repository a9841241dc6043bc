package com.nortevia.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
