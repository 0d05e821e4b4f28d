/*
 * Tests how printing jobs become printer bytes. Label and receipt JSON are parsed by Gson and fed
 * to BluetoothPrintPlugin, and the output is compared as GBK text (TSPL) or as hex through
 * ByteFormatter (ESC/POS). The other tests drive EscPosPrinter and LabelPrinter directly,
 * rasterise a bitmap, parse IPv4 strings with NetUtils and run Util's bitmap filters.
 */
package app.printer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import app.printer.ByteFormatter;
import app.printer.NetUtils;

import com.google.gson.Gson;
import com.velsara.bluetooth_print_plugin.BluetoothPrintPlugin;
import com.velsara.bluetooth_print_plugin.Util;
import com.velsara.bluetooth_print_plugin.entity.CommandVo;
import com.velsara.bluetooth_print_plugin.entity.ReceiptVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Native graphics mode gives real Bitmap pixels, PNG compression and scaling, which the image and
 * Util tests read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommandBuilderTest {

    @Test
    public void labelIsTsplInGbk() {
        CommandVo label = new Gson().fromJson("{'width':40,'height':30,'gap':2,'commands':[{'count':1,'list':["
                + "{'type':1,'coordinate':{'abscissa':10,'ordinate':10},'content':'T恤','x2':true},"
                + "{'type':2,'coordinate':{'abscissa':10,'ordinate':60},'content':'6901234','barcodeHeight':50}]}]}", CommandVo.class);
        byte[] bytes = new BluetoothPrintPlugin().printLabel(label);
        // GAP comes before SIZE, and every command ends in CRLF. x2 shows as the multipliers 2,2
        // in TEXT, and the list's count 1 becomes PRINT 1.
        assertEquals("GAP 2 mm,0 mm\r\nSIZE 40 mm,30 mm\r\nCLS\r\nTEXT 10,10,\"\",0,2,2,\"T恤\"\r\n"
                + "BARCODE 10,60,\"128\",50,1,0,2,2,\"6901234\"\r\nPRINT 1\r\n", new String(bytes, Charset.forName("GBK")));
    }

    @Test
    public void receiptIsEscPos() {
        // 8 x 2 dots: two dark dots at the left of the first row, one at the right of the second
        Bitmap image = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(1, 0, Color.DKGRAY);
        image.setPixel(7, 1, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text free of line breaks, so it can sit inside the JSON string
        // below.
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        ReceiptVo receipt = new Gson().fromJson("{'config':{},'data':["
                + "{'type':'text','content':'A今','bold':1,'ratios':2,'underline':1,'linefeed':1},"
                + "{'type':'linefeed'},"
                + "{'type':'barcode','content':'123','align':1,'height':60,'lineWidth':2,'textPosition':1},"
                + "{'type':'qrcode','content':'ab','pointWidth':6},"
                + "{'type':'image','content':'" + base64 + "','width':8}]}", ReceiptVo.class);
        byte[] bytes = BluetoothPrintPlugin.mapToReceipt(receipt.getConfig(), receipt.getData());
        // Every data item starts with this reset: ESC ! 0 for print mode, then ESC a 0 for left
        // alignment.
        String item = "1B 21 00 1B 61 00 ";
        // ESC @ comes first. The text item's ratios 2 becomes GS ! 0x11, double width and height.
        // Its characters follow in GBK, then ESC d 1 for its linefeed. The barcode is centred
        // (align 1), has height 0x3C = 60 and width 2, and textPosition 1 becomes GS H 2. QR data
        // "ab" is stored with length 5 (two bytes plus three). The image's GS v 0 says 1 byte by 2
        // rows: C0 holds the two dark dots on the left and 01 the right one. ESC d 3 ends the
        // receipt.
        assertEquals("1B 40 1B 61 00 "
                + item + "1B 4D 00 1B 4D 00 1B 33 34 1B 45 01 1B 2D 01 1D 21 11 1D 57 64 00 41 BD F1 1B 64 01 1D 21 00 "
                + item + "1B 64 01 "
                + item + "1B 61 01 1D 48 02 1D 68 3C 1D 77 02 1D 6B 49 03 31 32 33 1B 64 01 "
                + item + "1B 61 00 1D 28 6B 04 00 31 41 33 00 1D 28 6B 03 00 31 43 06 "
                + "1D 28 6B 05 00 31 50 30 61 62 1D 28 6B 03 00 31 51 30 1B 64 01 "
                + item + "1B 61 00 1D 76 30 00 01 00 02 00 C0 01 1B 64 01 "
                + "1B 64 03", ByteFormatter.format(bytes));
    }

    @Test
    public void simpleCommandsWriteTheirBytes() {
        EscPosPrinter printer = new EscPosPrinter();
        printer.printLine("A");
        printer.cutPaper();
        printer.setLineSpacingDefault(0);
        printer.setCharacterSpacingDefault(5);
        printer.setFont(1);
        printer.setFont(100);
        printer.setFont(100);
        // setLineSpacingDefault writes ESC 2 and its argument doesn't appear. setFont(1) gives ESC
        // M 0 and setFont(100) gives ESC M 1. A repeated call writes its bytes again.
        assertEquals("41 0A 1D 56 42 00 1B 32 1B 20 05 1B 4D 00 1B 4D 01 1B 4D 01", ByteFormatter.format(printer.takeBytes()));
        LabelPrinter label = new LabelPrinter();
        label.writeEmptyLine();
        assertArrayEquals(new byte[]{13, 10}, label.takeBytes());
    }

    @Test
    public void imageRasterHasADotWhereThePixelIsDark() {
        // 16 x 1: not a multiple of 8 is padded by scaling, so keep it whole; transparent is paper
        Bitmap image = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.TRANSPARENT);
        image.setPixel(3, 0, Color.BLACK);
        image.setPixel(8, 0, Color.rgb(100, 100, 100));
        image.setPixel(9, 0, Color.rgb(200, 200, 200));
        EscPosPrinter printer = new EscPosPrinter();
        printer.addImage(image, true);
        // Width is 2 bytes (16 dots) and height 1. Pixel 3 sets bit 0x80>>3 = 0x10 in the first
        // byte. In the second byte, grey 100 at pixel 8 prints as 0x80 and grey 200 at pixel 9
        // stays blank.
        assertArrayEquals(new byte[]{29, 118, 48, 0, 2, 0, 1, 0, 0x10, (byte) 0x80}, printer.takeBytes());
    }

    @Test
    public void ipv4IsParsedOnlyWhenEveryPartIsAByte() {
        byte[] out = new byte[4];
        assertTrue(NetUtils.parseIpv4Into("10.0.255.1", out));
        assertArrayEquals(new byte[]{10, 0, (byte) 255, 1}, out);
        // A rejected string returns false and leaves out as it was, as the last assert checks.
        assertFalse(NetUtils.parseIpv4Into("1.2.3.256", out));
        assertFalse(NetUtils.parseIpv4Into("1.2.3", out));
        assertFalse(NetUtils.parseIpv4Into("a.b.c.d", out));
        assertArrayEquals(new byte[]{10, 0, (byte) 255, 1}, out);
    }

    @Test
    public void utilAdjustsAndScalesBitmaps() {
        Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(100, 50, 200));
        // 100*1.5+10 = 160 and 50*1.5+10 = 85, while 200*1.5+10 = 310 is clamped to 255.
        assertEquals(Color.rgb(160, 85, 255), Util.brightnessContrast(image, 10, 1.5f).getPixel(0, 0));
        // These match contrast held at 2: 100*2+10 = 210 and 50*2+10 = 110.
        assertEquals(Color.rgb(210, 110, 255), Util.brightnessContrast(image, 10, 3f).getPixel(0, 0));
        int grey = Util.saturation(image, 0).getPixel(0, 0);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        Bitmap scaled = Util.resizeBitmap(image, 2, 1);
        assertEquals(2, scaled.getWidth());
        assertEquals(1, scaled.getHeight());
        // Asking for the bitmap's own size returns the same instance, while a zero dimension
        // throws.
        assertSame(image, Util.resizeBitmap(image, 4, 2));
        try {
            Util.resizeBitmap(image, 0, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
