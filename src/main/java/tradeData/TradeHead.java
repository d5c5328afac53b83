/*
 * Writes and reads the fixed head that starts every request and reply: a big-endian int type, then
 * the branch id as modified UTF-8 with a two-byte length.
 */
package tradeData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The head of each request and reply: the operation type and the branch id.
 */
public class TradeHead {
	/** The branch id that every request's head carries; "000000" is no branch. */
	public static String DepartmentId = "000000";
	public int m_nType;
	public String m_sDepartmentId;

	public TradeHead(int type, String departmentId) {
		m_nType = type;
		m_sDepartmentId = departmentId;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(m_nType);
		out.writeUTF(m_sDepartmentId);
	}

	/**
	 * Reads in the order write uses; type 4131 with "000000" takes 4 + 2 + 6 = 12 bytes.
	 */
	static TradeHead read(DataInputStream in) throws IOException {
		return new TradeHead(in.readInt(), in.readUTF());
	}
}
