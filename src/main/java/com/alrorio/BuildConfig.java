package com.alrorio;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
