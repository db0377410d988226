/*
 * Holds every highscore entry in one static list, each tagged with a ball count and a table angle.
 * sortedScores picks the entries that match the current KeyCodes settings and orders them from
 * highest to lowest score. qualifies, addScore and the menu all work on the top three of that
 * filtered list. load fills the list from the record store, or from the default entries when the
 * store is empty.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Highscores {

	static final String STORE_NAME = "1stClassPinballSnowboardScores";

	/**
	 * Entries for all setting combinations, kept in insertion order; sortedScores does the
	 * filtering and sorting.
	 */
	public static ObjectList scores = new ObjectList();
	/**
	 * Three default entries for each pairing of the first three BALL_COUNTS and TABLE_ANGLES
	 * values, so every one of the nine pairings starts with a full top three.
	 */
	public static HighscoreEntry[] defaultScores = {
		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[0]),
		new HighscoreEntry("DEMO", 5000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[0]),
		new HighscoreEntry("DEMO", 3000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[0]),

		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[1]),
		new HighscoreEntry("DEMO", 5000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[1]),
		new HighscoreEntry("DEMO", 3000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[1]),

		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[2]),
		new HighscoreEntry("DEMO", 5000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[2]),
		new HighscoreEntry("DEMO", 3000000, KeyCodes.BALL_COUNTS[0], KeyCodes.TABLE_ANGLES[2]),

		new HighscoreEntry("DEMO", 20000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[0]),
		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[0]),
		new HighscoreEntry("DEMO", 5000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[0]),

		new HighscoreEntry("DEMO", 20000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[1]),
		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[1]),
		new HighscoreEntry("DEMO", 5000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[1]),

		new HighscoreEntry("DEMO", 20000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[2]),
		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[2]),
		new HighscoreEntry("DEMO", 5000000, KeyCodes.BALL_COUNTS[1], KeyCodes.TABLE_ANGLES[2]),

		new HighscoreEntry("DEMO", 40000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[0]),
		new HighscoreEntry("DEMO", 20000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[0]),
		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[0]),

		new HighscoreEntry("DEMO", 40000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[1]),
		new HighscoreEntry("DEMO", 20000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[1]),
		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[1]),

		new HighscoreEntry("DEMO", 40000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[2]),
		new HighscoreEntry("DEMO", 20000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[2]),
		new HighscoreEntry("DEMO", 10000000, KeyCodes.BALL_COUNTS[2], KeyCodes.TABLE_ANGLES[2]),
	};

	/**
	 * Formats a score in groups of three digits separated by commas, padding inner groups with
	 * zeros. 1005 gives "005" first and then "1,005"; 1234567 gives "1,234,567". A negative score
	 * yields an empty string.
	 */
	public static String formatScore(int score) {
		long value = score;
		String str = score == 0 ? "0" : "";
		while(value > 0) {
			str = (value % 1000) + (str.equals("") ? "" : ",") + str;

			if(value >= 1000)
				str = (value % 1000 < 10 ? "00" : value % 1000 < 100 ? "0" : "") + str;

			value = value / 1000;
		}

		return str;
	}

	/**
	 * True only if the score is strictly higher than one of the top three for the current
	 * settings; a tie does not qualify, and an empty list never does.
	 */
	public static boolean qualifies(int score) {

		ObjectList list = sortedScores();

		for(int i = 0; i < 3 && i < list.size(); i++) {
			if(score > ((HighscoreEntry) list.get(i)).score) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Drops the third-ranked entry and adds the new one, tagged with the current settings so it
	 * appears in the same filtered list, then saves the list. This expects the current settings
	 * to already have three entries, which the defaults provide.
	 */
	public static void addScore(String name, int score) {

		ObjectList list = sortedScores();

		for(int i = 0; i < 3 && i < list.size(); i++) {
			if(score > ((HighscoreEntry) list.get(i)).score) {
				removeScore((HighscoreEntry) list.get(2));
				scores.add(new HighscoreEntry(name, score, KeyCodes.ballsPerGame, KeyCodes.tableAngle));
				save();
				break;
			}
		}
	}

	/**
	 * Matches entries by identity, so default entries with equal names and scores are told apart.
	 */
	private static void removeScore(HighscoreEntry entry) {
		for(int i = 0; i < scores.size(); i++) {
			if(scores.get(i) == entry) {
				scores.removeAt(i);
			}
		}
	}

	/**
	 * Insertion sort: each matching entry goes before the first entry with a lower score, so equal
	 * scores keep their order from the list. Reading 5M, 10M, 3M gives [5M], then [10M, 5M], then
	 * [10M, 5M, 3M].
	 */
	public static ObjectList sortedScores() {
		ObjectList list = new ObjectList();
		for(int i = 0; i < scores.size(); i++) {
			if(((HighscoreEntry) scores.get(i)).balls != KeyCodes.ballsPerGame
					|| ((HighscoreEntry) scores.get(i)).tableAngle != KeyCodes.tableAngle)
				continue;

			if(list.size() > 0) {
				for(int idx = 0; idx <= list.size(); idx++) {

					if(idx == list.size()) {
						list.add(scores.get(i));
						break;
					} else  if(((HighscoreEntry) scores.get(i)).score > ((HighscoreEntry) list.get(idx)).score) {
						list.insert(idx, scores.get(i));
						break;
					}
				}
			} else {
				list.add(scores.get(i));
			}
		}

		return list;
	}

	/**
	 * Each record holds a UTF name followed by three ints: score, balls and angle. The store is
	 * created if it is absent. Entries are appended to scores, so calling load twice duplicates
	 * them. Failures are ignored, leaving whatever was read up to that point.
	 */
	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);

			if(store.getNumRecords() >= 1) {

				RecordEnumeration enum_records = store.enumerateRecords(null, null, false);
				while(enum_records.hasNextElement()) {
					DataInputStream ds = new DataInputStream(
								new ByteArrayInputStream(enum_records.nextRecord()));
					String name = ds.readUTF();
					int score = ds.readInt();
					int balls = ds.readInt();
					int angle = ds.readInt();

					scores.add(new HighscoreEntry(name, score, balls, angle));
				}
			} else {
				scores.addAll(defaultScores);
			}

			store.closeRecordStore();
		} catch(IOException ioe) {
		} catch(RecordStoreException rse) {
		}

	}

	/**
	 * Replaces the record store with one record per entry, in the form load reads. Failures are
	 * ignored, as in load.
	 */
	public static void save() {
		try {
			RecordStore.deleteRecordStore(STORE_NAME);
		} catch(RecordStoreException rse) {
		}
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);

			for(int i = 0; i < scores.size(); i++) {
				HighscoreEntry entry = (HighscoreEntry) scores.get(i);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream ds = new DataOutputStream(bytes);
				ds.writeUTF(entry.name);
				ds.writeInt(entry.score);
				ds.writeInt(entry.balls);
				ds.writeInt(entry.tableAngle);
				store.addRecord(bytes.toByteArray(), 0, bytes.size());
			}

			store.closeRecordStore();
		} catch(IOException ioe) {
		} catch(RecordStoreException rse) {
		}
	}
}
