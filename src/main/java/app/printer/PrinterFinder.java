/*
 * Each connection type has its own path in startSearch. USB devices, USB accessories and serial
 * files are scanned synchronously; Bluetooth reports bonded devices, then registers a receiver and
 * starts discovery; Wi-Fi broadcasts a UDP query from a worker thread and posts parsed answers to
 * the UI thread. generation, bluetoothReceiver and socket are shared with stopSearch, which raises
 * generation so post drops older Wi-Fi callbacks, unregisters the receiver and closes the socket
 * so a blocked receive ends. startSearch reads its Context from PrinterContentProvider.context.
 */
package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.prideza.sdk2.PrinterContentProvider;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import info.BluetoothPrinterInfo;
import info.NetworkPrinterInfo;
import info.SerialPortPrinterInfo;
import info.UsbDeviceInfo;
import info.UsbPrinterInfo;

/**
 * Searches printers of each connection type. Bluetooth and Wi-Fi results arrive on the UI thread;
 * USB and serial port results arrive before startSearch returns. After stopSearch no Wi-Fi callback
 * and no newly discovered Bluetooth printer of an earlier search arrives, but printers that the USB,
 * serial port and bonded-Bluetooth listeners have already posted to the UI thread still arrive.
 */
public class PrinterFinder {

    /** Where the Wi-Fi search sends its query; runs point it at this machine (127.0.0.1). */
    public static String broadcastAddress = System.getProperty("printer.broadcastAddress", "255.255.255.255");
    /**
     * UDP port the query goes to; the system property printer.discoveryPort overrides the default
     * of 3000.
     */
    public static int discoveryPort = Integer.getInteger("printer.discoveryPort", 3000);
    /** How long the Wi-Fi search listens for answers, in milliseconds. */
    public static int listenWindow = 2000;
    /** The folder of the serial device files. */
    public static String serialPortFolder = System.getProperty("printer.serialPortFolder", "/dev");
    /**
     * Baud rate given to every serial port found; the search does not probe the port.
     */
    public static int defaultBaudRate = 115200;
    /**
     * The whole name must match: ttyS0 or ttyUSB12 pass, while ttyS, ttyX1 or ttyUSB0a do not.
     */
    public static final Pattern SERIAL_PORT_NAME = Pattern.compile("tty(S|USB|ACM|AMA|GS|HS|MT|THS)\\d+");

    public interface PrinterSearchListener {
        void onSearchNetworkPrinter(NetworkPrinterInfo printer);

        void onSearchUsbPrinter(UsbPrinterInfo printer);

        void onSearchUsbPrinter(UsbDeviceInfo printer);

        void onSearchSerialPortPrinter(SerialPortPrinterInfo printer);

        void onSearchBluetoothPrinter(BluetoothPrinterInfo printer);

        void onSearchCompleted();
    }

    /**
     * Does nothing on each callback, for listeners that handle only some.
     */
    public static class SearchListenerAdapter implements PrinterSearchListener {
        @Override
        public void onSearchNetworkPrinter(NetworkPrinterInfo printer) {
        }

        @Override
        public void onSearchUsbPrinter(UsbPrinterInfo printer) {
        }

        @Override
        public void onSearchUsbPrinter(UsbDeviceInfo printer) {
        }

        @Override
        public void onSearchSerialPortPrinter(SerialPortPrinterInfo printer) {
        }

        @Override
        public void onSearchBluetoothPrinter(BluetoothPrinterInfo printer) {
        }

        @Override
        public void onSearchCompleted() {
        }
    }

    /** Raised by stopSearch; a callback of an older search is dropped. */
    public volatile int generation = 0;
    /**
     * Receiver of the current Bluetooth search, or null when none is registered; each
     * searchBluetooth replaces it and unregisterBluetooth clears it.
     */
    public BroadcastReceiver bluetoothReceiver;
    /**
     * Socket of the latest Wi-Fi search, kept so stopSearch can close it and end a receive that is
     * waiting.
     */
    public DatagramSocket socket;

    /**
     * Searches all five kinds; the listener hears onSearchCompleted once all have finished.
     */
    public void search(PrinterSearchListener listener) {
        new SearchRunner(this, listener).run();
    }

    public void startSearch(ConnectionType type, PrinterSearchListener listener) {
        Context context = PrinterContentProvider.context;
        switch (type) {
            case BLUETOOTH:
                searchBluetooth(context, listener);
                break;
            case USB_DEVICE:
                // Only devices with at least one printer-class interface are reported.
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                for (UsbDevice device : usbManager.getDeviceList().values()) {
                    if (isPrinter(device)) {
                        listener.onSearchUsbPrinter(new UsbPrinterInfo(device));
                    }
                }
                listener.onSearchCompleted();
                break;
            case USB_ACCESSORY:
                // getAccessoryList can return null when nothing is attached, hence the check;
                // every accessory is reported, with no class filter.
                UsbAccessory[] accessories = ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getAccessoryList();
                if (accessories != null) {
                    for (UsbAccessory accessory : accessories) {
                        listener.onSearchUsbPrinter(new UsbDeviceInfo(accessory));
                    }
                }
                listener.onSearchCompleted();
                break;
            case SERIAL_PORT:
                // File.list gives null when the folder is missing or unreadable; that yields no
                // printers but still completes the search.
                String[] names = new File(serialPortFolder).list();
                if (names != null) {
                    // The order is by characters, so ttyS10 comes before ttyS2.
                    Arrays.sort(names);
                    for (String name : names) {
                        if (SERIAL_PORT_NAME.matcher(name).matches()) {
                            // With the default folder this gives paths such as /dev/ttyS1.
                            String path = new File(serialPortFolder, name).getPath();
                            listener.onSearchSerialPortPrinter(new SerialPortPrinterInfo(path, defaultBaudRate));
                        }
                    }
                }
                listener.onSearchCompleted();
                break;
            case WIFI:
                searchNetwork(listener);
                break;
        }
    }

