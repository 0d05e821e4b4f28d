/*
 * Two network helpers. One checks reachability by running the system ping command and reading its
 * output. The other parses dotted IPv4 text into four bytes in an array the caller supplies. Both
 * report bad input and I/O errors as false.
 */
package app.printer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class NetUtils {

    public static boolean isPingable(String ip) {
        if (ip == null || ip.length() <= 0) {
            return false;
        }
        Process process = null;
        try {
            // Sends one echo request with a three-second deadline, then blocks while it reads
            // output until ping closes it.
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "3", ip});
            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            is.close();
            br.close();

            // "100%" packet loss means the host did not answer
            return !sb.toString().contains("100%");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed in every case, including after an IOException.
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public static boolean parseIpv4Into(String ip, byte[] output) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        if (output.length < 4) {
            return false;
        }

        try {
            String[] strArray = ip.split("[.]");
            if (strArray.length != 4) {
                return false;
            }
            int ip1 = Integer.parseInt(strArray[0]);
            int ip2 = Integer.parseInt(strArray[1]);
            int ip3 = Integer.parseInt(strArray[2]);
            int ip4 = Integer.parseInt(strArray[3]);

            if (ip1 < 0 || ip1 > 255) {
                return false;
            }
            if (ip2 < 0 || ip2 > 255) {
                return false;
            }
            if (ip3 < 0 || ip3 > 255) {
                return false;
            }
            if (ip4 < 0 || ip4 > 255) {
                return false;
            }

            output[0] = (byte) ip1;
            output[1] = (byte) ip2;
            output[2] = (byte) ip3;
            output[3] = (byte) ip4;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
