package app.printer;

/**
 * invalidPortMessage is used as a format string that takes the lower and upper port bounds as two
 * string arguments.
 */
public abstract class StringIds {

    public static int invalidIpMessage;
    public static int invalidPortMessage;
    public static int stringId1;
    public static int stringId2;
    public static int stringId3;
    public static int stringId6;
    public static int stringId7;
    public static int stringId8;

    static {
        stringId1 = 0x7f100044;
        stringId2 = 0x7f100048;
        stringId6 = 0x7f10009a;
        stringId7 = 0x7f10009b;
        stringId3 = 0x7f100095;
        stringId8 = 0x7f10009d;
        invalidIpMessage = 0x7f100098;
        invalidPortMessage = 0x7f100099;
    }
}
