/*
 * Mutable width and height pair; clone builds a fresh Size with the same two values rather than
 * calling super.clone.
 */
package com.midatix.nt.tools.pdf;

public final class Size implements Cloneable {

    public int width;
    public int height;

    public Size() {
        width = 0;
        height = 0;
    }

    public Size(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public final Size clone() {
        return new Size(width, height);
    }
}
