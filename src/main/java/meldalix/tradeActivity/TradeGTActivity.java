/*
 * Gives every trade screen shared helpers: an OK-only alert, closing the wait dialog kept in
 * dialog, grid adapters for toolbars and menus, and the title bar logos once a screen sets
 * backLogo and queryLogo and makes this their touch listener. The trade lock is process-wide: one
 * static main-thread handler and one static Runnable, restarted by startTradeLockTimer, clear
 * AppInfo.hasLogin when time runs out.
 */
package meldalix.tradeActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.AppInfo;

import bravivan.viewActivity.HomeViewActivity;
import bravivan.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the trade screens: the title bar's logos, the wait dialog, alerts, the toolbar menus
 * and the trade lock.
 */
public class TradeGTActivity extends Activity implements View.OnTouchListener {
	protected ImageView backLogo, queryLogo;
	protected TextView titleView;
	protected ProgressDialog dialog;

	/**
	 * Ends the trade login when the trade lock time has run out.
	 */
	private static final Runnable tradeLock = new Runnable() {
		public void run() {
			AppInfo.hasLogin = false;
		}
	};
	private static Handler tradeLockHandler;

	/**
	 * A message here resizes the controls for a small screen, once the layout is set.
	 */
	protected Handler reinitControlHandler = new Handler() {
		public void handleMessage(Message msg) {
			reinitControlsSize();
		}
	};

	/**
	 * Empty hook for subclasses; reinitControlHandler calls it, so a message does nothing unless a
	 * screen overrides it.
	 */
	protected void reinitControlsSize() {
	}

	public void showAlertDialog(String message) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * Does nothing when no wait dialog was created.
	 */
	public void closeWait() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * A toolbar or menu adapter: each item is an image of imageResourceArray above its name.
	 */
	protected SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// imageResourceArray needs at least as many entries as menuNameArray, or this throws
			// ArrayIndexOutOfBoundsException; extra images are ignored.
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		// The two keys are bound in order to item_image and item_text of item_menu.
		return new SimpleAdapter(this, data, R.layout.item_menu, new String[] {
				"itemImage", "itemText" }, new int[] { R.id.item_image,
				R.id.item_text });
	}

	/**
	 * Starts the trade lock anew: AppInfo.tradeLockTime from now the trade login ends. May be
	 * called off the UI thread.
	 */
	protected void startTradeLockTimer() {
		if (tradeLockHandler == null) {
			// Bound to the main looper, not the caller's, so the lock runs on the UI thread even
			// when the caller has no looper.
			tradeLockHandler = new Handler(Looper.getMainLooper());
		}
		// Removing first makes each call restart the full period: a second call 5 minutes in moves
		// the end to 10 minutes after that call.
		tradeLockHandler.removeCallbacks(tradeLock);
		tradeLockHandler.postDelayed(tradeLock, AppInfo.tradeLockTime);
	}

	/**
	 * The title bar's logos: the back logo closes this screen, the query logo opens the home
	 * screen.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == backLogo) {
				finish();
			} else if (v == queryLogo) {
				Intent intent = new Intent();
				intent.setClass(this, HomeViewActivity.class);
				startActivity(intent);
			}
		}
		// True for every event, DOWN included, so the view keeps receiving the gesture and the UP
		// arrives.
		return true;
	}
}
