package com.brirovel.shinningstarstree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
