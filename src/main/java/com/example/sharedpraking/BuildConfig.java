package com.example.sharedpraking;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
