/*
 * Declares an empty abstract base type with no members.
 */
package com.velsara.bluetooth_print_plugin;

public abstract class PrinterBase
{
}
