/*
 * Decodes a reply body from the stream right after TradeOper has read the head from it.
 */
package tradeData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The body of a reply: the result code ("0000" when done), its message, and a data table whose
 * row 0 holds the column names.
 */
public class TradeResultBodyPackBase {
	public String m_sResultCode;
	public String m_sResultMsg;
	/** Null when the reply has no table. */
	public String[][] m_sData;

	/**
	 * Reads code, message, the row count (-1 for no table), then each row as a cell count and
	 * its cells.
	 */
	static TradeResultBodyPackBase read(DataInputStream in) throws IOException {
		TradeResultBodyPackBase body = new TradeResultBodyPackBase();
		body.m_sResultCode = in.readUTF();
		body.m_sResultMsg = in.readUTF();
		int rows = in.readInt();
		// Any negative count leaves m_sData null, while zero gives an empty table. E.g. rows 2,
		// then 1 cell "验证码", then 1 cell "1234" builds {{"验证码"}, {"1234"}}; rows may differ in
		// length.
		if (rows >= 0) {
			body.m_sData = new String[rows][];
			for (int i = 0; i < rows; i++) {
				body.m_sData[i] = new String[in.readInt()];
				for (int j = 0; j < body.m_sData[i].length; j++) {
					body.m_sData[i][j] = in.readUTF();
				}
			}
		}
		return body;
	}
}
