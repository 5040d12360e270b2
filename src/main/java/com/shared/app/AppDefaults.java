package com.shared.app;

/**
 * Shared app defaults; the reader screens take the one instance after getApplication().
 */
public final class AppDefaults {
    public static final AppDefaults instance = new AppDefaults();
}
