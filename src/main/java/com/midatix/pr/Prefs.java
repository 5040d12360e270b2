/*
 * Wraps the app's default SharedPreferences in static getters and setters keyed by name. init must
 * run first, because prefs is null until then and every other method fails. Writers store numbers
 * as text through putString, and getInt parses them back. The derived settings, such as word delay
 * and reading mode, are computed from these reads.
 */
package com.midatix.pr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.midatix.filechooser.R;

/**
 * Static access to the app's default SharedPreferences; init fills in the defaults of
 * res/xml/preferences. Numbers are stored as text, the way the settings screen's lists keep
 * them, and colours as "#rrggbb" text.
 */
public final class Prefs {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // With false, the defaults are applied only if they were not applied before, and they
        // never overwrite stored values.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A value stored as any type reads as its text; a missing one as "".
     */
    public static String getString(String key) {
        Object value = prefs.getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Reads a number stored as text or as int; a "#rrggbb" value reads as its colour.
     */
    public static int getInt(String key) {
        String value = getString(key);
        // A missing key reads as "", which Integer.parseInt rejects with NumberFormatException;
        // "#ff0000" instead parses as an opaque red colour int.
        return value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value);
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static int getColor(String key) {
        return Color.parseColor(getString(key));
    }

    /**
     * Reads a background colour value and gives the colour of text on it: near black on a light
     * background, light gray on a dark one.
     */
    public static int parseColor(String bgColor) {
        int color = Color.parseColor(bgColor);
        // The weights add up to 1000, so brightness runs from 0 to 255. "#ffffff" gives 255 and
        // near-black text; "#000080" gives 114*128/1000 = 14 and light gray text.
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness > 128 ? 0xFF121212 : 0xFFBBBBBB;
    }

    public static int getTextColor(String bgColor) {
        return parseColor(bgColor);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk later.
        prefs.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Reading speed in words per minute.
     */
    public static void saveSpeed(int speed) {
        putInt("speed", speed);
    }

    /**
     * Milliseconds one word takes at the set speed, e.g. 250 wpm gives 240 ms.
     */
    public static int getWordDelay() {
        // A stored speed of 0 makes this division throw ArithmeticException.
        return 60000 / getInt("speed");
    }

    /**
     * The words per minute measured while reading.
     */
    public static void saveReadingSpeed(int wpm) {
        putInt("readingSpeed", wpm);
    }

    /**
     * Over 100 words per step the reader shows whole fitted pages of text.
     */
    public static boolean isTextMode() {
        return getInt("wordsNumber") > 100;
    }

    /**
     * Phrases (wordsNumber 4): each step is timed as a phrase of at least six words.
     */
    public static boolean isPhraseMode() {
        return getInt("wordsNumber") == 4;
    }

    public static int getFontSize() {
        return getInt("readerTextSize");
    }

    /**
     * On, the reader keeps the fitted text size instead of shrinking the text for each long word.
     * The settings screen has no switch for it, so it stays off until something stores it.
     */
    public static boolean useFittedTextSize() {
        return getBoolean("useFittedTextSize");
    }
}
