/*
 * Returns one fixed string passed through StringDecoder, so the result depends on the device
 * language that the decoder reads.
 */
package com.midatix.reader;

import java.util.Locale;

public final class ConfigProvider {
    private final String language = Locale.getDefault().getLanguage();
    private final int version = 0;
    private final StringDecoder decoder = new StringDecoder();

    /**
     * The string is decoded again on every call, with nothing cached.
     */
    public final String getDecodedValue() {
        return this.decoder.decode("==QbhJ3alRnOv8CZlRXYpx2c/kGZ9M2bt5ydlJ2c0Vnbulmbn5CdlhHdyVWYkVmc");
    }
}
