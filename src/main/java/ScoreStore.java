import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The scores kept in the phone's record store named after the game id: scores[0] the highest
 * score, scores[1] your best total (-1 while there is none), and the ranking table (row 0 status
 * and message, row 1 place and players, then playerCount rows of name and score).
 */
public final class ScoreStore {

	public String[][] table;
	public int[] scores = { -1, -1 };
	public int playerCount = 5;
	private String name;

	public ScoreStore(String gameId, String userId) {
		name = gameId;
		table = new String[2 + playerCount][];
		for (int i = 0; i < table.length; i++) table[i] = new String[] { "", "" };
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				scores[0] = in.readInt();
				scores[1] = in.readInt();
				for (int i = 0; i < table.length; i++) {
					table[i][0] = in.readUTF();
					table[i][1] = in.readUTF();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Your score keeps your best total; the highest is the best of it and the table's players. */
	public final void save(int score, String[][] table) {
		if (score > scores[1]) scores[1] = score;
		scores[0] = scores[1];
		for (int i = 2; i < 2 + playerCount; i++) {
			try {
				scores[0] = Math.max(scores[0], Integer.parseInt(table[i][1]));
			} catch (Exception e) {
			}
		}
		this.table = table;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(scores[0]);
			out.writeInt(scores[1]);
			for (int i = 0; i < 2 + playerCount; i++) {
				out.writeUTF(table[i][0]);
				out.writeUTF(table[i][1]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
			else store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
