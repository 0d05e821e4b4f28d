/*
 * Keeps an ordered list of Bluetooth printer entries in which no two share a device address.
 * Lookups go by index, address or name, and each returns null when nothing matches.
 * getPrinterDeviceNameAndAddress turns the list into name and address maps.
 */
package com.velsara.bluetooth_print_plugin.adapter;

import info.BluetoothPrinterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterConnectAdapter {
    private final List<BluetoothPrinterInfo> items = new ArrayList<>();

    // Method to add an item if it does not already exist
    public boolean addItem(BluetoothPrinterInfo printerInfo) {
        // Scans the whole list without stopping early; the method returns true only when the entry
        // was actually added.
        boolean exists = false;
        for (BluetoothPrinterInfo info : items) {
            if (info.getDevice().getAddress().equals(printerInfo.getDevice().getAddress())) {
                exists = true;
            }
        }
        if (!exists) {
            items.add(printerInfo);
        }
        return !exists;
    }

    // Method to clear all items from the list
    public void clear() {
        items.clear();
    }

    // Method to retrieve a printer info by index
    public BluetoothPrinterInfo getItem(int i) {
        // An index outside the list yields null instead of throwing.
        if (i >= 0 && i < items.size()) {
            return items.get(i);
        }
        return null;
    }

    public BluetoothPrinterInfo getItemByAddress(String address) {
        for (BluetoothPrinterInfo info : items) {
            if (info.getDevice().getAddress().equals(address)) {
                return info;
            }
        }
        return null;
    }
 
    // Method to return the count of items in the list
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds new maps on each call, in list order, so changing them does not touch items.
     */
    public List<Map<String, String>> getPrinterDeviceNameAndAddress() {
        List<Map<String, String>> devices = new ArrayList<>();
        for (BluetoothPrinterInfo info : items) {
            Map<String,String> device = new HashMap<>();
            device.put("name", info.getName());
            device.put("address", info.getDevice().getAddress());
            devices.add(device);
        }
        return devices;
    }
    /**
     * Returns the first entry whose name is equal; several entries may share a name, because
     * addItem removes duplicates only by address.
     */
    public BluetoothPrinterInfo getItem(String name) {
        for (BluetoothPrinterInfo info : items) {
            if (info.getName().equals(name)) {
                return info;
            }
        }
        return null;
    }
}
