/*
 * Connects a Flutter method channel to a printer library for Bluetooth printers. onMethodCall
 * dispatches each Dart call by its method name. Those calls start the scan stream or the
 * connection-status stream on event channels, connect to a scanned printer by address, or write
 * command bytes. The adapter keeps the printers found by the current scan, so connect works only
 * for an address that scan has reported. Print calls write to the first entry of PrinterManager's
 * connected list. Label jobs are built with LabelPrinter from a JSON CommandVo, receipts with
 * EscPosPrinter from a list of maps, and results and events go back as Gson-made JSON strings.
 */
package com.velsara.bluetooth_print_plugin;

import app.printer.ConnectionType;
import app.printer.PrinterFinder;
import app.printer.PrinterListener;
import app.printer.PrinterManager;

import app.printer2.EscPosPrinter;
import app.printer2.LabelPrinter;

import info.BluetoothPrinterInfo;
import info.NetworkPrinterInfo;
import info.SerialPortPrinterInfo;
import info.UsbDeviceInfo;
import info.UsbPrinterInfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.velsara.bluetooth_print_plugin.adapter.PrinterConnectAdapter;
import com.velsara.bluetooth_print_plugin.entity.CommandVo;
import com.velsara.bluetooth_print_plugin.entity.PrintCommand;
import com.velsara.bluetooth_print_plugin.entity.PrintCommandVo;
import com.velsara.bluetooth_print_plugin.entity.ReceiptVo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * BluetoothPrintPlugin
 */
