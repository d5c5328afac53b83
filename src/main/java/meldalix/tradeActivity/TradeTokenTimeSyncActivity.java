package meldalix.tradeActivity;

/**
 * The dynamic token's time sync screen, opened with extra "account". Its own screen is not part
 * of this program.
 */
public class TradeTokenTimeSyncActivity extends TradeGTActivity {
}
