/*
 * Checks through Robolectric that RecordStoreManager keeps all its tabs in one row of the
 * recordstore table in record.db. It also checks that TradeRecord settings written by finalized()
 * are read back once both singletons are closed and rebuilt. Each test starts from a data folder
 * with no record.db, so no test sees another's rows.
 */
package recordStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tradeData.TradeRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	private static final File DATA_DIR = new File("/data/data/bravivan.viewActivity");

	/**
	 * A new process on a fresh install: the app's data folder, as Android makes it, with no
	 * record.db in it.
	 */
	public static void freshRecordStore() {
		// The folder must exist before listFiles(), which returns null for a missing folder and
		// would make the loop below throw.
		DATA_DIR.mkdirs();
		// The singletons are closed before the delete, so no open instance still holds the
		// database being removed.
		restart();
		for (File f : DATA_DIR.listFiles()) {
			// The prefix match also removes the files SQLite keeps beside record.db, such as its
			// journal.
			if (f.getName().startsWith("record.db"))
				f.delete();
		}
	}

	/** What a restart does: the settings are read anew from record.db. */
	private static void restart() {
		TradeRecord.getInstance().close();
		RecordStoreManager.getInstance().close();
	}

	@Before
	public void setUp() {
		freshRecordStore();
	}

	@Test
	public void settingsSurviveARestart() {
		TradeRecord record = TradeRecord.getInstance();
		record.addRecord(TradeRecord.RECORD_TYPE_USERNAME, "A100200300");
		record.addRecord(TradeRecord.RECORD_TYPE_USERTYPE, "1");
		record.addRecord(TradeRecord.RECORD_TYPE_SERVERS, new String[] { "10.0.0.1:7708", "10.0.0.2:7708" });
		record.finalized();
		// After this no value can come from memory: the next getInstance() must load the settings
		// from record.db.
		restart();

		record = TradeRecord.getInstance();
		assertEquals("A100200300", record.getRecord(TradeRecord.RECORD_TYPE_USERNAME));
		assertEquals("1", record.getRecord(TradeRecord.RECORD_TYPE_USERTYPE));
		// Of the two servers written, getRecord gives back only the first.
		assertEquals("10.0.0.1:7708", record.getRecord(TradeRecord.RECORD_TYPE_SERVERS));
		// SAVEFLAG was never added, so it reads as null rather than an empty string.
		assertNull(record.getRecord(TradeRecord.RECORD_TYPE_SAVEFLAG));
		// the whole servers list is written back as it was read
		record.finalized();
		String stored = RecordStoreManager.getInstance().readRecord(RecordStoreManager.TRADE_SET);
		assertTrue(stored.contains("servers||10.0.0.1:7708|10.0.0.2:7708|||"));
	}

	@Test
	public void oneRowIsUpdatedNotAdded() {
		RecordStoreManager store = RecordStoreManager.getInstance();
		store.insertRecord(RecordStoreManager.TRADE_SET, "first");
		store.insertRecord(RecordStoreManager.TRADE_SET, "second");
		// A different tab still lands in the same row, which is why the count below stays at one.
		store.insertRecord(RecordStoreManager.USERID, "u1");
		restart();

		store = RecordStoreManager.getInstance();
		assertEquals("second", store.readRecord(RecordStoreManager.TRADE_SET));
		assertEquals("u1", store.readRecord(RecordStoreManager.USERID));
		// The file is opened apart from the manager, so the rows are counted as SQLite stores
		// them.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DATA_DIR + "/record.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor rows = db.rawQuery("SELECT ID FROM recordstore", null);
		assertEquals(1, rows.getCount());
		rows.close();
		db.close();
	}

	@Test
	public void emptyAndMissingTabs() {
		RecordStoreManager store = RecordStoreManager.getInstance();
		// an empty table: "null" for the option tabs, "" for the others
		assertEquals("null", store.readRecord(RecordStoreManager.OPTION_STOCK));
		assertEquals("null", store.readRecord(RecordStoreManager.OPTION_FUND));
		assertEquals("", store.readRecord(RecordStoreManager.TRADE_SET));
		// a tab the table lacks is added on read, and can then be written
		assertEquals("", store.readRecord("newTab"));
		assertTrue(store.insertRecord("newTab", "v"));
		// a tab never written in an existing row reads as "null"
		assertEquals("null", store.readRecord(RecordStoreManager.SYSTEM_SET));
		assertEquals("v", store.readRecord("newTab"));
	}
}
