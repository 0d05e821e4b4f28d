/*
 * Drives PrinterFinder under Robolectric against shadowed Bluetooth and USB services, a temporary
 * serial-port folder and a local NetworkPrinter answering discovery. The listener appends each
 * find as a kind letter plus address, and "done" on completion, to got, so each test compares one
 * ordered list. setUp points the finder's static settings at these before any search. Broadcasts
 * plus main-looper idling deliver results that are posted to the UI thread. The last test checks
 * how DeviceInfoParser reads network device replies.
 */
package app.printer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.*;
import android.os.Looper;

import com.prideza.sdk2.PrinterContentProvider;

import java.io.File;
import java.util.*;

import info.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.NetworkPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterFinderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Ordered record of every listener call, which each assertion compares whole.
     */
    final List<String> got = new ArrayList<>();
    final PrinterFinder finder = new PrinterFinder();
    final PrinterFinder.PrinterSearchListener listener = new PrinterFinder.PrinterSearchListener() {
        public void onSearchNetworkPrinter(NetworkPrinterInfo p) { add("n", p); }
        public void onSearchUsbPrinter(UsbPrinterInfo p) { add("u", p); }
        public void onSearchUsbPrinter(UsbDeviceInfo p) { add("a", p); }
        public void onSearchSerialPortPrinter(SerialPortPrinterInfo p) { add("s", p); }
        public void onSearchBluetoothPrinter(BluetoothPrinterInfo p) { add("b", p); }
        public void onSearchCompleted() { got.add("done"); }
    };
    NetworkPrinter printer;
    /**
     * Robolectric shadows this adapter, so the tests can switch it on and off and give it bonded
     * devices.
     */
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    UsbManager usb;

    /**
     * Kind letters: n network, u USB host device, a USB accessory, s serial port, b Bluetooth.
     */
    void add(String kind, PrinterInfo p) { got.add(kind + p.getAddress()); }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PrinterContentProvider.class);
        usb = (UsbManager) PrinterContentProvider.context.getSystemService(android.content.Context.USB_SERVICE);
        PrinterFinder.serialPortFolder = tmp.getRoot().getPath();
        // Shortens the network search's listening time to 500 ms, and the discovery port is the
        // local printer's, so the Wi-Fi search reaches it.
        PrinterFinder.listenWindow = 500;
        printer = new NetworkPrinter(0, 0).start();
        PrinterFinder.discoveryPort = printer.discovery.getLocalPort();
        shadowOf(adapter).setEnabled(true);
        // One bonded device at 00:11:22:33:44:55, which a Bluetooth search reports before any
        // discovery broadcast.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
    }

    @After
    public void tearDown() throws Exception {
        // The search is stopped first so that no late callback reaches the listener after the
        // printer closes.
        finder.stopSearch();
        printer.close();
    }

    /**
     * Builds a USB device with one configuration holding one interface of class cls, so the USB
     * search can be tested on interface class alone.
     */
    static UsbDevice device(String name, int cls) {
        UsbInterface i = new UsbInterface(0, 0, "i", cls, 0, 0);
        UsbConfiguration c = new UsbConfiguration(1, "c", 0, 0);
        c.setInterfaces(new UsbInterface[]{i});
        return new UsbDevice.Builder(name, 1, 2, 0, 0, 0, "m", null, "1", new UsbConfiguration[]{c},
                "sn", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    void finished() {
        // A Bluetooth search completes on this broadcast.
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    void found(String mac) {
        send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(mac)));
    }

    static void send(Intent intent) {
        PrinterContentProvider.context.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it delivers the intent before the call
        // returns.
        ShadowLooper.idleMainLooper();
    }

    void awaitDone() throws InterruptedException {
        // Polls up to 100 times 50 ms, about five seconds, for the completion, idling the looper
        // each time so posted callbacks run.
        for (int i = 0; i < 100 && !got.contains("done"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void searchReportsEachKindOnceThenCompletesOnce() throws Exception {
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_PRINTER), true);
        shadowOf(usb).setAttachedUsbAccessory(new UsbAccessory("Acme", "P1", "d", "1", "u", "s"));
        String serial = tmp.newFile("ttyUSB0").getPath();
        finder.search(listener);
        finished();
        awaitDone();
        // The extra wait gives a duplicate or second completion time to arrive, so the assertion
        // proves there is exactly one of each.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // Expected order: accessory, USB host device, serial file, bonded Bluetooth device,
        // network printer, then a single completion after all kinds.
        assertEquals(Arrays.asList("aAcme", "u/dev/bus/usb/001/002", "s" + serial, "b00:11:22:33:44:55",
                "n127.0.0.1:" + printer.server.getLocalPort(), "done"), got);
    }

    @Test
    public void bluetoothAddsNewDiscoveriesOnceAndCompletesAtOnceWhenOff() throws Exception {
        finder.startSearch(ConnectionType.BLUETOOTH, listener);
        // The bonded address and a repeated new address must each be reported once.
        for (String mac : new String[]{"00:11:22:33:44:55", "AA:BB:CC:DD:EE:FF", "AA:BB:CC:DD:EE:FF"}) {
            found(mac);
        }
        finished();
        assertEquals(Arrays.asList("b00:11:22:33:44:55", "bAA:BB:CC:DD:EE:FF", "done"), got);
        got.clear();
        shadowOf(adapter).setEnabled(false);
        // With the adapter off, the search completes at once with no devices.
        finder.startSearch(ConnectionType.BLUETOOTH, listener);
        assertEquals(Arrays.asList("done"), got);
    }

    @Test
    public void usbAndSerialSearchesKeepOnlyPrinters() throws Exception {
        // A mass-storage device is not reported, so this USB search yields only its completion.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_MASS_STORAGE), true);
        finder.startSearch(ConnectionType.USB_DEVICE, listener);
        // Of these six files only ttyACM0 and ttyS1 are reported, in that order.
        for (String name : new String[]{"ttyACM0", "ttyS1", "tty", "ttyUSB", "ttyS1.lock", "notes"}) {
            tmp.newFile(name);
        }
        finder.startSearch(ConnectionType.SERIAL_PORT, listener);
        String dir = tmp.getRoot().getPath() + File.separator;
        assertEquals(Arrays.asList("done", "s" + dir + "ttyACM0", "s" + dir + "ttyS1", "done"), got);
    }

    @Test
    public void nothingArrivesAfterStopSearch() throws Exception {
        finder.startSearch(ConnectionType.BLUETOOTH, listener);
        ShadowLooper.idleMainLooper();
        finder.startSearch(ConnectionType.WIFI, listener);
        // stop while the network printer's answer waits on the main looper
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // Stopping here must drop the queued network answer and the later discovery and finish,
        // leaving only the bonded device found before the stop.
        finder.stopSearch();
        found("AA:BB:CC:DD:EE:FF");
        finished();
        // Waits past the network listening time so a late answer would already have arrived if
        // stop had not cut it off.
        Thread.sleep(PrinterFinder.listenWindow + 300);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("b00:11:22:33:44:55"), got);
    }

    @Test
    public void parseNetworkDeviceRules() {
        // The spaced MAC groups become dash-separated pairs, "Enable" reads as DHCP on, and
        // PRNPORT sets the port.
        NetworkPrinterInfo info = parse("MAC:0011 2233 4455;DHCP:Enable;IP:10.0.0.9;PRNPORT:9101");
        assertEquals("00-11-22-33-44-55", info.mac);
        assertTrue(info.dhcp);
        assertEquals("10.0.0.9:9101", info.getAddress());
        // Lowercase "enable" reads as off, so the match is case-sensitive; without PRNPORT the
        // port stays 9100.
        info = parse("MAC:001122334455;DHCP:enable;IP:10.0.0.9");
        assertFalse(info.dhcp);
        assertEquals(9100, info.getPort());
        // Null is expected with no MAC, with a MAC of only eight hex digits, and with no IP plus a
        // non-numeric port.
        assertNull(parse("IP:10.0.0.9;PRNPORT:9100"));
        assertNull(parse("MAC:0011 2233;IP:10.0.0.9"));
        assertNull(parse("MAC:001122334455;PRNPORT:x"));
    }

    static NetworkPrinterInfo parse(String s) {
        return DeviceInfoParser.parseNetworkDevice(s.getBytes());
    }
}
