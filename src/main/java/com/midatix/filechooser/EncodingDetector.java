/*
 * Guesses the charset of a file or zip entry by feeding its bytes, in chunks of up to 4096, into
 * one static juniversalchardet UniversalDetector. Both read methods finish through detectEncoding,
 * which signals the end of data, takes the answer and resets the detector for the next call.
 */
package com.midatix.filechooser;

import com.midatix.pr.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * All calls share one detector, buffer and byte count, so calls must not overlap.
 */
final class EncodingDetector {
    private static final org.mozilla.universalchardet.UniversalDetector detector = new org.mozilla.universalchardet.UniversalDetector();
    private static int bytesRead;
    private static final byte[] buffer = new byte[4096];

    static String readFileEncoding(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            // Reading stops at end of stream or once the detector reports it has enough.
            while ((bytesRead = fis.read(buffer)) > 0 && !detector.isDone()) {
                detector.handleData(buffer, 0, bytesRead);
            }
        } catch (Exception err) {
            // A read error is only logged; detection still runs on whatever was fed, so the method
            // returns a charset instead of throwing.
            Logger.logError("or " + err.toString() + err.getMessage());
        }
        return detectEncoding();
    }

    static String readZipEntryEncoding(ZipFile zipFile, ZipEntry zipEntry) {
        try (InputStream is = zipFile.getInputStream(zipEntry)) {
            while ((bytesRead = is.read(buffer)) > 0 && !detector.isDone()) {
                detector.handleData(buffer, 0, bytesRead);
            }
        } catch (Exception err) {
            Logger.logError("or " + err.toString() + err.getMessage());
        }
        return detectEncoding();
    }

    private static String detectEncoding() {
        detector.dataEnd();

        String encoding = detector.getDetectedCharset();
        // When the detector reports no charset, UTF-8 is returned.
        if (encoding == null) {
            encoding = "UTF-8";
        }

        // The detector is shared, so without this reset the next call would continue from this
        // call's state, and isDone could already be true so nothing new would be fed.
        detector.reset();

        return encoding;
    }

}
