/*
 * Encodes one typed value for the event wire format. A descriptor short holds the type code in its
 * top four bits and the byte size in the lower bits, and the value's bytes follow. The constructor
 * picks the type from the exact boxed class and encrypts and Base64-encodes a JSONObject's text.
 * It then fixes size and descriptor, so all fields are final. getBytes is what Event concatenates,
 * while content and rawContent give bracketed text for logs.
 */
package com.zalnotix.base.reporter;

import com.lordara.base.cipher.AES;
import com.lordara.base.cipher.CipherText;
import com.lordara.base.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * single event value: a 2-byte descriptor (type and size) followed by the value bytes
 */
class EventValue {
    private static final short VALUE_TYPE_STRING = 0x0;
    private static final short VALUE_TYPE_CHAR = 0x1;
    private static final short VALUE_TYPE_SHORT = 0x2;
    private static final short VALUE_TYPE_INT = 0x4;
    private static final short VALUE_TYPE_LONG = 0x8;
    /**
     * Strings and encrypted JSON are NUL-terminated on the wire; the other types have the fixed
     * sizes below.
     */
    private static final short VALUE_TYPE_JSON = 0x9;
    //不支持其他类型

    private static final short VALUE_SIZE_CHAR = 0x1;
    private static final short VALUE_SIZE_SHORT = 0x2;
    private static final short VALUE_SIZE_INT = 0x4;
    private static final short VALUE_SIZE_LONG = 0x8;

    private final Object value;
    private final String json;
    private final short type;
    private final short size;
    private final short desc;

    /**
     * CONSTRUCTOR 构造
     *
     * @param value value
     */
    public EventValue(Object value) {
        this.value = value;
        // Must run first, because valueSize and valueDesc depend on type; an unsupported class
        // throws IllegalArgumentException out of the constructor.
        type = valueType();
        String jsonEn = null;
        if (type == VALUE_TYPE_JSON) {
            try {
                // The JSON text is encrypted with AES.CipherGen.SECOND and Base64-encoded. If that
                // throws, the error is printed and json stays null.
                jsonEn = new CipherText.Builder(value.toString(), AES.CipherGen.SECOND)
                        .aesCodec(true)
                        .base64Codec(true).build().asString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        json = jsonEn;
        size = valueSize();
        desc = valueDesc();
    }

    private short valueSize() {
        short valueSize;
        switch (type) {
            case VALUE_TYPE_CHAR:
                valueSize = VALUE_SIZE_CHAR;
                break;
            case VALUE_TYPE_SHORT:
                valueSize = VALUE_SIZE_SHORT;
                break;
            case VALUE_TYPE_INT:
                valueSize = VALUE_SIZE_INT;
                break;
            case VALUE_TYPE_LONG:
                valueSize = VALUE_SIZE_LONG;
                break;
            case VALUE_TYPE_STRING:
                // Counts the terminating NUL, so "ab" gives 3; the result is cast to short.
                valueSize = (short) (value.toString() + '\0').getBytes().length;
                break;
            case VALUE_TYPE_JSON:
                valueSize = (short) (json + '\0').getBytes().length;
                break;
            default:
                throw new IllegalArgumentException("Unsupported value type!");
        }
        return valueSize;
    }

    private short valueType() {
        short type;
        Class<?> valueClass = value.getClass();
        // Compares exact classes, so subclasses and other boxed types such as Byte or Double are
        // rejected.
        if (valueClass == Character.class) {
            type = VALUE_TYPE_CHAR;
        } else if (valueClass == Short.class) {
            type = VALUE_TYPE_SHORT;
        } else if (valueClass == Integer.class) {
            type = VALUE_TYPE_INT;
        } else if (valueClass == Long.class) {
            type = VALUE_TYPE_LONG;
        } else if (valueClass == String.class) {
            type = VALUE_TYPE_STRING;
        } else if (valueClass == JSONObject.class) {
            type = VALUE_TYPE_JSON;
        } else {
            throw new IllegalArgumentException("Unsupported value type!");
        }
        return type;
    }

    private short valueDesc() {
        return join(type, size);
    }

    /**
     * Fixed-width types go through ByteUtils.toBytes; strings and JSON become NUL-terminated byte
     * arrays.
     */
    private byte[] valueBytes() {
        byte[] valueBytes = new byte[0];
        switch (type) {
            case VALUE_TYPE_CHAR:
                valueBytes = ByteUtils.toBytes((Character) value);
                break;
            case VALUE_TYPE_SHORT:
                valueBytes = ByteUtils.toBytes((Short) value);
                break;
            case VALUE_TYPE_INT:
                valueBytes = ByteUtils.toBytes((Integer) value);
                break;
            case VALUE_TYPE_LONG:
                valueBytes = ByteUtils.toBytes((Long) value);
                break;
            case VALUE_TYPE_STRING:
                valueBytes = string2ByteArray(value.toString());
                break;
            case VALUE_TYPE_JSON:
                valueBytes = string2ByteArray(json);
                break;
            default:
                break;
        }
        return valueBytes;
    }

    private byte[] descBytes() {
        return ByteUtils.toBytes(desc);
    }

    public byte[] getBytes() {
        return ByteUtils.concatAll(descBytes(), valueBytes());
    }

    private short join(short a, short b) {
        // Type goes into the top four bits and size into the rest. An Integer gives (4 << 12) | 4
        // = 0x4004, and a string of size 3 gives 0x0003 because its type code is 0.
        return (short) (((a << 12) | b));
    }

    private byte[] string2ByteArray(String str) {
        byte[] bytes = new byte[0];
        try {
            String strEnd = str + '\0';
            final String encoding = "UTF-8";
            // The array length is taken from the UTF-8 encoding of the terminated string.
            int len = strEnd.getBytes(encoding).length;
            bytes = new byte[len];
            System.arraycopy(strEnd.getBytes(), 0, bytes, 0, len);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    public String toString() {
        // For JSON values this logs the encrypted form, not the original object.
        return json != null ? json : value.toString();
    }

    public String content() {
        final int descSize = 2;
        byte[] bytes = getBytes();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < descSize; i++) {
            builder.append("[").append(String.format("0x%x", bytes[i])).append("]");
        }
        int start = 0;
        //打印String类型
        if (type == VALUE_TYPE_STRING || type == VALUE_TYPE_JSON) {
            start = size;
            // Takes the characters after the descriptor, up to but not including the NUL: for "ab"
            // (size 3), indices 2 and 3 give 'a' and 'b'.
            char[] charArray = new String(Arrays.copyOfRange(bytes, descSize, (start + descSize - 1))).toCharArray();
            for (char c : charArray) {
                builder.append("[").append(c).append("]");
            }
        }

        // The remaining bytes print as hex. For strings this starts at the NUL terminator; for
        // numeric types it covers every value byte.
        start += descSize;
        for (int i = start; i < bytes.length; i++) {
            builder.append("[").append(String.format("0x%x", bytes[i])).append("]");
        }
        return builder.toString();
    }

    public String rawContent() {
        byte[] bytes = getBytes();
        StringBuilder builder = new StringBuilder();
        for (byte byteValue : bytes) {
            builder.append("[").append(String.format("0x%x", byteValue)).append("]");
        }
        return builder.toString();
    }


}
