/*
 * Sends each request from a new thread that holds this client's lock for the whole exchange: it
 * records the request type, opens a fresh socket to the parsed address, sends head and fields,
 * reads the reply, closes the socket and only then calls the listener, still under the lock. Any
 * failure on the way is reported through timeOut instead.
 */
package tradeData;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The trade client. Each request runs on its own thread over one TCP connection to the trade
 * server: it writes a TradeHead and the request's fields (a count, then each field), and reads
 * a TradeHead and a TradeResultBodyPackBase back. Requests are handled one at a time, so while
 * a reply reaches the listener, getCurTradeOperType() is the type of the request it answers.
 */
public class TradeOper {
	/** 验证码请求 */
	private static final int TYPE_AUTHCODE = 4132;
	/** 登录请求 */
	private static final int TYPE_LOGIN = 4131;
	/** Connect and read time-out, in milliseconds. */
	private static final int TIME_OUT = 15000;
	private String address;
	/**
	 * Volatile because the worker thread writes it while other threads read it; -1 until the first
	 * request starts.
	 */
	private volatile int curTradeOperType = -1;

	/**
	 * address is the trade server's "host:port".
	 */
	public TradeOper(Context context, String address) {
		this.address = address;
	}

	public int getCurTradeOperType() {
		return curTradeOperType;
	}

	/**
	 * Asks the server for a verification code of codeLength characters.
	 */
	public void AskAuthCode(String codeType, String codeLength, String reserved,
			TradeOperCallBackListener listener) {
		request(TYPE_AUTHCODE, new String[] { codeType, codeLength, reserved },
				listener);
	}

	/**
	 * Logs in; loginMode "2" sends a verification code as checkValue, "3" a dynamic token.
	 */
	public void AskLogin(int userType, String account, String password,
			String loginMode, String checkValue, int loginCount,
			TradeOperCallBackListener listener) {
		request(TYPE_LOGIN, new String[] { String.valueOf(userType), account,
				password, loginMode, checkValue, String.valueOf(loginCount) },
				listener);
	}

	private void request(final int type, final String[] fields,
			final TradeOperCallBackListener listener) {
		final TradeHead head = new TradeHead(type, TradeHead.DepartmentId);
		new Thread() {
			public void run() {
				// Keeps curTradeOperType equal to the type of the reply being delivered: a second
				// request's thread waits here until the first has called its listener.
				synchronized (TradeOper.this) {
					curTradeOperType = type;
					TradeHead replyHead;
					TradeResultBodyPackBase replyBody;
					Socket socket = new Socket();
					try {
						int colon = address.lastIndexOf(':');
						socket.connect(new InetSocketAddress(address.substring(0, colon),
								Integer.parseInt(address.substring(colon + 1))), TIME_OUT);
						socket.setSoTimeout(TIME_OUT);
						DataOutputStream out = new DataOutputStream(
								new BufferedOutputStream(socket.getOutputStream()));
						head.write(out);
						out.writeInt(fields.length);
						for (int i = 0; i < fields.length; i++) {
							out.writeUTF(fields[i]);
						}
						// The buffered stream holds the whole request until this flush; without it
						// the server gets nothing and the read below waits out the time-out.
						out.flush();
						DataInputStream in = new DataInputStream(
								new BufferedInputStream(socket.getInputStream()));
						replyHead = TradeHead.read(in);
						replyBody = TradeResultBodyPackBase.read(in);
					} catch (Exception e) {
						// Covers connect, I/O, time-out and number format errors alike; the
						// finally still closes the socket before returning.
						listener.timeOut();
						return;
					} finally {
						try {
							socket.close();
						} catch (Exception e) {
						}
					}
					// Runs on this worker thread after the socket is closed, so the listener has
					// to hand UI work to the main thread.
					listener.receiveData(replyHead, replyBody);
				}
			}
		}.start();
	}
}