public class BluetoothPrintPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Event channel name for the stream of scanned devices; the Dart side must listen on exactly
     * this name.
     */
    public static final String deviceChannelName = "bluetooth_print_plugin/listener";
    /**
     * Event channel name for the stream of connect, connect-failure and disconnect events.
     */
    public static final String deviceConnectedChannelName = "bluetooth_print_plugin/listener/connected";

    private MethodChannel channel;
    private BinaryMessenger binaryMessenger;
    /**
     * Sink of the scan stream; it is set when Dart starts listening and cleared to null when Dart
     * cancels.
     */
    private EventChannel.EventSink deviceEventChannel;
    /**
     * Sink of the connection-status stream; deviceConnectedChange drops events while this is null.
     */
    private EventChannel.EventSink deviceConnectedEventChannel;

    /**
     * A single finder is shared by the scan stream's onListen and onCancel and by
     * onDetachedFromEngine, so a stop call reaches the same search that was started.
     */
    private final PrinterFinder finder = new PrinterFinder();

    /**
     * Holds the printers reported by the current scan; it is cleared at each new listen, and
     * connect looks printers up here by address.
     */
    private PrinterConnectAdapter adapter = new PrinterConnectAdapter();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The messenger is kept because the event channels are created later, when Dart calls the
        // matching start method, not at attach time.
        binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "bluetooth_print_plugin");
        channel.setMethodCallHandler(this);
    }

    // 取消所有已连接的打印机
    public void cancelAllConnect() {
        // With no connected printers there is nothing to disconnect, so the copy and loop are
        // skipped.
        if (!PrinterManager.getConnectedDevices().isEmpty()) {
            // disconnect() removes the printer from the live list, so walk a copy
            for (PrinterManager printerManager : new ArrayList<>(PrinterManager.getConnectedDevices())) {
                printerManager.disconnect();
            }
        }
    }

    /**
     * Sends one JSON event such as {"name":"P1","address":"...","status":1}, where status is 1 for
     * connected, 2 for connect failed and 3 for disconnected, as passed by the listener below. The
     * cast assumes Bluetooth device info, which holds for printers connected through this class.
     */
    public void deviceConnectedChange(PrinterManager printerManager, int status) {
        if (deviceConnectedEventChannel != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", printerManager.getDeviceInfo().getName());
            map.put("address", ((BluetoothPrinterInfo) printerManager.getDeviceInfo()).getDevice().getAddress());
            map.put("status", status);
            Gson gson = new Gson();
            deviceConnectedEventChannel.success(gson.toJson(map));
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Dispatches on the method name; any name not matched below falls through to
        // notImplemented.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("startDetectBluetoothDevice")) {
            // Each call builds a new EventChannel on the same name, and setting its handler
            // replaces the handler from any earlier call.
            EventChannel eventChannel = new EventChannel(binaryMessenger, deviceChannelName);
            eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object o, EventChannel.EventSink eventSink) {
                    deviceEventChannel = eventSink;
                    // Clearing first makes the address lookup in connect reflect only this scan.
                    adapter.clear();

                    // 参数1为连接类型，参数2为监听回调
                    finder.startSearch(ConnectionType.BLUETOOTH, new PrinterFinder.PrinterSearchListener() {
                        @Override
                        public void onSearchNetworkPrinter(NetworkPrinterInfo newPrinter) {
                        }

                        @Override
                        public void onSearchUsbPrinter(UsbPrinterInfo newPrinter) {
                        }

                        @Override
                        public void onSearchUsbPrinter(UsbDeviceInfo newPrinter) {
                        }

                        @Override
                        public void onSearchSerialPortPrinter(SerialPortPrinterInfo newPrinter) {
                        }

                        @Override
                        public void onSearchBluetoothPrinter(BluetoothPrinterInfo newPrinter) {
                            // An event is sent only when addItem returns true, so the adapter
                            // decides whether a repeated sighting is reported again.
                            if (adapter.addItem(newPrinter)) {
                                Gson gson = new Gson();
                                Map<String, String> map = new HashMap<>();
                                map.put("name", newPrinter.getName());
                                map.put("address", newPrinter.getDevice().getAddress());
                                deviceEventChannel.success(gson.toJson(map));
                            }
                        }

                        // 扫描完成
                        @Override
                        public void onSearchCompleted() {
                        }
                    });
                }

                @Override
                public void onCancel(Object o) {
                    deviceEventChannel = null;
                    // Stopping the search with the cancel keeps the finder from calling back into
                    // a null sink.
                    finder.stopSearch();
                }

            });
            // The call returns at once; scanning begins only when Dart subscribes to the event
            // channel.
            result.success(null);
        } else if (call.method.equals("startDetectConnectedBluetoothDevice")) {
            EventChannel eventChannel = new EventChannel(binaryMessenger, deviceConnectedChannelName);
            eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object o, EventChannel.EventSink eventSink) {
                    deviceConnectedEventChannel = eventSink;

                    // 参数为监听回调
                    PrinterManager.addListener(new PrinterListener() {
                        // 连接成功
                        @Override
                        public void onPrinterConnected(PrinterManager printerManager) {
                            deviceConnectedChange(printerManager, 1);
                        }

                        // 连接失败
                        @Override
                        public void onPrinterConnectFail(PrinterManager printerManager) {
                            deviceConnectedChange(printerManager, 2);
                        }

                        // 断开连接
                        @Override
                        public void onPrinterDisconnect(PrinterManager printerManager) {
                            deviceConnectedChange(printerManager, 3);
                        }
                    });
                }

                @Override
                public void onCancel(Object o) {
                    deviceConnectedEventChannel = null;
                    // Clears every PrinterManager listener, not just the one added in onListen.
                    PrinterManager.clearListeners();
                }
            });
            result.success(null);
        } else if (call.method.equals("connect")) {
            try {
                // 开始连接之前先取消所有已经存在的打印机连接
                cancelAllConnect();

                String address = call.argument("address");
                // The address must have been reported by the current scan; otherwise the lookup
                // yields null and the call fails.
                BluetoothPrinterInfo blueInfo = adapter.getItemByAddress(address);
                if (Objects.isNull(blueInfo)) {
                    // Thrown into the catch below, so Dart receives an error with code "error" and
                    // this message.
                    throw new RuntimeException("没有找到对应的打印机");
                }

                // Success below only means the printer was found and connect returned without
                // throwing; connection outcomes arrive through the status stream when it is
                // active.
                PrinterManager.connect(blueInfo);

                Map<String, String> map = new HashMap<>();
                map.put("name", blueInfo.getName());
                map.put("address", blueInfo.getDevice().getAddress());

                Gson gson = new Gson();
                result.success(gson.toJson(map));
            } catch (Exception e) {
                result.error("error", e.getMessage(), null);
            }
        } else if (call.method.equals("cancelConnect")) {
            cancelAllConnect();
            result.success(null);
        } else if (call.method.equals("getConnectBluetoothDevice")) {
            List<Map<String, String>> rtList = new ArrayList<>();
            Gson gson = new Gson();
            // Each connected printer is cast to Bluetooth info to read its MAC address.
            for (PrinterManager printerManager : PrinterManager.getConnectedDevices()) {
                BluetoothPrinterInfo blueInfo = (BluetoothPrinterInfo) printerManager.getDeviceInfo();
                Map<String, String> map = new HashMap<>();
                map.put("name", blueInfo.getName());
                map.put("address", blueInfo.getDevice().getAddress());
                rtList.add(map);
            }

            // Returns a JSON array of name/address objects; with no connected printer this is
            // "[]".
            result.success(gson.toJson(rtList));
        } else if (call.method.equals("testPrint")) {
            // Checked before testTspl, because testTspl reads element 0 of the connected list.
            if (PrinterManager.getConnectedDevices().isEmpty()) {
                result.error("001", "没有找到连接的打印机", null);
                return;
            }
            testTspl();
            result.success(null);
        } else if (call.method.equals("printLabel")) {
            String jsonStr = call.argument("jsonStr");
            System.out.println("从flutter接收的数据：" + jsonStr);
            Gson gson = new Gson();
            // The label job arrives as a JSON string under the "jsonStr" argument and is mapped
            // onto CommandVo.
            CommandVo cmds = gson.fromJson(jsonStr, CommandVo.class);

            if (PrinterManager.getConnectedDevices().isEmpty()) {
                result.error("001", "", null);
                return;
            }
            // Only the first connected printer receives the job.
            PrinterManager printerManager = PrinterManager.getConnectedDevices().get(0);
            try {
                printerManager.write(printLabel(cmds));
                result.success(null);
            } catch (IOException e) {
                // A write failure is reported to Dart as error code "001".
                result.error("001", "", null);
            }
        } else if (call.method.equals("printReceipt")) {
            String jsonStr = call.argument("jsonStr");
            System.out.println("从flutter接收的数据：" + jsonStr);

            if (PrinterManager.getConnectedDevices().isEmpty()) {
                result.error("001", "", null);
                return;
            }

            PrinterManager printerManager = PrinterManager.getConnectedDevices().get(0);

            try {
                Gson gson = new Gson();
                ReceiptVo receipt = gson.fromJson(jsonStr, ReceiptVo.class);
                // Converts the parsed config and item list into one ESC/POS byte array, which is
                // written in a single call.
                byte[] cmd = mapToReceipt(receipt.getConfig(), receipt.getData());
                StringBuilder byteArrayString = new StringBuilder();
                for (byte b : cmd) {
                    byteArrayString.append(String.format("", b));
                }
                System.out.println("" + byteArrayString.toString());
                printerManager.write(cmd);
                result.success(null);
            } catch (IOException e) {
                result.error("001", "", null);
            }
        } else if (call.method.equals("sendCommand")) {
            // 发送指令
            byte[] data = (byte[]) call.arguments();
            // The arguments are cast straight to byte[], which is how the standard Flutter codec
            // delivers a Dart Uint8List.
            if (PrinterManager.getConnectedDevices().isEmpty()) {
                result.error("001", "", null);
                return;
            }
            PrinterManager printerManager = PrinterManager.getConnectedDevices().get(0);
            try {
                printerManager.write(data);
            } catch (IOException e) {
                // Unlike the print calls, a write failure here is rethrown unchecked instead of
                // being returned as an error result.
                throw new RuntimeException(e);
            }
            result.success(null);
        } else if (call.method.equals("chitenChangeToReceiptMode")) {
            // The two mode calls follow the sendCommand pattern, but they write a fixed byte array
            // to the first connected printer.
            if (PrinterManager.getConnectedDevices().isEmpty()) {
                result.error("001", "", null);
                return;
            }
            PrinterManager printerManager = PrinterManager.getConnectedDevices().get(0);
            try {
                printerManager.write(new byte[] {});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            result.success(null);
        } else if (call.method.equals("chitenChangeToLabelMode")) {
            if (PrinterManager.getConnectedDevices().isEmpty()) {
                result.error("001", "", null);
                return;
            }
            PrinterManager printerManager = PrinterManager.getConnectedDevices().get(0);
            try {
                printerManager.write(new byte[] {});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            result.success(null);
        } else {
            // Tells Dart that this method name has no handler.
            result.notImplemented();
        }
    }

    /**
     * Builds all pages into one LabelPrinter buffer: for each PrintCommandVo it sets the size,
     * clears the buffer, draws its items and issues print with that page's count. takeBytes then
     * returns the whole sequence. Type 1 items become text and type 2 become Code 128 barcodes
     * with readable text; any other type is skipped. For example, two pages with counts 1 and 3
     * yield two print commands in the output.
     */
    public byte[] printLabel(CommandVo cmds) {
        LabelPrinter printer = new LabelPrinter();
        printer.setGap(cmds.getGap());

        for (PrintCommandVo cmd : cmds.getCommands()) {
            // The width and height from CommandVo apply to every page; pages cannot differ in
            // size.
            printer.setSize(cmds.getWidth(), cmds.getHeight());
            printer.clearBuffer();

            for (PrintCommand item : cmd.getList()) {
                if (item.getType() == 1) {
                    printer.addText(
                            item.getCoordinate().getAbscissa(),
                            item.getCoordinate().getOrdinate(),
                            "",
                            0,
                            !item.isX2() ? 1 : 2,
                            !item.isX2() ? 1 : 2,
                            item.getContent());
                } else if (item.getType() == 2) {
                    printer.addBarcode(
                            item.getCoordinate().getAbscissa(),
                            item.getCoordinate().getOrdinate(),
                            "128",
                            item.getBarcodeHeight(),
                            true,
                            0,
                            item.getContent());
                }
            }

            // The count gives the number of copies of this page.
            printer.print(cmd.getCount());
        }

        // Returns the bytes of every page built above; the caller writes them in one call.
        return printer.takeBytes();
    }

    /**
     * Builds a fixed 40 by 30 label with gap 2 and two text lines, then writes it. With no
     * connected printer, get(0) throws IndexOutOfBoundsException, which the IOException catch does
     * not handle.
     */
    public void onClickPrintTspl() {
        System.out.println("onClickPrintTspl方法执行");
        LabelPrinter tsplPrinter = new LabelPrinter();
        tsplPrinter.setGap(2);
        tsplPrinter.setSize(40, 30);
        tsplPrinter.clearBuffer();
        tsplPrinter.addText(0, 0, "", 0, 1, 1, "");
        tsplPrinter.addText(0, 23, "", 0, 1, 1, "");
        tsplPrinter.print(1);
        try {
            byte[] data = tsplPrinter.takeBytes();
            PrinterManager printerManager = PrinterManager.getConnectedDevices().get(0);
            System.out.println("");
            printerManager.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a fixed 40 by 30 label with one line of sample text; testPrint calls it only after
     * checking that a printer is connected.
     */
    public void testTspl() {
        System.out.println("");
        LabelPrinter tsplPrinter = new LabelPrinter();
        tsplPrinter.setSize(40, 30);
        tsplPrinter.setGap(2);
        tsplPrinter.clearBuffer();
        tsplPrinter.addText(
                0,
                0,
                "",
                0,
                1,
                1,
                "This is text");
        tsplPrinter.print(1);
        byte[] data = tsplPrinter.takeBytes();
        try {
            PrinterManager printerManager = PrinterManager.getConnectedDevices().get(0);
            printerManager.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String jsonStrConfig = "{}";
    static String jsonStrList = "";

    /**
     * Each map in data is one receipt item chosen by its "type": "text", "linefeed", or an aligned
     * item that is "barcode", "qrcode" or "image". An unrecognised type only sets alignment and
     * adds nothing. The config argument is not read here. After the last item the paper feeds
     * three lines.
     */
    public static byte[] mapToReceipt(Map<String, Object> config, List<Map<String, Object>> data) {
        EscPosPrinter printer = new EscPosPrinter();
        // 初始化打印机
        printer.initPrinter();
        printer.setJustification(0);

        System.out.println("");
        System.out.println(data);

        for (Map<String, Object> v : data) {
            String type = (String) v.get("type");
            String content = (String) v.get("content");
            // A missing content becomes an empty string, so the text, barcode and QR calls never
            // receive null.
            if (content == null) {
                content = "";
            }
            // Resetting style and alignment for every item keeps settings from the previous item
            // from carrying over.
            printer.resetStyle(); // 初始化恢复默认设置
            printer.setJustification(0);

            if ("text".equals(type)) {
                int bold = getInt(v, "bold");
                // Ratios 2 to 8 map to character size n-1 in both directions, so 3 gives
                // setCharacterSize(2, 2). Ratio 1, the default, and any other value leave the size
                // at the reset default.
                int ratios = getInt(v, "ratios", 1);
                int underline = getInt(v, "underline");
                int fontType = getInt(v, "");
                int linefeed = getInt(v, "linefeed");
                // Line spacing defaults to 52 when the item gives no lineHeight.
                int lineHeight = getInt(v, "lineHeight", 52);
                printer.setFont(fontType);
                printer.setLineSpacing(lineHeight);
                printer.setBold(bold == 1);
                printer.setUnderline(underline == 1 ? 1 : 0);
                if (ratios == 2) {
                    printer.setCharacterSize(1, 1);
                } else if (ratios == 3) {
                    printer.setCharacterSize(2, 2);
                } else if (ratios == 4) {
                    printer.setCharacterSize(3, 3);
                } else if (ratios == 5) {
                    printer.setCharacterSize(4, 4);
                } else if (ratios == 6) {
                    printer.setCharacterSize(5, 5);
                } else if (ratios == 7) {
                    printer.setCharacterSize(6, 6);
                } else if (ratios == 8) {
                    printer.setCharacterSize(7, 7);
                }
                printer.setPrintAreaWidth(100);
                printer.addText(content);
                if (linefeed == 1) {
                    printer.feedLines(1);
                }
                // Sets the character size back to 0, 0 after the text, so the feeds that follow
                // use normal size.
                printer.setCharacterSize(0, 0);
            } else if ("linefeed".equals(type)) {
                printer.feedLines(1);
            } else {
                int align = getInt(v, "align");
                // Align 1 and 2 pass through unchanged; any other value, including a missing one,
                // becomes 0.
                printer.setJustification(align == 1 ? 1 : align == 2 ? 2 : 0);

                if ("barcode".equals(type)) {
                    // 条码线宽
                    int width = getInt(v, "lineWidth", 2);
                    // 默认高度
                    int height = getInt(v, "height", 60);
                    // 条码旁边的数字 1下 2上
                    int textposition = getInt(v, "textPosition");
                    // The incoming codes are swapped: textPosition 1 becomes 2, 2 becomes 1, and
                    // anything else becomes 0.
                    printer.setBarcodeTextPosition(textposition == 1 ? 2 : textposition == 2 ? 1 : 0);
                    printer.setBarcodeHeight(height);
                    printer.setBarcodeWidth(width);
                    printer.addBarcode(73, content);
                    printer.feedLines(1);
                } else if ("qrcode".equals(type)) {
                    // 设置二维码类型
                    printer.setQrCodeModel(51);

                    // 设置模块大小
                    int moduleSize = getInt(v, "pointWidth");
                    // The module size is clamped to 1..15, so a missing or zero pointWidth gives 1
                    // and 20 gives 15.
                    if (moduleSize < 1) {
                        moduleSize = 1;
                    } else if (moduleSize > 15) {
                        moduleSize = 15;
                    }
                    printer.setQrCodeModuleSize(moduleSize);

                    // 打印二维码
                    printer.addQrCode(content);
                    printer.feedLines(1);
                } else if ("image".equals(type)) {
                    int width = getInt(v, "width", 40);
                    // Content holds Base64 image bytes. If they do not decode to an image,
                    // decodeByteArray returns null and the getHeight call below throws.
                    byte[] decode = Base64.decode(content, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    // Keeps the aspect ratio with integer division: a 200 by 100 image at width 40
                    // gives height 100 * 40 / 200 = 20.
                    int height = bitmap.getHeight() * width / bitmap.getWidth();
                    bitmap = Util.resizeBitmap(bitmap, width, height);
                    printer.addImage(bitmap,true);
                    printer.feedLines(1);
                }
            }
        }

        // Three blank lines are fed after the last item, before the output bytes are taken.
        printer.feedLines(3);
        printer.addRawBytes(new byte[] {});
        return printer.takeBytes();
    }

    /**
     * Same lookup as the three-argument form, with 0 when the key is absent.
     */
    public static int getInt(Map<String, Object> v, String name) {
        return getInt(v, name, 0);
    }

    /**
     * Gson reads JSON numbers in an untyped map as Double, so a Double is truncated to int, for
     * example 2.0 to 2 and 2.7 to 2. An Integer passes the final cast unchanged, while a String or
     * other type throws ClassCastException.
     */
    public static int getInt(Map<String, Object> v, String name, int defaultValue) {
        Object value = v.get(name);
        if (value != null) {
            if (value instanceof Double) {
                value = ((Double) value).intValue();
            }
        } else {
            return defaultValue;
        }
        return (int) value;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Detaching stops dispatch, stops any running scan and removes all printer listeners; the
        // stored event sinks are left as they are.
        channel.setMethodCallHandler(null);
        finder.stopSearch();
        PrinterManager.clearListeners();
    }
}
