package meldalix.tradeActivity.fund;

import meldalix.tradeActivity.TradeGTActivity;

/**
 * The fund screens, opened after a login for a fund trade. Its own screen is not part of this
 * program.
 */
public class FundHomeActivity extends TradeGTActivity {
}
