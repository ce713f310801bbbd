/*
 * Built by StreamRepository.getCategories and by the tests. The name may be null, and the tests
 * show unnamed items sorted after named ones and after ads.
 */
package app.ui.list;

/** A live or radio category: its id, its name and how many streams it holds. */
public class ChannelItem {
    public String id;
    public String name;
    public int count;

    public ChannelItem(String id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
