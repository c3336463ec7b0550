/*
 * Stand-in for the maker's event hosts: receives UDP datagrams and TCP events on one port (8080
 * by default; a hosts file maps the event host names to loopback) and prints each with its type
 * and decoded values: a 1-byte format version, a 2-byte type, then values each with a 2-byte
 * descriptor (type in the top 4 bits, size in the low 12). A TCP event is prefixed by its length.
 * Usage: EventStandIn [PORT]
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventStandIn {

    private final PrintStream out;
    private DatagramSocket udp;
    private ServerSocket tcp;

    public EventStandIn(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        new EventStandIn(System.out).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    /** Binds UDP and TCP on loopback; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket();
        tcp.bind(new InetSocketAddress(loopback, port));
        udp = new DatagramSocket(new InetSocketAddress(loopback, tcp.getLocalPort()));
        Thread udpThread = new Thread(this::receiveUdp, "udp-events");
        Thread tcpThread = new Thread(this::receiveTcp, "tcp-events");
        udpThread.setDaemon(true);
        tcpThread.setDaemon(true);
        udpThread.start();
        tcpThread.start();
        log("event stand-in listening on 127.0.0.1:" + tcp.getLocalPort() + " (UDP and TCP)");
        return tcp.getLocalPort();
    }

    private void receiveUdp() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                log("UDP " + describe(Arrays.copyOf(packet.getData(), packet.getLength())));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void receiveTcp() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept(); DataInputStream in = new DataInputStream(socket.getInputStream())) {
                in.readShort();
                int length = in.readInt();
                byte[] content = new byte[length];
                in.readFully(content);
                log("TCP " + describe(content));
            } catch (IOException e) {
                if (tcp.isClosed()) {
                    return;
                }
            }
        }
    }

    /** "event 0x0500 v1 [values]" */
    public static String describe(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int version = buffer.get();
        int type = buffer.getShort() & 0xffff;
        StringBuilder text = new StringBuilder();
        for (Object value : values(buffer)) {
            text.append(value instanceof Character ? "char " + (int) (Character) value : value).append(" | ");
        }
        return String.format("event 0x%04x v%d [%s]", type, version, text);
    }

    /** The values after the header, in order, as Java objects. */
    public static List<Object> values(ByteBuffer buffer) {
        List<Object> values = new ArrayList<>();
        while (buffer.remaining() >= 2) {
            int desc = buffer.getShort() & 0xffff;
            int kind = desc >> 12;
            int size = desc & 0xfff;
            switch (kind) {
                case 0x1:
                    values.add((char) buffer.get());
                    break;
                case 0x2:
                    values.add(buffer.getShort());
                    break;
                case 0x4:
                    values.add(buffer.getInt());
                    break;
                case 0x8:
                    values.add(buffer.getLong());
                    break;
                default:
                    byte[] text = new byte[Math.min(size, buffer.remaining())];
                    buffer.get(text);
                    values.add(new String(text, 0, Math.max(0, text.length - 1), StandardCharsets.UTF_8));
                    break;
            }
        }
        return values;
    }

    private void log(String line) {
        out.println("[events] " + line);
        out.flush();
    }
}
