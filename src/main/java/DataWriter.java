/*
 * Writes a Persistable's state. Objects are written as their CachedResource ID, which registers
 * any object not yet seen, and 0 stands for null. Lists, vectors, grids and tables start with a
 * count, or a marker for null, so that DataReader gives back null where null was written.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataWriter extends DataOutputStream {

	public DataWriter(OutputStream out) {
		super(out);
	}

	public void writeObject(Object value) throws IOException {
		writeInt(CachedResource.getIdFor(value));
	}

	/**
	 * A flag comes first, so that a null vector reads back as null.
	 */
	public void writeVector(FixedVector vector) throws IOException {
		writeBoolean(vector != null);
		if (vector == null) return;
		writeLong(vector.x);
		writeLong(vector.y);
	}

	/**
	 * A count of -1 stands for a null list; each element is written as an object.
	 */
	public void writeList(ObjectList list) throws IOException {
		writeInt(list == null ? -1 : list.size());
		for (int i = 0; list != null && i < list.size(); i++) {
			writeObject(list.get(i));
		}
	}

	/**
	 * The elements are Long values, written as plain longs.
	 */
	public void writeLongList(ObjectList list) throws IOException {
		writeInt(list == null ? -1 : list.size());
		for (int i = 0; list != null && i < list.size(); i++) {
			writeLong(((Long) list.get(i)).longValue());
		}
	}

	/**
	 * Columns, then rows, then every cell as a list; empty cells are null lists.
	 */
	public void writeGrid(ObjectList[][] grid) throws IOException {
		writeInt(grid == null ? -1 : grid.length);
		if (grid == null) return;
		writeInt(grid.length > 0 ? grid[0].length : 0);
		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < grid[x].length; y++) {
				writeList(grid[x][y]);
			}
		}
	}

	public void writeIntTable(int[][] table) throws IOException {
		writeInt(table == null ? -1 : table.length);
		for (int i = 0; table != null && i < table.length; i++) {
			writeInt(table[i].length);
			for (int j = 0; j < table[i].length; j++) {
				writeInt(table[i][j]);
			}
		}
	}
}
