package com.talraro.accountant;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
