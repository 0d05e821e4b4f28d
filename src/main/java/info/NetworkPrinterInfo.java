/*
 * Holds the settings a network printer reports, each set one by one through its setter. Its
 * address is either one set explicitly or one built from ip and port.
 */
package info;

/**
 * A printer on the network, found by the Wi-Fi search (filled by DeviceInfoParser) or added by
 * its ip and port. It is named by its device name.
 */
public class NetworkPrinterInfo extends PrinterInfo {

    public String id;
    public String version;
    public String manufacturer;
    public String serialNumber;
    public String mac;
    public boolean dhcp;
    public String timeout;
    public String ip;
    public String subnet;
    public String gateway;
    /**
     * Used when no port is set; PrinterFinderTest expects 9100 when a reply has no PRNPORT.
     */
    public int port = 9100;

    @Override
    public String getAddress() {
        return address != null ? address : ip + ":" + port;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The device name fills the inherited name that the printer list shows.
     */
    public void setDeviceName(String deviceName) {
        this.name = deviceName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
