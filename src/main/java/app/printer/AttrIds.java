/*
 * Holds one attribute resource id in a mutable static field, set when the class loads.
 */
package app.printer;

public abstract class AttrIds {

    public static int attrId;

    static {
        attrId = 0x7f030000;
    }
}
