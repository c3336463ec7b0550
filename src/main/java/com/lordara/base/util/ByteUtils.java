/*
 * Turns primitive values into byte arrays and joins byte arrays end to end into one new array.
 */
package com.lordara.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * utility of byte
 */
public class ByteUtils {
    /**
     * Keeps only the low 8 bits of the char, e.g. 'A' (0x41) gives {0x41}, and higher code points
     * lose their upper byte.
     */
    public static byte[] toBytes(char v) {
        return new byte[]{(byte)v};
    }

    public static byte[] toBytes(short v) {
        // ByteBuffer writes big-endian by default, e.g. 258 gives {0x01, 0x02}.
        return ByteBuffer.allocate(Short.SIZE / Byte.SIZE).putShort(v).array();
    }

    public static byte[] toBytes(int v) {
        return ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(v).array();
    }

    public static byte[] toBytes(long v) {
        return ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(v).array();
    }

    /**
     * Copies the arrays in list order. An empty list gives an empty array.
     */
    public static byte[] concat(List<byte[]> arrays) {
        byte[] result = new byte[0];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            for(byte[] array : arrays) {
                os.write(array);
            }
            os.flush();
            result = os.toByteArray();
        } catch (IOException e) {
            try {
                os.close();
            } catch (IOException e1) {
                // nothing
            }
        }  finally {
            try {
                os.close();
            } catch (IOException e) {
                // nothing
            }
        }
        return result;
    }

    /**
     * Wraps the varargs as a list, so concatAll(a, b) equals concat([a, b]).
     */
    public static byte[] concatAll(byte[]... arrays) {
        return concat(Arrays.asList(arrays));
    }
}
