/*
 * Drives PrinterConnectActivity through Robolectric. setUp points PrinterFinder's network
 * discovery at a local NetworkPrinter, its serial search at a temporary folder holding one ttyS0
 * file, and Bluetooth at a shadow adapter with one bonded device, so a full search finds one
 * printer of each kind. PrinterManager's listeners and connectedPrinters are static and outlive a
 * test, so setUp and tearDown clear them. Each test opens the activity with chosen permissions and
 * waits on the main looper for results that background searches and connections post.
 */
package com.prideza.sdk2.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.printer.*;
import com.prideza.sdk2.PrinterContentProvider;
import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import standin.NetworkPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterConnectActivityTest {
    /**
     * Gives each test a new folder, so only this test's ttyS0 file is seen as a serial port.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Granting all three lets open() start a search without asking for permissions.
     */
    static final String[] ALL = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION"};
    NetworkPrinter printer;
    File serial;

    @Before
    public void setUp() throws Exception {
        // The provider is created first so that PrinterContentProvider.context exists before the
        // activity or PrinterManager needs it.
        Robolectric.setupContentProvider(PrinterContentProvider.class);
        PrinterManager.listeners.clear();
        // The ports were given as 0, so their actual values are read back through getLocalPort
        // below and in net().
        printer = new NetworkPrinter(0, 0).start();
        // These static settings redirect the network search to the loopback address and the
        // standin's discovery port, and the serial scan to the temporary folder.
        PrinterFinder.broadcastAddress = "127.0.0.1";
        PrinterFinder.discoveryPort = printer.discovery.getLocalPort();
        PrinterFinder.listenWindow = 1000;
        PrinterFinder.serialPortFolder = tmp.getRoot().getPath();
        serial = tmp.newFile("ttyS0");
        BluetoothDevice bt = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(bt).setName("BT");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        // One enabled adapter with one bonded device named BT produces the row
        // "BT|00:11:22:33:44:55".
        adapter.setBondedDevices(Collections.singleton(bt));
    }

    @After
    public void tearDown() throws Exception {
        // Loops over a copy of the list so the loop doesn't depend on whether disconnect changes
        // it, then clears the list for the next test.
        for (PrinterManager m : PrinterManager.connectedPrinters.toArray(new PrinterManager[0])) m.disconnect();
        PrinterManager.connectedPrinters.clear();
        PrinterManager.listeners.clear();
        printer.close();
    }

    PrinterConnectActivity open(String... granted) {
        shadowOf(app).grantPermissions(granted);
        // setup() runs create, start and resume, and idling the looper runs the work those posted.
        PrinterConnectActivity a = Robolectric.buildActivity(PrinterConnectActivity.class).setup().get();
        idleMainLooper();
        return a;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each pass so
        // callbacks posted from worker threads run. If done is still false, the assert fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    // Ends the Bluetooth discovery; the Wi-Fi search ends with its listen window.
    void complete() throws InterruptedException {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The searchCompleted toast shows only when both the Bluetooth and the Wi-Fi parts have
        // ended.
        await(() -> s(StringIds.searchCompleted).equals(getTextOfLatestToast()));
    }

    String s(int id) {
        return app.getString(id);
    }

    String net() {
        return "Network Printer|127.0.0.1:" + printer.server.getLocalPort();
    }

    static String status(PrinterConnectActivity a) {
        return a.statusText.getText().toString();
    }

    // The list's rows as "name|address".
    static List<String> rows(PrinterConnectActivity a) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, whose text1 holds the name
            // and text2 the address.
            View v = a.adapter.getView(i, null, a.listView);
            rows.add(((TextView) v.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) v.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    @Test
    public void s1_searchesAllKindsAndCompletes() throws Exception {
        PrinterConnectActivity a = open(ALL);
        assertEquals(s(StringIds.searching), status(a));
        complete();
        assertEquals(s(StringIds.searchStopped), status(a));
        assertEquals(View.GONE, a.progressBar.getVisibility());
        // Compared as sets because the three searches can finish in any order.
        assertEquals(new HashSet<>(Arrays.asList("BT|00:11:22:33:44:55", "ttyS0|" + serial.getPath(),
                net())), new HashSet<>(rows(a)));
    }

    @Test
    public void s2_deniedToastsAndLocationOffAsksForIt() {
        int sdk = Build.VERSION.SDK_INT;
        PrinterConnectActivity a;
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // SDK 30 puts the activity on its location check for scanning. The real value is restored
        // in finally so later tests and the second open() see the normal SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            a = open();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请打开定位功能", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // The dialog's positive button sends the user to the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        a = open();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Answering the permission request with a denial should toast and leave the search
        // stopped.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(s(StringIds.permissionDenied), getTextOfLatestToast());
        assertEquals(s(StringIds.searchStopped), status(a));
    }

    @Test
    public void s3_tapConnectsClosesOnSuccessToastsOnFailure() throws Exception {
        PrinterConnectActivity a = open(ALL);
        complete();
        int pos = rows(a).indexOf("ttyS0|" + serial.getPath());
        // Deleting the device file makes opening this serial port fail.
        assertTrue(serial.delete());
        a.listView.performItemClick(null, pos, pos);
        // The loading dialog stays up until the looper runs the failed attempt, which then toasts
        // and keeps the activity open.
        assertTrue(a.loadingDialog.isShowing());
        idleMainLooper();
        assertEquals(s(StringIds.connectFailed), getTextOfLatestToast());
        assertFalse(a.loadingDialog.isShowing() || a.isFinishing());

        pos = rows(a).indexOf(net());
        a.listView.performItemClick(null, pos, pos);
        assertFalse(a.loadingDialog.isShowing());
        // A successful network connection finishes the activity and records exactly one connected
        // printer.
        await(a::isFinishing);
        assertEquals(1, PrinterManager.connectedPrinters.size());
    }

    /**
     * Opens the add dialog and checks its prefilled address: the defaults on first use, the last
     * saved address afterwards.
     */
    AddressInputDialog add(PrinterConnectActivity a, String ip, String port) {
        a.clickAdd(null);
        AddressInputDialog d = (AddressInputDialog) ShadowDialog.getLatestDialog();
        assertEquals(ip, d.ipEditText.getText().toString());
        assertEquals(port, d.portEditText.getText().toString());
        return d;
    }

    static void confirm(AddressInputDialog d, String ip, String port) {
        d.ipEditText.setText(ip);
        d.portEditText.setText(port);
        // Only the confirm click validates, saves and dismisses, so the dialog stays open after a
        // rejected entry.
        d.findViewById(ViewIds.confirmButtonId).performClick();
    }

    @Test
    public void s4_addDialogValidatesSavesAndLists() {
        PrinterConnectActivity a = open();
        AddressInputDialog d = add(a, "192.168.123.100", "9100");
        confirm(d, "300.1.1.1", "9100");
        assertEquals(s(StringIds.invalidIpMessage), getTextOfLatestToast());
        confirm(d, "127.0.0.1", "70000");
        // 300 isn't a byte, and 70000 is outside 1 to 65535, so both get a toast and the dialog
        // stays open.
        assertEquals(app.getString(StringIds.invalidPortMessage, "1", "65535"), getTextOfLatestToast());
        assertTrue(d.isShowing());
        confirm(d, "127.0.0.1", "5555");
        assertFalse(d.isShowing());
        SharedPreferences p = app.getSharedPreferences("printersdk", 0);
        // A valid entry is stored in the "printersdk" preferences and prefills the next dialog.
        assertEquals("127.0.0.1", p.getString("wifi_device_ip", null));
        assertEquals(5555, p.getInt("wifi_device_port", 0));
        // A port that is not a number falls back to 9100.
        confirm(add(a, "127.0.0.1", "5555"), "127.0.0.1", "x");
        // Rows keep the order they were added in, each with an empty name.
        assertEquals(Arrays.asList("|127.0.0.1:5555", "|127.0.0.1:9100"), rows(a));
    }

    @Test
    public void s5_searchButtonTogglesAndBackCloses() throws Exception {
        PrinterConnectActivity a = open(ALL);
        // Some rows appear straight after open(), before the search completes.
        assertFalse(a.adapter.isEmpty());
        // Clicking while searching stops the search and drops the Bluetooth receiver.
        a.clickSearch(null);
        assertEquals(s(StringIds.searchStopped), status(a));
        assertNull(a.searchController.searchManager.bluetoothReceiver);
        a.clickSearch(null);
        assertEquals(s(StringIds.searching), status(a));
        // Starting a search again empties the list, and complete() then refills it with the three
        // printers.
        assertTrue(a.adapter.isEmpty());
        complete();
        assertEquals(3, a.adapter.getCount());
        a.clickSearch(null);
        assertNotNull(a.searchController.searchManager.bluetoothReceiver);
        // Back stops a running search before finishing the activity.
        a.clickBack(null);
        assertNull(a.searchController.searchManager.bluetoothReceiver);
        assertTrue(a.isFinishing());
    }
}
