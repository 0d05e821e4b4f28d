package com.velsara.bluetooth_print_plugin.entity;

import java.util.List;
import java.util.Map;

/**
 * A receipt from the Dart side: its settings and its items (text, linefeed, barcode, qrcode,
 * image), each a map of the item's keys.
 */
public class ReceiptVo {
    private Map<String, Object> config;
    private List<Map<String, Object>> data;

    public Map<String, Object> getConfig() {
        return config;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }
}
