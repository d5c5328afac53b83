package tradeData;

/**
 * Receives the trade server's replies. Both methods are called off the UI thread.
 */
public interface TradeOperCallBackListener {
	/**
	 * The reply to a request; TradeOper.getCurTradeOperType() tells which request it answers.
	 */
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase);

	/** The server could not be reached, or did not answer in time. */
	public void timeOut();
}
