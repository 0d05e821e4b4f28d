package com.velsara.bluetooth_print_plugin.entity;

/**
 * Where a label item starts, in dots.
 */
public class Coordinate {
    private int abscissa;
    private int ordinate;

    public int getAbscissa() {
        return abscissa;
    }

    public int getOrdinate() {
        return ordinate;
    }
}
