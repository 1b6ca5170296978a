package com.stock.exchange;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
