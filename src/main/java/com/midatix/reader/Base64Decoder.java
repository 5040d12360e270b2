/*
 * Decodes Base64 bytes through android.util.Base64 with flags 0, which is Base64.DEFAULT.
 */
package com.midatix.reader;

import android.util.Base64;

public final class Base64Decoder {
    private int flags = 0;

    public final byte[] decode(byte[] bArr) {
        return Base64.decode(bArr, this.flags);
    }
}