    public static boolean isPrinter(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            // One printer-class interface is enough, so a composite device with other interfaces
            // still counts.
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }

    public final void searchBluetooth(final Context context, final PrinterSearchListener listener) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or Bluetooth off, completion is still reported, with no printers.
        if (adapter == null || !adapter.isEnabled()) {
            listener.onSearchCompleted();
            return;
        }
        // Addresses already reported, shared with the receiver, so a bonded device that discovery
        // also finds is reported once.
        final Set<String> found = new HashSet<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (found.add(device.getAddress())) {
                listener.onSearchBluetoothPrinter(new BluetoothPrinterInfo(device));
            }
        }
        // Drops the receiver of any earlier search before registering a new one, so that earlier
        // search stops reporting.
        unregisterBluetooth(context);
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && found.add(device.getAddress())) {
                        listener.onSearchBluetoothPrinter(new BluetoothPrinterInfo(device));
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    // Unregistered before onSearchCompleted: if a listener starts a new search
                    // from that callback, unregistering afterwards would remove the receiver the
                    // new search just registered.
                    unregisterBluetooth(context);
                    listener.onSearchCompleted();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(bluetoothReceiver, filter);
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    /**
     * synchronized so the null check, the unregister and the clear happen as one step; Android
     * throws when a receiver that is not registered is unregistered.
     */
    public final synchronized void unregisterBluetooth(Context context) {
        if (bluetoothReceiver != null) {
            context.unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    /**
     * Broadcasts DeviceInfoParser's query and reports each printer that answers within the
     * listening window.
     */
    public final void searchNetwork(final PrinterSearchListener listener) {
        // Captured on the calling thread before the worker starts, so a stopSearch made after this
        // call already makes this search's posts stale.
        final int searchGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket datagramSocket = null;
                try {
                    datagramSocket = new DatagramSocket();
                    // Published for stopSearch. Closing it makes the blocked receive throw, the
                    // catch logs that, and the completion posted afterwards is dropped because
                    // generation has moved on.
                    socket = datagramSocket;
                    datagramSocket.setBroadcast(true);
                    byte[] query = new DeviceInfoParser().takeBytes();
                    datagramSocket.send(new DatagramPacket(query, query.length, InetAddress.getByName(broadcastAddress), discoveryPort));
                    // Example: with listenWindow 2000 and an answer arriving after 1500 ms, the
                    // next receive waits at most 500 ms.
                    long end = System.currentTimeMillis() + listenWindow;
                    byte[] buffer = new byte[1024];
                    long left;
                    while ((left = end - System.currentTimeMillis()) > 0) {
                        // left is above zero here, so the timeout is never 0, which DatagramSocket
                        // would treat as waiting without limit.
                        datagramSocket.setSoTimeout((int) left);
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            datagramSocket.receive(packet);
                        } catch (SocketTimeoutException e) {
                            // A timeout means the window has closed, and no more answers are read.
                            break;
                        }
                        // The buffer is reused for each packet, so only the first getLength bytes
                        // belong to this answer; a null parse result is skipped.
                        final NetworkPrinterInfo printer = DeviceInfoParser.parseNetworkDevice(Arrays.copyOf(packet.getData(), packet.getLength()));
                        if (printer != null) {
                            post(searchGeneration, new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSearchNetworkPrinter(printer);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    PrinterLog.error("PrinterFinder", e);
                } finally {
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
                // Posted after a failure as well as after the window closes, unless the generation
                // check drops it.
                post(searchGeneration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSearchCompleted();
                    }
                });
            }
        }, "printer-search").start();
    }

    /**
     * The generation is compared when the callback runs on the UI thread, not when it is posted,
     * so a stopSearch that comes in between still drops it.
     */
    public final void post(final int searchGeneration, final Runnable callback) {
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (searchGeneration == generation) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Cancels discovery, unregisters the receiver and closes the socket.
     */
    public void stopSearch() {
        // Raised first, so Wi-Fi callbacks already queued on the UI thread are dropped when they
        // run.
        generation++;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        // Without a context no receiver can be unregistered, so that step is skipped.
        if (PrinterContentProvider.context != null) {
            unregisterBluetooth(PrinterContentProvider.context);
        }
        // Closing ends the Wi-Fi worker's wait before its window is over; the field is cleared so
        // the next stopSearch closes only a newer search's socket.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
