/*
 * Defines integer page-turn directions under two sets of names; each alias equals its counterpart,
 * so a value set through one name compares equal to the other.
 */
package com.midatix.drawing;

/**
 * Page turn directions of a touch zone: FullTextView uses FORWARD, BACKWARD and NONE, PDFimage
 * the same values as NEXT, PREVIOUS and MIDDLE.
 */
public final class PageDirection {
    public static final int NONE = 0;
    public static final int FORWARD = 1;
    public static final int BACKWARD = 2;

    public static final int MIDDLE = NONE;
    public static final int NEXT = FORWARD;
    public static final int PREVIOUS = BACKWARD;
}
