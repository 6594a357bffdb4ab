package com.ixtania.romancewithkareena;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
