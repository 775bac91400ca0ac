package com.share.camera;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base64 text to bytes and bytes to Base64 text, on the platform's codec, and bytes to a file.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) throws IOException {
        try {
            return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not Base64 text", e);
        }
    }

    public static void decodeFileToFile(byte[] bytes, String fileName) throws IOException {
        java.io.File file = new java.io.File(fileName);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
