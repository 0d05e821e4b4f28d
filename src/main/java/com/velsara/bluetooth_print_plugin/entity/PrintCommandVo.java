package com.velsara.bluetooth_print_plugin.entity;

import java.util.List;

/**
 * One label page: its items, printed count times.
 */
public class PrintCommandVo {
    private int count;
    private List<PrintCommand> list;

    public int getCount() {
        return count;
    }

    public List<PrintCommand> getList() {
        return list;
    }
}
