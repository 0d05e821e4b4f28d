package app.printer;

/**
 * Several of these ids are looked up by AddressInputDialog. The fields are non-final, so callers
 * read them at runtime instead of inlining constants.
 */
public abstract class ViewIds {

    public static int confirmButtonId;
    public static int dialogViewId4;
    public static int dialogViewId5;
    public static int dialogViewId6;
    public static int dialogViewId7;
    public static int dialogViewId8;
    public static int ipAddressInputId;
    public static int portInputId;

    static {
        dialogViewId6 = 0x7f090155;
        dialogViewId7 = 0x7f0901b7;
        dialogViewId8 = 0x7f0901c1;
        confirmButtonId = 0x7f09006a;
        dialogViewId5 = 0x7f0900f8;
        dialogViewId4 = 0x7f0900e1;
        ipAddressInputId = 0x7f0900b4;
        portInputId = 0x7f0900b6;
    }
}
