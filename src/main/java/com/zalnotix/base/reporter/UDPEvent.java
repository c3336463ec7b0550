package com.zalnotix.base.reporter;

/**
 * udp event udp事件
 */
@SuppressWarnings("unused")
public class UDPEvent extends Event {
    private static final byte DEFAULT_UDP_DATAGRAM_FORMAT_VERSION = 0x1;

    /**
     * CONSTRUCTOR 构造
     *
     * @param type udp事件类型
     */
    public UDPEvent(short type) {
        super(DEFAULT_UDP_DATAGRAM_FORMAT_VERSION, type);
    }

    /**
     * A datagram keeps its own boundary, so the content goes out without a length prefix.
     */
    @Override
    public byte[] getBytes() {
        return contentBytes();
    }
}
