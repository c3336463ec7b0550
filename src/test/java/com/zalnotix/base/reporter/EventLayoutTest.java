/*
 * Builds UDP and TCP events, serialises them and compares the result byte for byte with literal
 * arrays. The tests cover values sent one by one, a TCP event's length prefix, and an action id
 * that switches the body to a single JSON object.
 */
package com.zalnotix.base.reporter;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The byte layout of events: header, then each value behind its type-and-size descriptor. */
@RunWith(RobolectricTestRunner.class)
public class EventLayoutTest {

    @Test
    public void valuesAreTypedAndSized() {
        UDPEvent event = new UDPEvent((short) 0x0500);
        event.addValues('a', (short) 2, 3, 4L, "ab");
        // createEventObject has to run before getBytes in each test, because it is what fixes the
        // body to be sent.
        event.createEventObject();
        assertArrayEquals(new byte[]{1, 0x05, 0x00,
                0x10, 0x01, 'a',
                0x20, 0x02, 0, 2,
                0x40, 0x04, 0, 0, 0, 3,
                (byte) 0x80, 0x08, 0, 0, 0, 0, 0, 0, 0, 4,
                0x00, 0x03, 'a', 'b', 0}, event.getBytes());
    }

    @Test
    public void tcpEventIsPrefixedWithItsLength() {
        TCPEvent event = new TCPEvent((short) 0x0102);
        event.addValues((short) 7);
        event.createEventObject();
        assertArrayEquals(new byte[]{0x40, 0x04, 0, 0, 0, 7, 1, 0x01, 0x02, 0x20, 0x02, 0, 7}, event.getBytes());
    }

    @Test
    public void actionIdSendsTheEventAsOneJsonObject() {
        UDPEvent event = new UDPEvent((short) 0x0703);
        // This value is not in the expected bytes: once the action id is set, the event object
        // replaces the keyed values.
        event.addValues("ignored");
        event.addActionId(3);
        event.createEventObject();
        byte[] json = "{\"aid\":3}".getBytes();
        // Elements that are not assigned below stay 0.
        byte[] expected = new byte[3 + 2 + json.length + 1];
        expected[0] = 1;
        expected[1] = 0x07;
        expected[2] = 0x03;
        expected[4] = (byte) (json.length + 1);
        System.arraycopy(json, 0, expected, 5, json.length);
        assertArrayEquals(expected, event.getBytes());
    }
}
