/*
 * String resource ids in mutable static fields, assigned when the class loads. AddressInputDialog
 * shows invalidIpMessage as a toast and uses invalidPortMessage as a format string, filled with
 * the bounds of the port range.
 */
package app.printer;

public abstract class StringIds {

    public static int invalidIpMessage;
    public static int invalidPortMessage;
    public static int connectFailed;
    public static int loadingMessage;
    public static int permissionDenied;
    public static int searchCompleted;
    public static int searchStopped;
    public static int searching;

    static {
        connectFailed = 0x7f100044;
        loadingMessage = 0x7f100048;
        searchCompleted = 0x7f10009a;
        searchStopped = 0x7f10009b;
        permissionDenied = 0x7f100095;
        searching = 0x7f10009d;
        invalidIpMessage = 0x7f100098;
        invalidPortMessage = 0x7f100099;
    }
}
