/*
 * Widget that cycles through a list of target widgets, each paired in values with the event number
 * to send it when selected. addEntry appends to both lists together, keeping them aligned by
 * index. onEvent takes negative codes for next, previous and select, and treats any non-negative
 * value as an index to jump to.
 */
import java.io.IOException;

public class Carousel extends Widget {
    static final int NEXT_EVENT = -1;
    static final int PREVIOUS_EVENT = -2;
    static final int SELECT_EVENT = -3;
    
    ObjectList items;
    ObjectList values;
    int index;
    
    public Carousel() {
        this(new ObjectList(), new ObjectList());
    }
    
    public Carousel(ObjectList items, ObjectList values) {
        super(null, 0L);
        this.typeId = TYPE_RELAY;
        this.items = items;
        this.values = values;
        this.index = 0;
    }
    
    public void readState(DataReader in) throws IOException {
        super.readState(in);
        this.items = in.readList();
        this.values = in.readLongList();
        this.index = in.readInt();
    }

    public void writeState(DataWriter out) throws IOException {
        super.writeState(out);
        out.writeList(this.items);
        out.writeLongList(this.values);
        out.writeInt(index);
    }
    
    public void addEntry(Widget value, long inputEvent) {
        items.add(value);
        values.add(new Long(inputEvent));
    }
    
    public void onEvent(long v) {
        if (v == NEXT_EVENT) {
            // Wraps forward; both moves need at least one entry, since modulo by a zero size
            // throws.
            this.index = (this.index + 1) % items.size();
        } else if (v == PREVIOUS_EVENT) {
            // Adding size keeps the result non-negative: with 3 items, index 0 moves to 2.
            this.index = (this.index - 1 + items.size()) % items.size();
        } else if (v == SELECT_EVENT) {
            Widget target = (Widget)items.get(index);
            target.onEvent(((Long)values.get(index)).longValue());
        } else if (v >= 0) {
            this.index = (int)v;
        }
    }
}
