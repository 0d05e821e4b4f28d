/*
 * Declares a class with only a private constructor, so other classes cannot instantiate it.
 */
package com.velsara.bluetooth_print_plugin;

public final class ResourceIds
{

    private ResourceIds()
    {

    }
}
