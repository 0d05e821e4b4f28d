/*
 * View ids in mutable static fields, assigned when the class loads. AddressInputDialog finds its
 * IP field, port field and confirm button through ipAddressInputId, portInputId and
 * confirmButtonId.
 */
package app.printer;

public abstract class ViewIds {

    public static int confirmButtonId;
    public static int searchIcon;
    public static int printerList;
    public static int searchProgress;
    public static int searchStatus;
    public static int dialogViewId8;
    public static int ipAddressInputId;
    public static int portInputId;

    static {
        searchProgress = 0x7f090155;
        searchStatus = 0x7f0901b7;
        dialogViewId8 = 0x7f0901c1;
        confirmButtonId = 0x7f09006a;
        printerList = 0x7f0900f8;
        searchIcon = 0x7f0900e1;
        ipAddressInputId = 0x7f0900b4;
        portInputId = 0x7f0900b6;
    }
}
