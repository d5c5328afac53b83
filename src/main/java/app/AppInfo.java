package app;

import tradeData.TradeOper;

/**
 * State shared by the app's screens for the whole process.
 */
public class AppInfo {
	/** The trade client, built once by the trade login screen and reused by later screens. */
	public static TradeOper tradeOper = null;
	/**
	 * The broker's trade server, "host:port": the first of the saved servers
	 * (TradeRecord.RECORD_TYPE_SERVERS), taken when the app starts.
	 */
	public static String ADD_Trade = null;
	/** The broker's service number shown on the trade login screen. */
	public static String ADD_TradeServiceNumber = "";
	/** The screen's size class, set when the app starts: "HVGA" for 320x480 pixels. */
	public static String SCREEN_TYPE = "";
	/** True from a successful trade login until the trade lock time runs out. */
	public static boolean hasLogin = false;
	/** How long a trade login lasts, in milliseconds. */
	public static long tradeLockTime = 10 * 60 * 1000;
}
