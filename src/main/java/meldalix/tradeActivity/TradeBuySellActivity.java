package meldalix.tradeActivity;

/**
 * The buy/sell screen, opened after a login for a buy or a sell. Its own screen is not part of
 * this program: it holds what the login hands on.
 */
public class TradeBuySellActivity extends TradeGTActivity {
	/** The login reply's data table. */
	public static String[][] userInfo;
}
