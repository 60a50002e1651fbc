/*
 * Reads an input stream to its end into a byte array, copying up to 1024 bytes per read, and
 * closes the input stream even when a read throws.
 */
package com.velverix.enterprisecontact.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtil {
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        try {
            while ((count = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
        } finally {
            inputStream.close();
        }
        byteArrayOutputStream.close();

        return byteArrayOutputStream.toByteArray();
    }
}
