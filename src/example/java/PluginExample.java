/*
 * Runs the plug-in end to end inside Robolectric. The provider and launcher activity start, the
 * plug-in is attached to a BinaryMessenger, a shadow adapter gets one bonded device, and a fixed
 * sequence of method calls and event subscriptions goes through that messenger. call and listen
 * print each request with its reply or event, and listen counts connected-device events so run can
 * wait for the background connect. received drains the bytes the shadow socket has collected after
 * each print call.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.printer.BluetoothConnection;
import app.printer.PrinterManager;

import com.fenrivio.clothes.MainActivity;
import com.prideza.sdk2.PrinterContentProvider;
import com.velsara.bluetooth_print_plugin.BluetoothPrintPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the app's start and the plug-in's conversation with one Bluetooth printer. It does
 * the Flutter engine's part (attach the plug-in, pass calls and events) and the Dart side's part
 * (call each method), under Robolectric, and prints each reply, each event and the bytes that
 * reached the printer. Run: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps for the receipt's image
public class PluginExample {
    /**
     * Method channel name given to invokeMethod for every request.
     */
    static final String CHANNEL = "bluetooth_print_plugin";
    static final String PRINTER = "00:11:22:33:44:55";
    /**
     * Sent as jsonStr to printLabel twice, once before the connect and once after it; its one
     * command group holds two list items.
     */
    static final String LABEL = "{\"width\": 40, \"height\": 30, \"gap\": 2, \"commands\": [{\"count\": 1, \"list\": ["
            + "{\"type\": 1, \"coordinate\": {\"abscissa\": 10, \"ordinate\": 10}, \"content\": \"T-shirt\", \"x2\": true},"
            + "{\"type\": 2, \"coordinate\": {\"abscissa\": 10, \"ordinate\": 60}, \"content\": \"6901234\", \"barcodeHeight\": 50}]}]}";
    /** An 8x8 grey PNG with a 4-dot checker pattern. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAAAAADhZOFXAAAAFElEQVR42mNgAIL/QMCAh0FIHggAfAQf4aXKEfMAAAAASUVORK5CYII=";
    /**
     * Sent to printReceipt; of its five data items, the last carries PNG inline as its content.
     */
    static final String RECEIPT = "{\"config\": {}, \"data\": ["
            + "{\"type\": \"text\", \"content\": \"Receipt\", \"bold\": 1, \"ratios\": 2, \"underline\": 1, \"linefeed\": 1},"
            + "{\"type\": \"linefeed\"},"
            + "{\"type\": \"barcode\", \"content\": \"6901234\", \"align\": 1, \"height\": 60, \"lineWidth\": 2, \"textPosition\": 1},"
            + "{\"type\": \"qrcode\", \"content\": \"https://example.com\", \"pointWidth\": 6},"
            + "{\"type\": \"image\", \"content\": \"" + PNG + "\", \"width\": 16}]}";

    /**
     * The plug-in is attached with this messenger, and call, listen and the closing cancels use it
     * too, so requests and subscriptions reach the plug-in's handlers.
     */
    final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Raised by the connected-device sink; the wait loop in run ends once it is non-zero.
     */
    int connectedEvents = 0;

    @Test
    public void run() throws Exception {
        // The system: the SDK's provider, then the launcher activity.
        Robolectric.setupContentProvider(PrinterContentProvider.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("== MainActivity started");

        // The engine attaches the plug-in.
        new BluetoothPrintPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));

        // One bonded Bluetooth printer.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // PrinterFinder.searchBluetooth reports nothing and completes at once when the adapter is
        // off, and otherwise reports bonded devices first. With the adapter enabled and the device
        // bonded, a Bluetooth search reports it without waiting for discovery.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("Label printer");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        System.out.println("== bonded " + PRINTER);

        // The Dart side.
        call("getPlatformVersion", null);
        call("startDetectBluetoothDevice", null);
        listen(BluetoothPrintPlugin.deviceChannelName);
        call("startDetectConnectedBluetoothDevice", null);
        listen(BluetoothPrintPlugin.deviceConnectedChannelName);
        call("printLabel", Map.of("jsonStr", LABEL)); // no printer yet: error 001
        call("connect", Map.of("address", "66:77:88:99:AA:BB")); // not found by the search: error
        call("connect", Map.of("address", PRINTER));
        // The link opens on a background thread; its event comes on the main looper.
        for (int i = 0; i < 500 && connectedEvents == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The printer's side: what arrives on its RFCOMM socket.
        InputStream printerIn = shadowOf(((BluetoothConnection) PrinterManager.getConnectedDevices().get(0).connection).socket)
                .getOutputStreamSink();
        call("getConnectBluetoothDevice", null);
        call("printReceipt", Map.of("jsonStr", RECEIPT));
        // Each drain prints what has reached the sink since the previous one.
        received(printerIn);
        call("printLabel", Map.of("jsonStr", LABEL));
        received(printerIn);
        call("testPrint", null);
        received(printerIn);
        call("sendCommand", new byte[] {0x1b, 0x40, 0x0a});
        received(printerIn);
        call("cancelConnect", null);
        // Runs main-looper tasks that cancelConnect may have posted, so their output prints before
        // the event channels are cancelled.
        ShadowLooper.idleMainLooper();
        messenger.cancel(BluetoothPrintPlugin.deviceChannelName, null);
        messenger.cancel(BluetoothPrintPlugin.deviceConnectedChannelName, null);
        System.out.println("== done");
    }

    /**
     * A byte[] argument is printed as hex and anything else as its toString; the anonymous Result
     * prints whichever outcome the handler reports.
     */
    void call(String method, Object arguments) {
        System.out.println("-> " + method + (arguments instanceof byte[] ? " " + hex((byte[]) arguments)
                : arguments == null ? "" : " " + arguments));
        messenger.invokeMethod(CHANNEL, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println("<- " + result);
            }
            public void error(String code, String message, Object details) {
                System.out.println("<- error " + code + " \"" + message + "\"");
            }
            public void notImplemented() {
                System.out.println("<- not implemented");
            }
        });
    }

    void listen(final String channel) {
        System.out.println("-> listen " + channel);
        messenger.listen(channel, null, new EventChannel.EventSink() {
            public void success(Object event) {
                System.out.println("<~ " + channel + ": " + event);
                // Only success events on the connected-device channel count; the others are just
                // printed.
                if (channel.equals(BluetoothPrintPlugin.deviceConnectedChannelName)) {
                    connectedEvents++;
                }
            }
            public void error(String code, String message, Object details) {
                System.out.println("<~ " + channel + ": error " + code + " " + message);
            }
            public void endOfStream() {
                System.out.println("<~ " + channel + ": end");
            }
        });
    }

    static void received(InputStream printerIn) throws Exception {
        // Reads exactly what available reports, without blocking for more; when nothing is
        // available it prints an empty list.
        System.out.println("printer got " + hex(printerIn.readNBytes(printerIn.available())));
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X ", b));
        }
        // Each byte gets a trailing space, which trim removes from the last one: {0x1b, 0x40,
        // 0x0a} gives 1B 40 0A.
        return text.toString().trim();
    }
}
