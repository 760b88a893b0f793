package com.renvotro.ticketspot.universalmapfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
