/*
 * Base for event-driven widgets: each knows a parent and the parentId it passes to the parent's
 * onEvent through notifyParent, which does nothing without a parent. Both fields are persisted,
 * parent first.
 */
import java.io.IOException;

public abstract class Widget extends Persistable {
    Widget parent;
    long parentId;

    public Widget() { }

    public Widget(Widget parent, long parentId) {
        this.parent = parent;
        this.parentId = parentId;
    }
    
    public void readState(DataReader in) throws IOException {
        this.parent = (Widget)in.readObject();
        this.parentId = in.readLong();
    }
    
    public void writeState(DataWriter out) throws IOException {
        out.writeObject(parent);
        out.writeLong(parentId);
    }

    public void notifyParent() {
        if (parent != null) {
            parent.onEvent(parentId);
        }
    }

    public abstract void onEvent(long v);
}
