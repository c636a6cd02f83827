package goko.general.data;

/**
 * One developer of the store's top list: its id, name and how many apps it has.
 */
public class DevItem {
    private final int id;
    private final String name;
    private final int count;

    public DevItem(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
