package com.velsara.bluetooth_print_plugin.entity;

import java.util.List;

/**
 * A label job from the Dart side: the label's size and gap in mm, and its pages.
 */
public class CommandVo {
    private int width;
    private int height;
    private int gap;
    private List<PrintCommandVo> commands;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGap() {
        return gap;
    }

    public List<PrintCommandVo> getCommands() {
        return commands;
    }
}
