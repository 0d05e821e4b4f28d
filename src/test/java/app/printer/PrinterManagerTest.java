/*
 * Runs PrinterManager through connect, write and disconnect over each transport under Robolectric:
 * a Bluetooth socket shadow, a shadowed USB host device, the USB accessory file, a loopback TCP
 * server and a plain file as serial port. One static listener appends "connected", "fail" or
 * "disconnect" to heard and remembers the last connected manager; await requires exactly one
 * expected event. setUp and tearDown clear the static connectedPrinters list and the listeners,
 * which PrinterManager keeps across tests. A Fake connection drives the reconnect logic directly
 * to check retry counts, states and events.
 */
package app.printer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.hardware.usb.*;
import android.os.Parcelable;

import com.prideza.sdk2.PrinterContentProvider;

import info.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    /**
     * The three bytes each round trip writes and reads back from the device side.
     */
    static final byte[] B = {27, 64, 10};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final List<String> heard = new ArrayList<>();
    PrinterManager last;
    UsbManager usb;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PrinterContentProvider.class);
        usb = (UsbManager) PrinterContentProvider.context.getSystemService(android.content.Context.USB_SERVICE);
        // Static state from an earlier test would otherwise leak into this one's connected list
        // and events.
        PrinterManager.connectedPrinters.clear();
        PrinterManager.clearListeners();
        PrinterManager.addListener(new PrinterListener() {
            public void onPrinterConnectFail(PrinterManager m) {
                heard.add("fail");
            }

            public void onPrinterConnected(PrinterManager m) {
                heard.add("connected");
                last = m;
            }

            public void onPrinterDisconnect(PrinterManager m) {
                heard.add("disconnect");
            }
        });
    }

    @After
    public void tearDown() {
        PrinterManager.clearListeners();
        PrinterManager.connectedPrinters.clear();
    }

    void await(String event) throws InterruptedException {
        // Polls up to 500 times 10 ms, about five seconds, until any event arrives, idling the
        // main looper so posted callbacks run; exactly the one expected event must then be there.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(event), heard);
        heard.clear();
    }

    PrinterManager up(PrinterInfo info) throws Exception {
        PrinterManager.connect(info);
        await("connected");
        // The new manager must be the only entry in the connected list.
        assertEquals(List.of(last), PrinterManager.getConnectedDevices());
        return last;
    }

    /** Writes, checks the link stays up by itself (no drop at end of input), then disconnects. */
    void roundTrip(PrinterManager m, Callable<byte[]> device) throws Exception {
        m.write(B);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty() && m.isConnected());
        // device reads exactly three bytes from the far side, which must equal B.
        assertArrayEquals(B, device.call());
        m.disconnect();
        await("disconnect");
        assertTrue(PrinterManager.getConnectedDevices().isEmpty());
    }

    UsbDevice printer() {
        // Interface class 7 with one bulk endpoint at address 0x01, whose clear direction bit
        // makes it OUT, so UsbConnection picks it.
        UsbInterface itf = new UsbInterface(0, 0, "p", 7, 1, 2);
        itf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration cfg = new UsbConfiguration(1, "c", 0, 50);
        cfg.setInterfaces(new Parcelable[]{itf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 7, 1, 2, "m", "P", "1.0",
                new UsbConfiguration[]{cfg}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    NetworkPrinterInfo net(int port) {
        NetworkPrinterInfo n = new NetworkPrinterInfo();
        n.setIp("127.0.0.1");
        n.setPort(port);
        return n;
    }

    @Test
    public void bluetooth() throws Exception {
        PrinterManager m = up(new BluetoothPrinterInfo(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        BluetoothConnection c = (BluetoothConnection) m.connection;
        // Written bytes arrive at the shadow socket's output sink.
        roundTrip(m, () -> shadowOf(c.socket).getOutputStreamSink().readNBytes(3));
    }

    @Test
    public void usbDevice() throws Exception {
        UsbDevice d = printer();
        shadowOf(usb).addOrUpdateUsbDevice(d, true);
        PrinterManager m = up(new UsbPrinterInfo(d));
        UsbConnection c = (UsbConnection) m.connection;
        // The shadow device connection records bulk transfers in its outgoing data stream.
        roundTrip(m, () -> shadowOf(c.deviceConnection).getOutgoingDataStream().readNBytes(3));
    }

    @Test
    public void usbAccessory() throws Exception {
        PrinterManager m = up(new UsbDeviceInfo(new UsbAccessory("a", "b", "c", "1", "u", "s")));
        // Robolectric's openAccessory opens this file.
        File f = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file").toFile();
        roundTrip(m, () -> Files.readAllBytes(f.toPath()));
    }

    @Test
    public void network() throws Exception {
        // Port 0 picks a free loopback port, and the backlog of 1 is enough for the one peer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PrinterManager m = up(net(server.getLocalPort()));
            try (Socket peer = server.accept()) {
                roundTrip(m, () -> peer.getInputStream().readNBytes(3));
            }
        }
    }

    @Test
    public void serialPort() throws Exception {
        File f = tmp.newFile();
        roundTrip(up(new SerialPortPrinterInfo(f.getPath(), 9600)), () -> Files.readAllBytes(f.toPath()));
    }

    @Test
    public void failedConnectsAreHeard() throws Exception {
        // Binding and closing at once leaves a port with no listener, so the network connect must
        // fail.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        PrinterManager.connect(net(closed.getLocalPort()));
        await("fail");
        // The path names a file never created in the temporary folder, so the serial connect must
        // fail.
        PrinterManager.connect(new SerialPortPrinterInfo(new File(tmp.getRoot(), "none").getPath(), 9600));
        await("fail");
        UsbDevice d = printer();
        // The device is added without permission, so UsbConnection fails at its permission check.
        shadowOf(usb).addOrUpdateUsbDevice(d, false);
        PrinterManager.connect(new UsbPrinterInfo(d));
        await("fail");
        assertTrue(PrinterManager.getConnectedDevices().isEmpty());
    }

    /** Records the manager's state at each connect; succeeds while up. */
    static class Fake extends PrinterConnection {
        final PrinterManager m;
        String log = "";
        boolean up = true;

        Fake(PrinterManager m) {
            // No Context is needed; notifications go to the manager's own stateListener.
            super(null, m.stateListener);
            this.m = m;
        }

        @Override
        public void connect() {
            // Each connect attempt appends the manager's state, so the log reads 1 for a first
            // connect and 2 for a reconnect.
            log += m.state;
            if (up) notifyConnected(); else notifyConnectFailed();
        }
    }

    @Test
    public void dropsReconnectUntilMaxRetriesFail() throws Exception {
        PrinterManager m = new PrinterManager();
        m.device = new PrinterInfo();
        m.autoReconnect = true;
        Fake c = new Fake(m);
        m.connectWith(c);
        await("connected");
        // A drop reconnects in state 2; success restores 3 silently and keeps the list entry.
        c.disconnect();
        ShadowLooper.idleMainLooper();
        // One first connect, then one reconnect.
        assertEquals("12", c.log);
        assertEquals(3, m.state);
        assertTrue(heard.isEmpty());
        assertEquals(List.of(m), PrinterManager.getConnectedDevices());
        // The next drop gets maxRetries fresh attempts, then is final.
        c.up = false;
        c.disconnect();
        // Three failed 2s follow the earlier "12", so this expects maxRetries of three, all run
        // before disconnect returns since no looper idling comes between.
        assertEquals("12222", c.log);
        await("disconnect");
        // After the last failed retry the state is back to 0 and the manager leaves the list.
        assertEquals(0, m.state);
        assertTrue(PrinterManager.getConnectedDevices().isEmpty());
        // A manual disconnect is final and heard.
        c.up = true;
        m.connectWith(c);
        await("connected");
        m.disconnect();
        await("disconnect");
        // The manual disconnect starts no retry: the log gains only the 1 of the fresh connect.
        assertEquals("122221", c.log);
        assertTrue(PrinterManager.getConnectedDevices().isEmpty());
    }
}
