/*
 * Starts the app: on creation it records itself as the shared home screen, sets the screen size
 * class and loads the trade server address into AppInfo, then wires the trade button to open the
 * login screen. Other screens later call OnAction on HomeInstance to change the section named in
 * the title.
 */
package bravivan.viewActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.tradeActivity.TradeLoginActivity;

import tradeData.TradeRecord;

/**
 * The launcher: the home screen with its sections, and the way into the trade login.
 */
public class HomeViewActivity extends Activity implements AppOper {
	/** The running home screen, which other screens switch to a section. */
	public static HomeViewActivity HomeInstance = null;
	/** The sections' names by number; 1 is not opened from the trade screens. */
	private final String[] sectionNames = { "资讯", "", "自选", "综合选股", "账户诊断",
			"理财中心", "我的空间" };
	private TextView titleView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so trade screens can reach this instance through HomeInstance; a newer home
		// screen replaces it.
		HomeInstance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Only an exact 320x480 is "HVGA"; any other size is kept as width "x" height, e.g.
		// "480x800".
		if (dm.widthPixels == 320 && dm.heightPixels == 480)
			AppInfo.SCREEN_TYPE = "HVGA";
		else
			AppInfo.SCREEN_TYPE = dm.widthPixels + "x" + dm.heightPixels;
		// The trade server is the first of the broker's saved servers.
		AppInfo.ADD_Trade = TradeRecord.getInstance().getRecord(
				TradeRecord.RECORD_TYPE_SERVERS);

		setContentView(R.layout.main);
		titleView = (TextView) findViewById(R.id.TitleText);
		Button tradeLogin = (Button) findViewById(R.id.TradeLogin);
		tradeLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeViewActivity.this, TradeLoginActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Action 1 switches to the section numbered by arg and shows its name in the title.
	 */
	public void OnAction(BaseControl self, int actionid, Object arg) {
		if (actionid == 1) {
			// arg must be an Integer from 0 to 6, since it indexes sectionNames: 2 shows "自选".
			titleView.setText(sectionNames[((Integer) arg).intValue()]);
		}
	}

	public void dispatch(int OrderID, Object arg) {
	}
}
