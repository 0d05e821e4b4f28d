package info;

/**
 * A printer that a search found or the user added: what the list shows and PrinterManager
 * connects to.
 */
public class PrinterInfo {

    public String name;
    public String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
