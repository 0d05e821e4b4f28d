/*
 * Layout resource ids in mutable static fields, assigned when the class loads. AddressInputDialog
 * inflates addressDialogLayout.
 */
package app.printer;

public abstract class LayoutIds {

    public static int addressDialogLayout;
    public static int printerConnect;
    public static int layoutId3;
    public static int layoutId4;

    static {
        layoutId4 = 0x7f0c007a;
        layoutId3 = 0x7f0c0078;
        printerConnect = 0x7f0c0076;
        addressDialogLayout = 0x7f0c0077;
    }
}
