/*
 * Exercises BluetoothPrintPlugin over its method and event channels through the stub
 * BinaryMessenger, which passes objects without a codec and answers on the calling thread.
 * Bluetooth is a Robolectric shadow adapter with one bonded printer P at A. The tests cover device
 * detection events, connecting and cancelling with status events, and printing, reading the bytes
 * that reach the shadow socket. PrinterManager's static lists are cleared before and after every
 * test.
 */
package com.velsara.bluetooth_print_plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import app.printer.BluetoothConnection;
import app.printer.PrinterManager;

import com.prideza.sdk2.PrinterContentProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintPluginTest {
    /**
     * STATUS is JSON without its closing brace, so STATUS + "1}" gives
     * {"address":"00:11:22:33:44:55","name":"P","status":1}.
     */
    static final String A = "00:11:22:33:44:55", JSON = "{\"address\":\"" + A + "\",\"name\":\"P\"}",
            STATUS = JSON.replace("}", ",\"status\":");
    final BinaryMessenger messenger = new BinaryMessenger();
    final BluetoothPrintPlugin plugin = new BluetoothPrintPlugin();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @After
    public void reset() {
        PrinterManager.listeners.clear();
        PrinterManager.connectedPrinters.clear();
    }

    @Before
    public void attach() {
        // Clearing here too keeps leftovers from any earlier test class out of this one.
        reset();
        Robolectric.setupContentProvider(PrinterContentProvider.class);
        shadowOf(adapter).setEnabled(true);
        // This bonded device is the one that detection reports first and that connect finds by
        // address.
        shadowOf(adapter).setBondedDevices(Set.of(device(A, "P")));
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
    }

    BluetoothDevice device(String address, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** The reply: the value, "E code message" or "NI"; "none" if it never came. */
    Object call(String method, Object args) {
        // The array lets the anonymous Result store the reply. It is read as soon as invokeMethod
        // returns, so a reply sent later leaves "none".
        Object[] r = {"none"};
        messenger.invokeMethod("bluetooth_print_plugin", method, args, new MethodChannel.Result() {
            public void success(Object o) { r[0] = o; }
            public void error(String c, String m, Object d) { r[0] = "E " + c + " " + m; }
            public void notImplemented() { r[0] = "NI"; }
        });
        return r[0];
    }

    List<Object> listen(String method, String channel) {
        List<Object> events = new ArrayList<>();
        // The start method must reply null before the event channel is subscribed. Error events
        // are kept by their code only.
        assertNull(call(method, null));
        messenger.listen(channel, null, new EventChannel.EventSink() {
            public void success(Object e) { events.add(e); }
            public void error(String c, String m, Object d) { events.add(c); }
            public void endOfStream() { }
        });
        return events;
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 times at 10 ms, idling the main looper each pass so posted callbacks and
        // broadcasts are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    PrinterManager connect() throws Exception {
        listen("startDetectBluetoothDevice", BluetoothPrintPlugin.deviceChannelName);
        assertEquals(JSON, call("connect", Map.of("address", A)));
        // connect replies with the device's JSON at once, but the link is made in the background,
        // so this waits for connectedPrinters.
        await(() -> !PrinterManager.connectedPrinters.isEmpty());
        return PrinterManager.connectedPrinters.get(0);
    }

    /** The bytes that reached the printer since the last look. */
    static String sent(PrinterManager m) throws Exception {
        // Reading all available bytes from the shadow socket's output sink consumes them, so each
        // call returns only what was written since the previous one.
        InputStream in = shadowOf(((BluetoothConnection) m.connection).socket).getOutputStreamSink();
        return new String(in.readNBytes(in.available()), "GBK");
    }

    @Test
    public void platformVersionOtherMethodsAndDetach() {
        assertEquals("Android 15", call("getPlatformVersion", null));
        assertEquals("NI", call("noSuchMethod", null));
        plugin.onDetachedFromEngine(null);
        // After detaching, the channel has no handler, so the stub messenger answers
        // notImplemented.
        assertEquals("NI", call("getPlatformVersion", null));
    }

    @Test
    public void detectReportsEachNewPrinterUntilCancelled() {
        List<Object> events = listen("startDetectBluetoothDevice", BluetoothPrintPlugin.deviceChannelName);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "Q"));
        PrinterContentProvider.context.sendBroadcast(found);
        ShadowLooper.idleMainLooper();
        // The bonded printer is reported when listening starts, and the broadcast found device
        // comes after it.
        assertEquals(List.of(JSON, "{\"address\":\"66:77:88:99:AA:BB\",\"name\":\"Q\"}"), events);
        assertTrue(adapter.isDiscovering());
        messenger.cancel(BluetoothPrintPlugin.deviceChannelName, null);
        // Cancelling the channel stops discovery, and a later ACTION_FOUND adds no event.
        assertFalse(adapter.isDiscovering());
        PrinterContentProvider.context.sendBroadcast(found);
        ShadowLooper.idleMainLooper();
        assertEquals(2, events.size());
    }

    @Test
    public void connectDropsTheOldLinkAndRejectsUnknownAddresses() throws Exception {
        List<Object> events = listen("startDetectConnectedBluetoothDevice", BluetoothPrintPlugin.deviceConnectedChannelName);
        PrinterManager first = connect();
        await(() -> events.size() == 1);
        assertEquals(JSON, call("connect", Map.of("address", A)));
        assertFalse(first.isConnected());
        // The shadow's one socket stays closed, so the new link fails.
        await(() -> events.size() == 3);
        // Status 1 comes when the first link is made, 3 when connecting again drops it, and 2 when
        // the new link fails.
        assertEquals(List.of(STATUS + "1}", STATUS + "3}", STATUS + "2}"), events);
        assertEquals("E error 没有找到对应的打印机", call("connect", Map.of("address", "00:00:00:00:00:01")));
    }

    @Test
    public void connectedEventsListAndCancelConnect() throws Exception {
        List<Object> events = listen("startDetectConnectedBluetoothDevice", BluetoothPrintPlugin.deviceConnectedChannelName);
        PrinterManager m = connect();
        await(() -> events.size() == 1);
        assertEquals("[" + JSON + "]", call("getConnectBluetoothDevice", null));
        assertNull(call("cancelConnect", null));
        assertFalse(m.isConnected());
        assertEquals("[]", call("getConnectBluetoothDevice", null));
        await(() -> events.size() == 2);
        // cancelConnect disconnects and empties the list, and the listener sees status 3.
        assertEquals(List.of(STATUS + "1}", STATUS + "3}"), events);
        messenger.cancel(BluetoothPrintPlugin.deviceConnectedChannelName, null);
        // Cancelling the connected-device channel removes the plugin's listener from
        // PrinterManager.
        assertTrue(PrinterManager.listeners.isEmpty());
    }

    @Test
    public void printsNeedAPrinterAndReachIt() throws Exception {
        String label = "{\"width\":40,\"height\":30,\"gap\":2,\"commands\":[{\"count\":1,\"list\":"
                + "[{\"type\":1,\"coordinate\":{\"abscissa\":10,\"ordinate\":10},\"content\":\"T-shirt\",\"x2\":true}]}]}";
        String receipt = "{\"config\":{},\"data\":[{\"type\":\"text\",\"content\":\"Receipt\"}]}";
        // With no printer connected, all three print calls fail with code 001, and only testPrint
        // carries a message.
        assertEquals("E 001 没有找到连接的打印机", call("testPrint", null));
        assertEquals("E 001 ", call("printLabel", Map.of("jsonStr", label)));
        assertEquals("E 001 ", call("printReceipt", Map.of("jsonStr", receipt)));
        PrinterManager m = connect();
        assertNull(call("testPrint", null));
        // testPrint sends a fixed label whose text is "This is text".
        assertTrue(sent(m).matches("(?s)SIZE 40 mm.*\"This is text\".*PRINT 1\r\n"));
        assertNull(call("printLabel", Map.of("jsonStr", label)));
        assertTrue(sent(m).matches("(?s)GAP 2 mm.*\"T-shirt\".*PRINT 1\r\n"));
        assertNull(call("printReceipt", Map.of("jsonStr", receipt)));
        // The receipt starts with ESC @.
        assertTrue(sent(m).matches("(?s)\u001b@.*Receipt.*"));
    }

    @Test
    public void rawCommandAndModeSwitchesAnswerAfterWriting() throws Exception {
        PrinterManager m = connect();
        assertNull(call("sendCommand", new byte[] {'A', 'B'}));
        assertNull(call("chitenChangeToReceiptMode", null));
        assertNull(call("chitenChangeToLabelMode", null));
        // Only AB reaches the socket, so the two mode switches write nothing on this connection.
        assertEquals("AB", sent(m));
    }
}
