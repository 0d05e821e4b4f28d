package com.velsara.bluetooth_print_plugin.entity;

/**
 * One item on a label: type 1 is text (x2 doubles its size), type 2 a barcode.
 */
public class PrintCommand {
    private int type;
    private Coordinate coordinate;
    private String content;
    private boolean x2;
    private int barcodeHeight;

    public int getType() {
        return type;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public String getContent() {
        return content;
    }

    public boolean isX2() {
        return x2;
    }

    public int getBarcodeHeight() {
        return barcodeHeight;
    }
}
