import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The score server's client: an HTTP request to the JAD's score-url with its gid and uid. The
 * reply is text, one row a line and the cells of a row parted by '|'; row 0 is "true" or "false"
 * and a message.
 */
public final class NetworkClient {

	private MainMidlet midlet;

	public NetworkClient(MainMidlet midlet) {
		this.midlet = midlet;
	}

	/** The ranking: row 1 your place and the number of players, then count rows of name and score. */
	public final String[][] query(int score, int count) throws Exception {
		return request("query&score=" + score + "&count=" + count);
	}

	public final String[][] submit(String key, String value) throws Exception {
		return request("submit&key=" + key + "&value=" + value);
	}

	private String[][] request(String action) throws Exception {
		HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("score-url") + "?gid="
				+ midlet.getAppProperty("gid") + "&uid=" + midlet.getAppProperty("uid") + "&action=" + action);
		try {
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) throw new Exception("HTTP " + connection.getResponseCode());
			InputStream in = connection.openInputStream();
			StringBuffer text = new StringBuffer();
			for (int c = in.read(); c != -1; c = in.read()) text.append((char) c);
			in.close();
			String[] lines = split(text.toString().trim(), '\n');
			String[][] rows = new String[lines.length][];
			for (int i = 0; i < lines.length; i++) rows[i] = split(lines[i], '|');
			return rows;
		} finally {
			connection.close();
		}
	}

	private static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int end = text.indexOf(separator); end != -1; end = text.indexOf(separator, start)) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
