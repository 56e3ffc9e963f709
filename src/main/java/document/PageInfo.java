package document;

/**
 * Page position a control offers for printing several pages: a serial number's start and end, or
 * the data sheet's current record and record count. The child with the highest priority gives the
 * page's range.
 */
public class PageInfo {
    public final Object owner;
    public final int current;
    public final int count;
    public final int priority;

    public PageInfo(Object owner, int current, int count, int priority) {
        this.owner = owner;
        this.current = current;
        this.count = count;
        this.priority = priority;
    }
}
