/*
 * Persistable rectangle given by its left and top corner and its width and height, all ints.
 * writeState emits the four fields in that order and readState reads them back in the same order;
 * only the four-argument constructor sets typeId, to TYPE_BOUNDS.
 */
import java.io.IOException;

public class Bounds extends Persistable {
    public int left;
    public int top;
    public int width;
    public int height;
    
    public Bounds() { }
    
    public Bounds(int left, int top, int width, int height) {
        this.typeId = TYPE_BOUNDS;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    
    public void readState(DataReader in) throws IOException {
        left = in.readInt();
        top = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }
    
    public void writeState(DataWriter out) throws IOException {
        out.writeInt(left);
        out.writeInt(top);
        out.writeInt(width);
        out.writeInt(height);
    }
}
