/*
 * Runs the trade login screen under Robolectric against one local trade server built from
 * stubs/accounts.txt. Each test starts from an empty record store, no shared client and no login,
 * then opens the screen as the home screen does or with its own intent. Server replies come back
 * on TradeOper's worker thread and reach the screen through the main looper, so tests poll with
 * waitUntil, which idles the looper between sleeps. Some cases are reached by handing a
 * TradeResultBodyPackBase straight to receiveData.
 */
package meldalix.tradeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppInfo;

import bravivan.viewActivity.HomeViewActivity;
import bravivan.viewActivity.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import meldalix.tradeActivity.fund.FundHomeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import recordStore.RecordStoreTest;

import stubs.TradeServerStub;

import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

/**
 * The trade login screen as the app opens it, against the stand-in trade server.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
	/**
	 * Shared by all tests and bound to a free port, which saveServer writes into the saved server
	 * address.
	 */
	private static TradeServerStub server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new TradeServerStub(0, "stubs/accounts.txt").start();
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.close();
	}

	@Before
	public void freshApp() {
		// Static state outlives a test: the record store, the shared client, which the screen
		// would otherwise reuse with an earlier test's address, and the login flag.
		RecordStoreTest.freshRecordStore();
		AppInfo.tradeOper = null;
		AppInfo.hasLogin = false;
	}

	private static void saveServer(String address) {
		// Must run before the home screen is built, because its onCreate copies the first saved
		// server into AppInfo.ADD_Trade.
		TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_SERVERS, new String[] { address });
		TradeRecord.getInstance().finalized();
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 10 ms, about 10 s; each round idles the main looper so replies
		// queued for it run.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a condition that never held fails the test here.
		assertTrue(condition.call());
	}

	/** The message of the alert on top, or null when none shows. */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed alert stays the latest one, hence the isShowing check.
		if (dialog == null || !dialog.isShowing())
			return null;
		return shadowOf(dialog).getMessage().toString();
	}

	private static void waitForAlert(final String message) throws Exception {
		waitUntil(() -> message.equals(alert()));
	}

	/** Starts the app, taps 交易 and opens the screen that it starts. */
	private static TradeLoginActivity openLogin() {
		HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class).setup().get();
		// The click only records the intent; building the activity from it gives the screen
		// exactly what the home screen sent.
		home.findViewById(R.id.TradeLogin).performClick();
		return Robolectric.buildActivity(TradeLoginActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Opens the login screen with a saved trade server and waits for the first code. */
	private static TradeLoginActivity openLoginWithCode() throws Exception {
		saveServer("127.0.0.1:" + server.getPort());
		TradeLoginActivity login = openLogin();
		final TextView code = (TextView) login.findViewById(R.id.checkCodeText);
		// The server's codes are four characters, so the wait ends once one is shown.
		waitUntil(() -> code.getText().length() == 4);
		return login;
	}

	private static String text(TradeLoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	/**
	 * accType is a spinner position; check fills the one entry used for either the verification
	 * code or the token, depending on the login type.
	 */
	private static void fill(TradeLoginActivity login, int accType, String account, String pwd, String check) {
		((Spinner) login.findViewById(R.id.spinnerAcc)).setSelection(accType);
		((EditText) login.findViewById(R.id.accEditText)).setText(account);
		((EditText) login.findViewById(R.id.pwdEditText)).setText(pwd);
		((EditText) login.findViewById(R.id.checkEditText)).setText(check);
	}

	private static void loginAndWait(final TradeLoginActivity login) throws Exception {
		login.findViewById(R.id.confirm).performClick();
		// A successful login finishes the screen; a refused one leaves it open, so waitUntil fails
		// after its time limit.
		waitUntil(() -> login.isFinishing());
	}

	@Test
	public void startOpensTradeLogin() {
		HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class).setup().get();
		home.findViewById(R.id.TradeLogin).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(TradeLoginActivity.class.getName(), intent.getComponent().getClassName());
		// Opened with no extras, unlike loginFor, which passes tradeType and stockCode.
		assertNull(intent.getExtras());
	}

	/**
	 * 320x480 dp at mdpi is 320x480 pixels, so onCreate sets SCREEN_TYPE to "HVGA"; the title bar
	 * height checked below is the one the screen gives that size.
	 */
	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void screenShowsSavedTypeAndAccount() {
		// Saved type "1" selects spinner position 1, and save flag "true" with a saved name fills
		// the account field.
		TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_USERTYPE, "1");
		TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_SAVEFLAG, "true");
		TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_USERNAME, "A100200300");
		AppInfo.ADD_TradeServiceNumber = "95500";
		TradeLoginActivity login = openLogin();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("委托交易", text(login, R.id.TitleText));
		Spinner accType = (Spinner) login.findViewById(R.id.spinnerAcc);
		assertEquals(5, accType.getCount());
		assertEquals("上海A股", accType.getSelectedItem());
		assertEquals("A100200300", text(login, R.id.accEditText));
		assertEquals(2, ((Spinner) login.findViewById(R.id.spinnerLoginType)).getCount());
		assertEquals("95500", text(login, R.id.tradeServiceNumber));
		assertEquals(30, login.findViewById(R.id.MyTitleLayout).getLayoutParams().height);
	}

	@Test
	public void verificationCodeComesFromTheServer() throws Exception {
		TradeLoginActivity login = openLoginWithCode();
		final TextView code = (TextView) login.findViewById(R.id.checkCodeText);
		// Cleared so the wait below passes only on a new code, asked for by tapping the code.
		code.setText("");
		code.performClick();
		waitUntil(() -> code.getText().toString().matches("[0-9]{4}"));

		// a refusal shows the server's message
		TradeResultBodyPackBase refusal = new TradeResultBodyPackBase();
		refusal.m_sResultCode = "2001";
		refusal.m_sResultMsg = "验证码服务暂停";
		// No head is given: the client's current type is still the code request, which tells the
		// screen what this reply answers.
		login.receiveData(null, refusal);
		waitForAlert("验证码服务暂停");

		// a success that holds no code shows the message and keeps the code shown
		code.setText("1234");
		TradeResultBodyPackBase headerOnly = new TradeResultBodyPackBase();
		headerOnly.m_sResultCode = "0000";
		headerOnly.m_sResultMsg = "验证码未生成";
		// Only the header row, since row 0 holds the column names, so the reply carries no code.
		headerOnly.m_sData = new String[][] { { "验证码" } };
		login.receiveData(null, headerOnly);
		waitForAlert("验证码未生成");
		assertEquals("1234", code.getText().toString());
	}

	@Test
	public void noTradeAddress() throws Exception {
		// After freshApp no server is saved, so both the code tap and the login stop at alerts.
		TradeLoginActivity login = openLogin();
		login.findViewById(R.id.checkCodeText).performClick();
		waitForAlert("交易地址异常，请联系客服！");
		login.findViewById(R.id.confirm).performClick();
		waitForAlert("请先选择券商！");
	}

	@Test
	public void switchingLoginType() throws Exception {
		TradeLoginActivity login = openLoginWithCode();
		Spinner loginType = (Spinner) login.findViewById(R.id.spinnerLoginType);
		final TextView code = (TextView) login.findViewById(R.id.checkCodeText);
		((EditText) login.findViewById(R.id.checkEditText)).setText("1234");
		// Position 1 is the dynamic token: the code is hidden, token sync shown, the label changed
		// and the typed entry cleared.
		loginType.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, code.getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.tokensync).getVisibility());
		assertEquals("动态令牌：", text(login, R.id.loginTypeLabel));
		assertEquals("", text(login, R.id.checkEditText));

		code.setText("");
		loginType.setSelection(0);
		// Going back to position 0 asks the server for a new code.
		waitUntil(() -> code.getText().length() == 4);
		assertEquals(View.VISIBLE, code.getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.tokensync).getVisibility());
	}

	@Test
	public void loginOpensTradeHome() throws Exception {
		TradeLoginActivity login = openLoginWithCode();
		// The test expects the server's user name for this account, 880002, rather than the typed
		// one.
		fill(login, 1, "A100200300", "222222", text(login, R.id.checkCodeText));
		loginAndWait(login);

		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(TradeHomeActivity.class.getName(), intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		assertEquals(1, extras.getInt("userType"));
		assertEquals("880002", extras.getString("userName"));
		assertEquals("222222", extras.getString("password"));
		assertEquals("您的账户风险等级为保守型", extras.getString("notice"));
		assertEquals("", extras.getString("message"));
		assertEquals("资金账号", TradeHomeActivity.userInfo[0][0]);
		assertTrue(AppInfo.hasLogin);
		// the settings saved by the login: account type and save flag; the account not ticked
		TradeRecord.getInstance().close();
		// Read after close(), so these are the values the login stored; position 1 was stored as
		// "1".
		assertEquals("1", TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERTYPE));
		assertEquals("false", TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_SAVEFLAG));
		assertNull(TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERNAME));
	}

	@Test
	public void tickedAccountIsKeptAndTradeLockEndsTheLogin() throws Exception {
		TradeLoginActivity login = openLoginWithCode();
		fill(login, 0, "10001", "111111", text(login, R.id.checkCodeText));
		// Ticks record account, so the account is saved with the login.
		login.findViewById(R.id.recordAcc).performClick();
		loginAndWait(login);
		TradeRecord.getInstance().close();
		assertEquals("10001", TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERNAME));
		// Position 0 is stored as type "5", while position 1 is stored as "1" and position 2 logs
		// in as type 2.
		assertEquals("5", TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERTYPE));

		assertTrue(AppInfo.hasLogin);
		// The clock moves to 1 s before tradeLockTime, 599000 ms by default, and the flag is still
		// set; one more second reaches 600000 ms and the lock runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppInfo.tradeLockTime - 1000));
		assertTrue(AppInfo.hasLogin);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(AppInfo.hasLogin);
	}

	/** Logs in from a screen that was opened for tradeType, with a token, and gives what it opens. */
	private Intent loginFor(int tradeType) throws Exception {
		saveServer("127.0.0.1:" + server.getPort());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeLoginActivity.class);
		intent.putExtra("tradeType", tradeType);
		intent.putExtra("stockCode", "600000");
		// Built first so HomeInstance exists and ADD_Trade holds the saved server.
		Robolectric.buildActivity(HomeViewActivity.class).setup();
		TradeLoginActivity login = Robolectric.buildActivity(TradeLoginActivity.class, intent).setup().get();
		((Spinner) login.findViewById(R.id.spinnerLoginType)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 with token "112233"; the test expects this account to log in as 880003 with
		// type 2.
		fill(login, 2, "0100200300", "333333", "112233");
		loginAndWait(login);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void loginRoutesByTradeType() throws Exception {
		Intent buySell = loginFor(1);
		assertEquals(TradeBuySellActivity.class.getName(), buySell.getComponent().getClassName());
		// Trade type 1 goes to the buy/sell screen, passed on as buysellIndex along with the stock
		// code.
		assertEquals(1, buySell.getIntExtra("buysellIndex", -1));
		assertEquals("600000", buySell.getStringExtra("stockCode"));
		assertEquals("880003", buySell.getStringExtra("userName"));
		assertEquals(2, buySell.getIntExtra("userType", -1));

		Intent fund = loginFor(3);
		assertEquals(FundHomeActivity.class.getName(), fund.getComponent().getClassName());
		// Trade type 3 goes to the fund screens as selectIndex, with the typed password and an
		// empty notice.
		assertEquals(3, fund.getIntExtra("selectIndex", -1));
		assertEquals("333333", fund.getStringExtra("password"));
		assertEquals("", fund.getStringExtra("notice"));
	}

	@Test
	public void loginChecks() throws Exception {
		TradeLoginActivity login = openLoginWithCode();
		View confirm = login.findViewById(R.id.confirm);
		// These checks run before any request, as alert() is read right after the click with no
		// waiting. A blank account counts as empty, and the order is account, password, code, then
		// token.
		fill(login, 0, " ", "111111", "1234");
		confirm.performClick();
		assertEquals("账号不能为空", alert());
		fill(login, 0, "10001", "", "1234");
		confirm.performClick();
		assertEquals("密码不能为空", alert());
		fill(login, 0, "10001", "111111", "");
		confirm.performClick();
		assertEquals("验证码不能为空", alert());
		((Spinner) login.findViewById(R.id.spinnerLoginType)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		confirm.performClick();
		assertEquals("动态令牌不能为空", alert());

		// a broker whose business tag is "1" needs a branch
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeLoginActivity.class);
		intent.putExtra("businesstag", "1");
		login = Robolectric.buildActivity(TradeLoginActivity.class, intent).setup().get();
		// The entry fields of this new screen are empty, yet this alert shows, so the branch check
		// comes before the empty-field checks.
		login.findViewById(R.id.confirm).performClick();
		assertEquals("请先选择营业部！", alert());
	}

	@Test
	public void refusedLoginsShowTheServersMessage() throws Exception {
		TradeLoginActivity login = openLoginWithCode();
		String code = text(login, R.id.checkCodeText);
		View confirm = login.findViewById(R.id.confirm);
		fill(login, 0, "10001", "000000", code);
		confirm.performClick();
		waitForAlert("密码错误");
		// A code that differs from the shown one: "1111" if the shown code is "0000", otherwise
		// "0000".
		fill(login, 0, "10001", "111111", code.equals("0000") ? "1111" : "0000");
		confirm.performClick();
		waitForAlert("验证码错误");
		((Spinner) login.findViewById(R.id.spinnerLoginType)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		fill(login, 0, "10001", "111111", "999999");
		confirm.performClick();
		waitForAlert("动态令牌错误");
		// A refusal only alerts; the screen stays open for another try.
		assertFalse(login.isFinishing());

		// result 5015 ends the login with nothing shown
		int shown = ShadowDialog.getShownDialogs().size();
		TradeResultBodyPackBase silent = new TradeResultBodyPackBase();
		silent.m_sResultCode = "5015";
		silent.m_sResultMsg = "5015";
		// Handled as a login reply, since the client's last request was the token login.
		login.receiveData(null, silent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(AppInfo.hasLogin);
	}

	@Test
	public void networkFailure() throws Exception {
		// Binding port 0 and closing it leaves a port with nothing listening, so the code request
		// sent on opening is refused and reported through timeOut.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		saveServer("127.0.0.1:" + closed.getLocalPort());
		openLogin();
		waitForAlert("网络连接失败！");
		// The first dialog shown in this test is the wait dialog of that request; the failure must
		// close it.
		waitUntil(() -> { Dialog wait = ShadowDialog.getShownDialogs().get(0); return !wait.isShowing(); });
	}

	@Test
	public void tokenSyncAndCancel() throws Exception {
		TradeLoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.accEditText)).setText("10001");
		// Token sync opens with the typed account as extra "account".
		login.findViewById(R.id.tokensync).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(TradeTokenTimeSyncActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("10001", intent.getStringExtra("account"));

		// Goes to the home screen and finishes this one.
		login.findViewById(R.id.cancle).performClick();
		assertEquals(HomeViewActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	private String homeTitle() {
		// Reads the newest home screen, since each openLogin builds a new one and it replaces
		// HomeInstance.
		return ((TextView) HomeViewActivity.HomeInstance.findViewById(R.id.TitleText)).getText().toString();
	}

	@Test
	public void toolbarAndPopupMenu() throws Exception {
		String[] sections = { "自选", "资讯" };
		// Toolbar item 1 shows section 2, "自选", and item 2 shows section 0, "资讯", on the home
		// screen; each closes the login screen.
		for (int i = 1; i <= 2; i++) {
			TradeLoginActivity login = openLogin();
			((GridView) login.findViewById(R.id.GridView_toolbar)).performItemClick(null, i, i);
			assertEquals(sections[i - 1], homeTitle());
			assertTrue(login.isFinishing());
		}
		TradeLoginActivity login = openLogin();
		GridView toolbar = (GridView) login.findViewById(R.id.GridView_toolbar);
		// Item 3 leaves the screen open; item 0 goes home and finishes it.
		toolbar.performItemClick(null, 3, 3);
		assertFalse(login.isFinishing());
		toolbar.performItemClick(null, 0, 0);
		assertEquals(HomeViewActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		// Popup items 0 to 3 show sections 4, 5, 6 and 3 of the home screen's section names.
		String[] menu = { "账户诊断", "理财中心", "我的空间", "综合选股" };
		for (int i = 0; i < menu.length; i++) {
			login = openLogin();
			toolbar = (GridView) login.findViewById(R.id.GridView_toolbar);
			// Item 4 opens the popup menu; a choice switches the home section and closes the
			// popup.
			toolbar.performItemClick(null, 4, 4);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// The item grid sits two levels down in the popup's content.
			GridView items = (GridView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
			items.performItemClick(null, i, i);
			assertEquals(menu[i], homeTitle());
			assertFalse(popup.isShowing());
		}
		// Two more taps on item 4 open the popup and close it again.
		toolbar.performItemClick(null, 4, 4);
		toolbar.performItemClick(null, 4, 4);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	private static void touch(View view) {
		// A DOWN then an UP, since onTouch acts only on UP.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void titleBarLogos() {
		TradeLoginActivity login = openLogin();
		// The query logo opens the home screen and keeps this one; the back logo only finishes it.
		touch(login.findViewById(R.id.queryLogo));
		assertEquals(HomeViewActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(login.isFinishing());
		touch(login.findViewById(R.id.backLogo));
		assertTrue(login.isFinishing());
	}
}
