package com.tornero.giant;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
