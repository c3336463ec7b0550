package com.zalnotix.base.reporter;

import com.lordara.base.util.ByteUtils;

/**
 * tcp event tcp事件
 */
@SuppressWarnings("unused")
public class TCPEvent extends Event {
    private static final byte DEFAULT_TCP_DATAGRAM_FORMAT_VERSION = 0x1;

    /**
     * CONSTRUCTOR 构造
     *
     * @param type tcp事件类型
     */
    public TCPEvent(short type) {
        super(DEFAULT_TCP_DATAGRAM_FORMAT_VERSION, type);
    }
    /**
     * getBytes获取字节, content prefixed by its length
     *
     * @return bytes
     */
    @Override
    public byte[] getBytes() {
        // Prefixes the content with its length as an int value (descriptor 0x4004). The length
        // excludes this prefix.
        byte[] bytesContent = contentBytes();
        int contentSize = bytesContent.length;
        EventValue sizeValue = new EventValue(contentSize);
        return ByteUtils.concatAll(sizeValue.getBytes(), bytesContent);
    }
}
