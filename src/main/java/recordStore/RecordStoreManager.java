/*
 * Keeps app settings as strings in one SQLite table whose columns are named by the public tab
 * constants, in a database file under a fixed data path. A lazily created singleton opens the
 * database and creates the table, and insertRecord and readRecord reopen the database if close has
 * cleared it. Writes keep one row by inserting only when the table is empty and otherwise updating
 * every row. Reads join the chosen column's values across all rows.
 */
package recordStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecordStoreManager {
	public static final int AUTHMODE_ANY = 0;
	public static final int AUTHMODE_PRIVATE = 1;
	public static final String USERID = "useridTab";
	public static final String QS_USERID = "QSuseridTab";
	public static final String TRADE_SET = "tradeTab";
	public static final String OPTION_STOCK = "optionTab";
	public static final String OPTION_FUND = "fundOptionTab";
	public static final String SYSTEM_SET = "systemTab";
	public static final String CONN_TYPE = "connTypeTab";
	public static final String UserType = "userTypeTab";
	public static final String Certificate = "certificateTab";
	public static final String Mobile = "mobileTab";
	public static final String QUOTE_ADD = "quoteaddTab";
	/**
	 * Null after close, or if opening failed in the constructor; insertRecord and readRecord
	 * reopen it before use.
	 */
	private SQLiteDatabase dataBase;
	private static RecordStoreManager instance;
	private static final String dataPath = "/data/data/bravivan.viewActivity";
	private static final String TAB_NAME = "recordstore";
	private static final String DATA_NAME = "record.db";

	private RecordStoreManager() {
		try {
			dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath + "/"
					+ DATA_NAME, null);
		} catch (Exception e) {

		}
		createTable();
	}

	private void createTable() {
		// IF NOT EXISTS lets this run on every new instance without error once the table exists;
		// columns not listed here are added later by readRecord on demand.
		String sql = "CREATE TABLE IF NOT EXISTS recordstore (ID INTEGER PRIMARY KEY,"
				+ "useridTab VARCHAR,tradeTab VARCHAR,optionTab VARCHAR,fundOptionTab VARCHAR,systemTab VARCHAR,"
				+ "connTypeTab VARCHAR,certificateTab VARCHAR,mobileTab VARCHAR,userTypeTab VARCHAR,QSuseridTab VARCHAR,quoteaddTab VARCHAR);";
		try {
			dataBase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 插入配置表
	 */
	public boolean insertRecord(String tab, String content) {
		try {
			String sql;
			if (dataBase == null) {
				dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath + "/"
						+ DATA_NAME, null);
			}
			// The tab name is concatenated into the SQL, so it must be a column name; an unknown
			// column makes this query throw, which the Throwable catch turns into a false result.
			Cursor cursor = dataBase.rawQuery("SELECT " + tab + " FROM "
					+ TAB_NAME, null);
			int cursorLen = cursor.getCount();
			cursor.close();
			// Example: the first write of tradeTab finds no rows and inserts one; later writes of
			// any column find that row and update it, so the table stays at one row.
			if (cursorLen == 0) {
				sql = "insert into recordstore(" + tab + ") values (?)";
			} else {
				// With no WHERE clause this sets the column in every row.
				sql = "update recordstore set " + tab + " = ?";
			}
			dataBase.execSQL(sql, new Object[] { content });
			return true;
		} catch (Throwable e) {
			System.out.println(e.toString());
			return false;
		}

	}

	public void insertQSuserID() {

	}

	/*
	 * 从表中根据tab字段读取数据
	 */
	public String readRecord(String tab) {
		if (dataBase == null) {
			dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath + "/"
					+ DATA_NAME, null);
		}
		Cursor cursor;
		try {
			cursor = dataBase.rawQuery("SELECT " + tab + " FROM " + TAB_NAME,
					null);
		} catch (Exception e) {
			// column missing: add it and query again
			dataBase.execSQL("ALTER TABLE " + TAB_NAME + " ADD " + tab);
			cursor = dataBase.rawQuery("SELECT " + tab + " FROM " + TAB_NAME,
					null);
		}
		int cursorLen = cursor.getCount();
		StringBuffer sb = new StringBuffer();
		if (cursorLen != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int index = cursor.getColumnIndex(tab);
				// A NULL cell comes back as null, and StringBuffer appends it as the text "null",
				// so a column never written in an existing row reads as "null".
				sb.append(cursor.getString(index));
				cursor.moveToNext();
			}
			cursor.close();
			return sb.toString();
		} else {
			cursor.close();
			// With an empty table the two option tabs return the text "null" and every other tab
			// returns an empty string.
			if (OPTION_STOCK.equals(tab) || OPTION_FUND.equals(tab)) {
				return "null";
			}
			return "";
		}
	}

	/*
	 * 单例
	 */
	public static RecordStoreManager getInstance() {
		if (instance == null) {
			instance = new RecordStoreManager();
		}
		return instance;
	}

	/*
	 * 关闭
	 */
	public void close() {
		if (dataBase != null) {
			dataBase.close();
			dataBase = null;
		}
		// Clearing the singleton makes the next getInstance build a new manager and reopen the
		// database.
		instance = null;
	}
}
