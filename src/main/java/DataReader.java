/*
 * Reads back what DataWriter wrote, in the same order. An object ID is looked up, and loaded if
 * need be, through CachedResource; 0 and the null markers give null.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataReader extends DataInputStream {

	public DataReader(InputStream in) {
		super(in);
	}

	/**
	 * The int is the ID that DataWriter.writeObject wrote, and CachedResource turns it back into
	 * the object, loading that object if it is not yet known.
	 */
	public Object readObject() throws IOException {
		return CachedResource.getObjectById(readInt());
	}

	public FixedVector readVector() throws IOException {
		// A false flag is writeVector's marker for a null vector, and no coordinates follow it.
		if (!readBoolean()) return null;
		return new FixedVector(readLong(), readLong());
	}

	public ObjectList readList() throws IOException {
		int count = readInt();
		// A count of -1 marks a null list, while 0 gives an empty list rather than null.
		if (count < 0) return null;
		ObjectList list = new ObjectList();
		for (int i = 0; i < count; i++) {
			list.add(readObject());
		}
		return list;
	}

	public ObjectList readLongList() throws IOException {
		int count = readInt();
		if (count < 0) return null;
		ObjectList list = new ObjectList();
		for (int i = 0; i < count; i++) {
			list.add(new Long(readLong()));
		}
		return list;
	}

	public ObjectList[][] readGrid() throws IOException {
		int columns = readInt();
		if (columns < 0) return null;
		// Each column gets the one row count read next, as writeGrid writes grid[0].length for
		// all; 2 columns of 3 rows read 6 lists, any of them possibly null.
		ObjectList[][] grid = new ObjectList[columns][readInt()];
		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < grid[x].length; y++) {
				grid[x][y] = readList();
			}
		}
		return grid;
	}

	public int[][] readIntTable() throws IOException {
		int rows = readInt();
		if (rows < 0) return null;
		int[][] table = new int[rows][];
		for (int i = 0; i < rows; i++) {
			// Each row carries its own length, so rows may differ in size.
			table[i] = new int[readInt()];
			for (int j = 0; j < table[i].length; j++) {
				table[i][j] = readInt();
			}
		}
		return table;
	}
}
