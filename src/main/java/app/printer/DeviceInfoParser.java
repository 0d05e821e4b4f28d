/*
 * Turns a network printer's reply, text made of semicolon-separated KEY:VALUE pairs, into a
 * NetworkPrinterInfo. It also supplies a fixed four-byte command through takeBytes.
 * parseNetworkDevice builds on parseParams and returns null, rather than throwing, for any reply
 * it cannot use.
 */
package app.printer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import info.NetworkPrinterInfo;
import app.printer2.CommandBuffer;

public class DeviceInfoParser extends CommandBuffer {

    public static Map<String, String> parseParams(byte[] data) {
        if (data == null || data.length < 1) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        String[] split = new String(data).split(";");
        for (String token : split) {
            if (token.isEmpty()) {
                continue;
            }
            String[] kv = token.split(":");
            if (kv.length >= 2) {
                params.put(kv[0], kv[1]);
            }
        }

        return params;
    }

    /**
     * Returns null for empty data or a missing MAC. Anything thrown while fields are filled, such
     * as a MAC that is too short or a non-numeric PRNPORT, is caught and also gives null.
     */
    public static NetworkPrinterInfo parseNetworkDevice(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        try {
            NetworkPrinterInfo info = new NetworkPrinterInfo();
            Map<String, String> params = parseParams(data);

            if (params == null) {
                return null;
            }

            String mac = params.get("MAC");
            if (mac == null || mac.isEmpty()) {
                return null;
            }

            // Spaces are removed before regrouping, so "00 11 22 AA BB CC" becomes "001122AABBCC".
            mac = mac.replace(" ", "");

            info.setId(params.get("ID"));
            info.setDeviceName(params.get("DEVICENAME"));
            info.setVersion(params.get("VER"));
            info.setManufacturer(params.get("MFC"));
            info.setSerialNumber(params.get("SN"));

            // Needs at least 12 characters. The first 12 are regrouped in pairs with dashes, so
            // "001122AABBCC" becomes "00-11-22-AA-BB-CC"; any further characters are dropped.
            byte[] macBytes = new byte[]{
                    (byte) mac.charAt(0),
                    (byte) mac.charAt(1),
                    '-',
                    (byte) mac.charAt(2),
                    (byte) mac.charAt(3),
                    '-',
                    (byte) mac.charAt(4),
                    (byte) mac.charAt(5),
                    '-',
                    (byte) mac.charAt(6),
                    (byte) mac.charAt(7),
                    '-',
                    (byte) mac.charAt(8),
                    (byte) mac.charAt(9),
                    '-',
                    (byte) mac.charAt(10),
                    (byte) mac.charAt(11),};
            info.setMac(new String(macBytes));

            // DHCP counts as on only for the exact value "Enable"; a missing key counts as off.
            info.setDhcp(Objects.equals(params.get("DHCP"), "Enable"));
            info.setTimeout(params.get("DTIMEOUT"));
            info.setIp(params.get("IP"));
            info.setSubnet(params.get("SUBNETWORK"));
            info.setGateway(params.get("GATEWAY"));
            final String port = params.get("PRNPORT");
            // Without PRNPORT, setPort is never called.
            if (port != null) {
                info.setPort(Integer.parseInt(port));
            }

            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public byte[] takeBytes() {
        return new byte[]{
                0x42, //'B'
                0x5B,//'['
                0x5D,//']'
                0x47,//'G'
        };
    }

}
