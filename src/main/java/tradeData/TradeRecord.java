/*
 * Caches trade login settings in memory, keyed by the names getTypeName gives each RECORD_
 * constant, and saves them as one string in the tradeTab column through RecordStoreManager. The
 * singleton's constructor loads that string and parses it in initialize. addRecord, getRecord and
 * deleteRecord then work only on the in-memory Hashtable until finalized serializes all entries
 * and writes them back. Each entry is stored as key||value|||, and the servers entry holds a
 * String array whose items are joined by |.
 */
package tradeData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import recordStore.RecordStoreManager;

import util.StringTools;

public class TradeRecord {
	public static final int RECORD_TYPE_USERNAME = 0;
	public static final int RECORD_TYPE_USERTYPE = 1;
	public static final int RECORD_TYPE_SAVEFLAG = 2;
	public static final int RECORD_TYPE_BROKERNAME = 3;
	public static final int RECORD_TYPE_SERVERS = 4;
	public static final int RECORD_TYPE_SELECTDEPARTMENTFLAG = 5;
	public static final int RECORD_TYPE_DEPARTMENTNAME = 6;
	public static final int RECORD_TYPE_DEPARTMENTCODE = 7;
	public static final int RECORD_LOGIN_TYPE = 8;
	public static final int RECORD_MARGIN_ACCOUNT = 9;
	public static final int RECORD_TYPE_MARGINSAVEFLAG = 10;
	public static final int RECORD_TYPE_MARGIN_USERTYPE = 11;
	/**
	 * Values are Strings except under the "servers" key, which holds a String[]; Hashtable rejects
	 * null, so addRecord with a null value throws NullPointerException.
	 */
	private Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
	private static TradeRecord instance;

	public static TradeRecord getInstance() {
		if (instance == null) {
			instance = new TradeRecord();
		}
		return instance;
	}

	private TradeRecord() {
		String record = RecordStoreManager.getInstance().readRecord(
				RecordStoreManager.TRADE_SET);
		// A blank record, or the text "null" that readRecord returns for a NULL cell, leaves the
		// cache empty.
		if (record == null || record.trim().length() <= 0||record.equals("null")) {
			return;
		}
		initialize(record);
	}

	/**
	 * Drops only the singleton without saving, so changes not yet written by finalized are not
	 * stored and the next getInstance reloads from the store.
	 */
	public void close() {
		instance = null;
	}

	public void addRecord(int type, String value) {
		hashtable.remove(getTypeName(type));
		hashtable.put(getTypeName(type), value);
	}

	public void addRecord(int type, String[] value) {
		hashtable.remove(getTypeName(type));
		hashtable.put(getTypeName(type), value);
	}

	public String getRecord(int type) {
		// The servers entry is an array; only its first element is returned, or null when no
		// servers are held.
		if (type == TradeRecord.RECORD_TYPE_SERVERS) {
			String[] tempservers = (String[]) hashtable.get(getTypeName(type));
			if (tempservers == null) {
				return null;
			}
			return tempservers[0];
		}
		return (String) hashtable.get(getTypeName(type));
	}

	public void deleteRecord(int type) {
		hashtable.remove(getTypeName(type));
	}

	/**
	 * Example: username "abc" and servers {"s1","s2"} give "username||abc|||servers||s1|s2|||",
	 * with entries in Hashtable enumeration order, which is not fixed; the whole string replaces
	 * the stored tradeTab value.
	 */
	public void finalized() {
		Enumeration<String> enumtor = hashtable.keys();
		StringBuffer sb = new StringBuffer();
		while (enumtor.hasMoreElements()) {
			String type = enumtor.nextElement();
			if (type.equals(getTypeName(RECORD_TYPE_SERVERS))) {
				String[] serverNames = (String[]) hashtable.get(type);
				sb.append(type + "||");
				for (int i = 0; i < serverNames.length; i++) {
					// The last server name ends with "|||" so the servers entry closes like every
					// other entry.
					if (i == serverNames.length - 1) {
						sb.append(serverNames[i] + "|||");
					} else {
						sb.append(serverNames[i] + "|");
					}
				}
			} else {
				String value = (String) hashtable.get(type);
				sb.append(type + "||" + value + "|||");
			}

		}
		String record = sb.toString();
		RecordStoreManager.getInstance().insertRecord(
				RecordStoreManager.TRADE_SET, record);
	}

	private String getTypeName(int type) {
		// Types outside the twelve constants all map to "other", so they share one key.
		String tempName = "other";
		switch (type) {
		case RECORD_TYPE_USERNAME:
			tempName = "username";
			break;
		case RECORD_TYPE_USERTYPE:
			tempName = "usertype";
			break;
		case RECORD_TYPE_SAVEFLAG:
			tempName = "saveflag";
			break;
		case RECORD_TYPE_BROKERNAME:
			tempName = "brokername";
			break;
		case RECORD_TYPE_SERVERS:
			tempName = "servers";
			break;
		case RECORD_TYPE_SELECTDEPARTMENTFLAG:
			tempName = "savedepartmentflag";
			break;
		case RECORD_TYPE_DEPARTMENTNAME:
			tempName = "departmentname";
			break;
		case RECORD_TYPE_DEPARTMENTCODE:
			tempName = "departmentcode";
			break;
		case RECORD_LOGIN_TYPE:
			tempName = "logintype";
			break;
		case RECORD_MARGIN_ACCOUNT:
			tempName = "marginAccount";
			break;	
		case RECORD_TYPE_MARGINSAVEFLAG:
			tempName = "saveMarginUserFlag";
			break;
		case RECORD_TYPE_MARGIN_USERTYPE:
			tempName = "marginusertype";
			break;
		}
		return tempName;
	}

	@SuppressWarnings("unchecked")
	private void initialize(String record) {
		// Entries are cut on "|||" first, then each on "||" into key and value; a piece with fewer
		// than two parts is skipped.
		Vector tempVector = StringTools.cutString(record, "|||");
		for (int i = 0; i < tempVector.size(); i++) {
			Vector recordInfo = StringTools.cutString((String) tempVector
					.elementAt(i), "||");
			if (recordInfo == null || recordInfo.size() < 2) {
				continue;
			}
			String type = (String) recordInfo.elementAt(0);
			String value = (String) recordInfo.elementAt(1);
			// Only the servers value is cut again on "|" to rebuild the array that finalized
			// joined.
			if (type.equals(getTypeName(RECORD_TYPE_SERVERS))) {
				Vector serverVector = StringTools.cutString(value, "|");
				if (serverVector == null) {
					continue;
				}
				String[] servers = new String[serverVector.size()];
				for (int j = 0; j < serverVector.size(); j++) {
					servers[j] = (String) serverVector.elementAt(j);
				}
				hashtable.put(type, servers);
			} else {
				hashtable.put(type, value);
			}

		}
	}
}
