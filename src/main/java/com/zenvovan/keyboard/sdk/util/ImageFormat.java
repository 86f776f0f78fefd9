/*
 * Identifies an image type from its first eight bytes. The bytes are packed big-endian into a long
 * and tested against each constant's signature masks; the first format whose mask bits are all
 * present wins. UNKNOWN is returned when fewer than eight bytes exist or nothing matches.
 */
package com.zenvovan.keyboard.sdk.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public enum ImageFormat {
    JPEG(".jpg", "image/jpeg", new long[]{-11258999068426240L}),
    BMP(".bmp", "image/bmp", new long[]{4777474779709964288L}),
    GIF(".gif", "image/gif", new long[]{5136713815806705664L}),
    PNG(".png", "image/png", new long[]{-8552249625308161526L}),
    TIFF(".tif", "image/tiff", new long[]{5280752038068617216L, 5570108314127171584L}),
    PICT(".pic", "image/pict", new long[]{5785228863613173760L}),
    UNKNOWN(".unknown", "unknown", new long[0]);
    public final String extension;
    /**
     * Signature masks; a format matches when every bit set in any one of them is also set in the
     * packed header.
     */
    public final long[] formats;
    private final String mimeType;

    private ImageFormat(String extension, String mimeType, long[] formats) {
        this.extension = extension;
        this.mimeType = mimeType;
        this.formats = formats;
    }

    public String getExtension() {
        return this.extension;
    }

    public static ImageFormat getFormat(File file) throws IOException {
        InputStream inputStreamFile = null;
        try {
            // getFormat(InputStream) needs mark/reset support
            inputStreamFile = new BufferedInputStream(new FileInputStream(file));
            return getFormat(inputStreamFile);
        } finally {
            if (inputStreamFile != null) {
                inputStreamFile.close();
            }
        }
    }

    /**
     * The stream must support mark/reset; it peeks eight bytes and rewinds so the caller can still
     * read the image from the start. A short read gives UNKNOWN.
     */
    public static ImageFormat getFormat(InputStream inputStream) throws IOException {
        inputStream.mark(8);
        byte[] format = new byte[8];
        int read = inputStream.read(format, 0, 8);
        inputStream.reset();
        return read != 8 ? UNKNOWN : getFormat(format);
    }

    public static ImageFormat getFormat(byte[] format) {
        if (format == null || format.length < 8) {
            return UNKNOWN;
        }
        // The first byte is not masked, but its sign-extension bits are shifted out by the 56-bit
        // shift.
        long key = ((long) format[0] << 56) | ((format[1] & 0xffL) << 48) | ((format[2] & 0xffL) << 40)
                | ((format[3] & 0xffL) << 32) | ((format[4] & 0xffL) << 24) | ((format[5] & 0xffL) << 16)
                | ((format[6] & 0xffL) << 8) | (format[7] & 0xffL);
        // Checked in declaration order, so an earlier constant wins if two masks match; UNKNOWN
        // has no masks and never matches here.
        for (ImageFormat f : values()) {
            for (long key2 : f.formats) {
                if ((key & key2) == key2) {
                    return f;
                }
            }
        }
        return UNKNOWN;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    /**
     * Returns the constant name, such as GIF, not the extension or MIME type.
     */
    @Override
    public String toString() {
        return name();
    }
}
