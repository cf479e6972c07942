package com.renlavex.babystory.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
