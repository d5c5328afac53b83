/*
 * Keeps the login results in static fields, shared by every instance of the trade home screen for
 * the process.
 */
package meldalix.tradeActivity;

/**
 * The trade home screen, opened after a login. Its own screen is not part of this program: it
 * holds what the login hands on.
 */
public class TradeHomeActivity extends TradeGTActivity {
	/** The login reply's data table. */
	public static String[][] userInfo;
	public static int userType;
	public static String userName;
	public static String password;
}
