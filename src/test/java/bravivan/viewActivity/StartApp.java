/*
 * Launches the home screen and then the trade login screen against a local trade server, waits for
 * the verification code the login screen asks for on opening, and prints the title, account types
 * and code; it asserts nothing.
 */
package bravivan.viewActivity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppInfo;

import java.io.File;

import meldalix.tradeActivity.TradeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.TradeServerStub;

import tradeData.TradeRecord;

/**
 * The start (README): runs the app under Robolectric against the stand-in trade server and
 * prints what the trade login screen shows. Not part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; getPort gives the one bound.
		TradeServerStub server = new TradeServerStub(0, "stubs/accounts.txt").start();
		// the app's data folder, made by Android at install
		new File("/data/data/bravivan.viewActivity").mkdirs();
		// the broker's trade server, as the app saves it
		TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_SERVERS,
				new String[] { "127.0.0.1:" + server.getPort() });
		// Done before the home screen starts, since its onCreate reads the first saved server into
		// AppInfo.ADD_Trade.
		TradeRecord.getInstance().finalized();

		HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class).setup().get();
		home.findViewById(R.id.TradeLogin).performClick();
		// Under Robolectric performClick only records the intent, so the login screen is built
		// from it here.
		TradeLoginActivity login = Robolectric.buildActivity(TradeLoginActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		TextView code = (TextView) login.findViewById(R.id.checkCodeText);
		// At most 500 rounds of 10 ms, about 5 s; idling the main looper runs the work queued for
		// it, such as the screen's handling of the reply.
		for (int i = 0; i < 500 && code.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("title: " + ((TextView) login.findViewById(R.id.TitleText)).getText());
		Spinner accType = (Spinner) login.findViewById(R.id.spinnerAcc);
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < accType.getCount(); i++)
			types.append(i == 0 ? "" : " / ").append(accType.getItemAtPosition(i));
		System.out.println("account types: " + types);
		System.out.println("verification code from " + AppInfo.ADD_Trade + ": " + code.getText());
		server.close();
	}
}
