package goko.ws2;

/**
 * One row of the watch comparison: a fact's name and the values of the first and second watch.
 */
public class DeviceInfo {
    final String name;
    final String value1;
    final String value2;

    public DeviceInfo(String name, String value1, String value2) {
        this.name = name;
        this.value1 = value1;
        this.value2 = value2;
    }
}
