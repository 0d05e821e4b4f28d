/*
 * Imitates a network printer on loopback: one daemon thread replies to an exact match of QUERY on
 * the UDP discovery socket with description(), and another accepts TCP clients one at a time and
 * prints each chunk of their bytes as hex. close() shuts both sockets, which makes both loops end.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a network printer (a device, not rebuilt here), on 127.0.0.1 only. It answers the
 * Wi-Fi search's query on the discovery port with its KEY:VALUE;... description, and takes print
 * data on its TCP port, printing what arrives as hex.
 * <p>
 * java -cp target/classes standin.NetworkPrinter [discoveryPort] [printPort]
 */
public class NetworkPrinter implements AutoCloseable {

    public static final byte[] QUERY = {0x42, 0x5B, 0x5D, 0x47};

    public final DatagramSocket discovery;
    public final ServerSocket server;

    public NetworkPrinter(int discoveryPort, int printPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        discovery = new DatagramSocket(discoveryPort, loopback);
        server = new ServerSocket(printPort, 5, loopback);
    }

    public String description() {
        // Every value is fixed except PRNPORT, which follows the bound print socket.
        return "ID:1;DEVICENAME:Network Printer;VER:1.0;MFC:Stand-in;SN:0001;MAC:02 00 00 00 00 01;"
                + "DHCP:Disable;DTIMEOUT:30;IP:127.0.0.1;SUBNETWORK:255.0.0.0;GATEWAY:127.0.0.1;PRNPORT:"
                + server.getLocalPort() + ";";
    }

    public NetworkPrinter start() {
        Thread answer = new Thread(() -> {
            byte[] buffer = new byte[64];
            while (!discovery.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    discovery.receive(packet);
                    if (Arrays.equals(QUERY, Arrays.copyOf(packet.getData(), packet.getLength()))) {
                        byte[] reply = description().getBytes(StandardCharsets.US_ASCII);
                        discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "printer-discovery");
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        print(Arrays.copyOf(buffer, count));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "printer-server");
        answer.setDaemon(true);
        accept.setDaemon(true);
        answer.start();
        accept.start();
        return this;
    }

    public void print(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X ", b & 0xFF));
        }
        System.out.println("printed: " + hex.toString().trim());
    }

    @Override
    public void close() throws IOException {
        discovery.close();
        server.close();
    }

    public static void main(String[] args) throws Exception {
        int discoveryPort = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        int printPort = args.length > 1 ? Integer.parseInt(args[1]) : 9100;
        NetworkPrinter printer = new NetworkPrinter(discoveryPort, printPort).start();
        System.out.println("network printer on 127.0.0.1: discovery " + discoveryPort + ", print " + printPort);
        Thread.currentThread().join();
    }
}
