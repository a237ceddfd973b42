package com.renlanix.shivchannel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
