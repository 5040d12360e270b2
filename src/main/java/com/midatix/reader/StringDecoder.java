/*
 * Turns an encoded string into text, choosing the character set from the default locale's
 * language, which is captured when the decoder is created.
 */
package com.midatix.reader;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class StringDecoder {
    private int flags = 0;
    private String language = Locale.getDefault().getLanguage();

    private static String reverseString(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    // Reverses the input, Base64-decodes it and reverses the decoded text again
    public final String decode(String str) {
        String decStr = "";
        try {
            if (this.language.equals("ru")) {
                // For a Russian locale, the bytes are read with the charset name cp-1251; other
                // locales use the platform default charset.
                return reverseString(new String(new Base64Decoder().decode(reverseString(str).getBytes()), "cp-1251"));
            }
            // Malformed Base64 throws IllegalArgumentException from android.util.Base64, which
            // this method does not catch.
            return reverseString(new String(new Base64Decoder().decode(reverseString(str).getBytes())));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the charset is unsupported; the exception is printed and decStr is
        // returned unchanged.
        return decStr;
    }
}
