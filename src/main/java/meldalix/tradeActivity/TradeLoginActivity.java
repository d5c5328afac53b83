/*
 * Runs the trade login screen. It fills the account form from intent extras or saved records, gets
 * a check code or accepts a token, and sends the login through the shared TradeOper. Replies come
 * back to receiveData. On success it saves the account choices and opens the fund, buy/sell or
 * trade home screen, chosen by tradeTypeIndex. Alerts, the check code text and the closing of the
 * wait dialog go through Handler fields so they run on the main thread. The bottom toolbar and a
 * popup grid leave this screen for sections of HomeViewActivity.
 */
package meldalix.tradeActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.tradeActivity.fund.FundHomeActivity;

import bravivan.viewActivity.HomeViewActivity;
import bravivan.viewActivity.R;

import java.util.ArrayList;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * Passes itself as the listener of each TradeOper request it sends.
 */
public class TradeLoginActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener, AppOper {
	private EditText accET, pwdET, checkET;
	private TextView checkCodeText;
	private GridView toolbarGrid;
	private PopupWindow popup;
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;
	private Spinner accType, spinnerLoginType;
	/**
	 * Static handle to the most recently created login screen, set in onCreate.
	 */
	public static TradeLoginActivity tradeLoginInstance = null;
	/**
	 * Cleared in onPause; while it is false, messages posted through dispatch no longer close the
	 * wait dialog.
	 */
	private boolean isShow = true;
	private CheckBox saveAccFlag;
	private String[] menu_toolbar_name_array = { "主页", "自选","资讯","交易", "更多"};
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,R.drawable.info,R.drawable.trade,R.drawable.more};
	/**
	 * Indexed by the account spinner position. The spinner lists the five labels of userTypeStr,
	 * so positions 0 to 4 send the codes 5, 1, 2, 3 and 4.
	 */
	private final int[] userType = { 5, 1,2,3,4, 12, 13, 14};
	private final String[] userTypeStr = { "客户号", "上海A股", "深圳A股","上海B股", "深圳B股"};
	private String userName = "";
	private String password = "";
	/**
	 * Chooses the screen opened after login: 2 to 4 open the fund screen, 0 or 1 the buy/sell
	 * screen, and -1 (no extras) the trade home screen.
	 */
	private int tradeTypeIndex = -1;
	private String curUserType = "";
	private String stockCode = "";
	private String secomName = "";
	private String businesstag = "";
	private String departmentName = "";
	private String departmentId = "";
	/**
	 * True in check-code mode and false in token mode. It picks the mode "2" or "3" sent with the
	 * login and the message shown for an empty code field.
	 */
	private boolean checkCodeFlag = false;
	private String savaAcc = "";
	/**
	 * Filled from a successful login reply and cleared on each resume, so an earlier notice is not
	 * passed on.
	 */
	private String mStrNotice, mStrAnnounce;
	
	/**
	 * Position 0 chooses check-code login and position 1 token login, as handled by the spinner
	 * listener in onCreate.
	 */
	private String[] loginTypes = { "验  证  码", "动态令牌"};
	
	TradeOper tradeOper;
	/**
	 * Built while the activity is constructed, so this handler and the others deliver on the main
	 * thread whatever thread posts to them.
	 */
	private Handler showWait = new Handler() {
		public void handleMessage(Message msg) {
			if (isShow) {
				fillData();
				closeWait();
			}
		}
	};
	
	private Handler alertNoticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			showAlertDialog((String) msg.obj);
		}
	};
	
	/**
	 * 更新验证码文本的handler
	 */
	private Handler updateCheckCodeValue = new Handler() {
		// msg.obj must not be null, since toString is called on it.
		public void handleMessage(Message msg) {
			checkCodeText.setText(msg.obj.toString());
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One TradeOper is kept in AppInfo and shared. It is built with the trade address only
		// when none exists yet.
		if(AppInfo.tradeOper == null)
		{
			AppInfo.tradeOper = new TradeOper(this,AppInfo.ADD_Trade);
		}
		tradeOper = AppInfo.tradeOper;


		TradeRecord.getInstance().getRecord(TradeRecord.RECORD_LOGIN_TYPE);
		checkCodeFlag = true;
		isShow = true;
		setContentView(R.layout.trade_login_layout);
		tradeLoginInstance = this;
		tradeTypeIndex = -1;
		// Extras, when present, override the saved records. Each blank string extra is then
		// replaced from TradeRecord below.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			tradeTypeIndex = bundle.getInt("tradeType");
			stockCode = bundle.getString("stockCode");
			curUserType = bundle.getString("curUserType");
			userName = bundle.getString("userName");
			secomName = bundle.getString("secomName");
			businesstag = bundle.getString("businesstag");
			departmentName = bundle.getString("departmentName");
			departmentId = bundle.getString("departmentId");
			savaAcc = bundle.getString("savaAcc");			
		}
		// On HVGA screens the title bar is shrunk by reinitControlsSize, reached through
		// reinitControlHandler.
		if(AppInfo.SCREEN_TYPE.equals("HVGA"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		
		// Values missing from the intent fall back to the saved records.
		if(curUserType == null || curUserType.trim().length() < 1)
		{
			curUserType = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERTYPE);
		}
		if(secomName == null || secomName.trim().length() < 1)
		{
			secomName = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_BROKERNAME);
		}
		if(businesstag == null || businesstag.trim().length() < 1)
		{
			businesstag = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_SELECTDEPARTMENTFLAG);
		}
		if(departmentName == null || departmentName.trim().length() < 1)
		{
			departmentName = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_DEPARTMENTNAME);
		}
		if(departmentId == null || departmentId.trim().length() < 1)
		{
			departmentId = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_DEPARTMENTCODE);
			// With neither an extra nor a saved code, "000000" is used. The confirm check treats
			// that value as no branch chosen when businesstag is "1".
			if(departmentId == null || departmentId.trim().length() < 1)
			{
				departmentId = "000000"; 
			}
		}
		if(savaAcc == null || savaAcc.trim().length() < 1)
		{		
			savaAcc = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_SAVEFLAG);
			if(savaAcc == null || savaAcc.trim().length() < 1)
			{
				savaAcc = "false";
			}
		}
		
		// Set before any request is sent, so later trade requests see this branch code.
		TradeHead.DepartmentId = departmentId;
		
		Button btnConfirm = (Button) findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);
		Button btnCancle = (Button) findViewById(R.id.cancle);
		btnCancle.setOnClickListener(this);
		Button tokenSync = (Button) findViewById(R.id.tokensync);
		tokenSync.setOnClickListener(this);
		
		checkCodeText = (TextView) findViewById(R.id.checkCodeText);
		// Tapping the code text fetches a new code, or shows an address alert when no trade
		// address is set.
		checkCodeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (AppInfo.ADD_Trade == null
						|| AppInfo.ADD_Trade.trim().length() < 1)
					errorReport("交易地址异常，请联系客服！");
				else {
					requestData();
				}
			}
		});
		accET = (EditText) findViewById(R.id.accEditText);
		pwdET = (EditText) findViewById(R.id.pwdEditText);
		checkET = (EditText) findViewById(R.id.checkEditText);
		saveAccFlag = (CheckBox) findViewById(R.id.recordAcc);
		accType = (Spinner) findViewById(R.id.spinnerAcc);
		ArrayList<String> accInfo = new ArrayList<String>();
		for (int i = 0; i < userTypeStr.length; i++)
			accInfo.add(userTypeStr[i]);
		
		ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(
				this, R.layout.my_simple_spinner_item, accInfo);
		
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		accType.setAdapter(allKAdp);
		// curUserType must parse as an int. "0" matches no entry in userType, so the spinner keeps
		// its first item.
		if(curUserType == null || curUserType.trim().length() < 1)
		{
			curUserType = "0";
		}
		for (int i = 0; i < userType.length; i++)
			if (userType[i] == Integer.parseInt(curUserType)) {
				accType.setSelection(i);
				break;
			}
		// Anything other than "true" (ignoring case) parses as false, and the account box is then
		// left empty.
		boolean saveFlag = Boolean.parseBoolean(savaAcc);
		saveAccFlag.setChecked(saveFlag);
		if (saveFlag)
			accET.setText(TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERNAME));
		
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo=(ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("委托交易");
		
		initPopupMenu();
		
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(this.getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 3 is this trade screen, so it does nothing. Positions 1 and 2 open the
				// home screen and then ask it for section 2 or 0.
				if(position == 0)
				{
					Intent intent = new Intent();   
					intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
				}
				else if(position == 1)
				{
					Intent intent = new Intent();   
					intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				}
				else if(position == 2)
				{
					Intent intent = new Intent();   
					intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				}
				// The popup is placed at the bottom of the scroll view, raised by the toolbar
				// height so it sits above the toolbar. A second tap closes it.
				if (position == 4) {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation((View) findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}

		});

		// checkCodeFlag was set true above, so the login mode spinner is set up here.
		if(checkCodeFlag)
		{
			// 验证码
			findViewById(R.id.checklinearLayout).setVisibility(View.VISIBLE);
			spinnerLoginType = (Spinner) findViewById(R.id.spinnerLoginType);
			spinnerLoginType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					checkET.setText("");
					// The two-argument form: under Robolectric, setSelection(int) calls this listener again.
					spinnerLoginType.setSelection(position, false);
					
					// 根据验证码/动态令牌的切换标注当前的登录方式
					((TextView)findViewById(R.id.loginTypeLabel)).setText(spinnerLoginType.getItemAtPosition(position).toString()+"：");
					
					// Choosing check-code mode fetches a fresh code at once. Token mode hides the
					// code text and shows the token sync button instead.
					if(position == 0)
					{
						checkCodeFlag = true;
						checkCodeText.setVisibility(View.VISIBLE);
						findViewById(R.id.tokensync).setVisibility(View.GONE);
						requestData();
					}
					else if(position == 1)
					{
						checkCodeFlag = false;
						checkCodeText.setVisibility(View.GONE);	
						findViewById(R.id.tokensync).setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			ArrayList<String> loginTypeInfo = new ArrayList<String>();
			for (int i = 0; i < loginTypes.length; i++)
				loginTypeInfo.add(loginTypes[i]);
			
			ArrayAdapter<String> allLoginType = new ArrayAdapter<String>(
					this, R.layout.my_simple_spinner_item, loginTypeInfo);
			
			allLoginType.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			spinnerLoginType.setAdapter(allLoginType);
		}
		else
		{
			findViewById(R.id.checklinearLayout).setVisibility(View.GONE);
			
		}
		
		((TextView)findViewById(R.id.tradeServiceNumber)).setText(AppInfo.ADD_TradeServiceNumber);
	}
	
	@Override
	protected void reinitControlsSize() {
		//缩小标题
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		// Layout heights are in pixels, so the title bar becomes 30 pixels high.
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);		
		
	}
	
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);// 为其创建一个容器对象
		mLayout.setOrientation(LinearLayout.VERTICAL);// 设置将其对象中放置的控件展现方式为纵向线性排列

		mGridView = new GridView(this);

		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));// 填充父窗口宽度
		mGridView.setSelector(R.drawable.toolbar_menu_item);// 设置GridView控件焦点时的样式
		mGridView.setNumColumns(4);// 设置控件列数为4
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置GridView拉伸的模式为拉伸其宽度
		mGridView.setVerticalSpacing(10);// 设置控件固定为10像素宽度的间隔
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);// 设置控件展现方式为居中

		String[] name_array = { "账户诊断","理财中心","我的空间","综合选股" };
		int[] image_array = { R.drawable.zhanghuzhenduan,R.drawable.licaizhongxin,R.drawable.my_space,R.drawable.zonghexuangu };
		mGridView.setAdapter(this.getMenuAdapter(name_array, image_array));
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each item opens the home screen and asks it for section 4, 5, 6 or 3. It then
				// closes the popup and this screen.
				if(position == 0)
				{
					Intent intent = new Intent();   
					intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if(position == 1)
				{
					Intent intent = new Intent();   
					intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if(position == 2)
				{
					Intent intent = new Intent();   
					intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if(position == 3)
				{
					Intent intent = new Intent();   
					intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();
				}
				
			}

		});

		mLayout.addView(mGridView);// 将GridView放入到容器对象中

		mViewFlipper.addView(mLayout);// 将容器对象放到ViewFliper容器中
		mViewFlipper.setFlipInterval(60000);

		// 用ViewFliper创建一个弹出窗口对象
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));// 设置窗口背景
		popup.setFocusable(true);// 设置窗口可获取焦点

		popup.update();// 更新弹出窗口参数
	}
	@Override
	protected void onResume()
	{
		// Cleared before each showing, so values from an earlier login reply are not carried into
		// the next one.
		mStrNotice = null;
		mStrAnnounce = null;
		super.onResume();
	}
	/**
	 * Shows the wait dialog and asks TradeOper for a new check code; a reply of type 4132 is
	 * handled in receiveData. Nothing is sent while the trade address is blank.
	 */
	private void requestData() {
		if (AppInfo.ADD_Trade != null && AppInfo.ADD_Trade.trim().length() > 0) {
			showWaiting();
			tradeOper.AskAuthCode("0", "4", "0", this);	
		}
	}

	/**
	 * Only posts an empty message to showWait, so the follow-up UI work runs on the main thread.
	 * The order ID and argument are not read.
	 */
	public void dispatch(int OrderID, Object arg) {
		Message msg = new Message();
		showWait.sendMessage(msg);
	}

	private void fillData() {
	}

	/**
	 * Goes through alertNoticeHandler so the dialog is shown on the main thread even when this is
	 * called from a request callback.
	 */
	public void errorReport(String info) {
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	/**
	 * From here on, showWait no longer closes the wait dialog.
	 */
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	
	public void OnAction(BaseControl self, int actionid, Object arg) {
	}

	/**
	 * Stores an indeterminate, cancelable dialog in the inherited dialog field, which closeWait
	 * closes. Each call creates a new dialog.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true,
				true);
	}

	public void onClick(View v) {
		// Checks run in this order: trade address, branch (only when businesstag is "1"), account,
		// password, then code or token. The first failure shows its alert and stops.
		if (v.getId() == R.id.confirm) {
			if (AppInfo.ADD_Trade == null
					|| AppInfo.ADD_Trade.trim().length() < 1) {
				showAlertDialog("请先选择券商！");
				return;
			}
			if("1".equals(businesstag))
			{
				if(departmentId == null || departmentId.equals("") || departmentId.equals("000000"))
				{
					showAlertDialog("请先选择营业部！");
					return;
				}
			}
			
			String accStr = accET.getText().toString();
			String pwdStr = pwdET.getText().toString();
			String checkStr = checkET.getText().toString();

			if (accStr.trim().length() == 0) {
				showAlertDialog("账号不能为空");
				return;
			}

			if (pwdStr.trim().length() == 0) {
				showAlertDialog("密码不能为空");
				return;
			}
			if (checkStr.trim().length() == 0) {
				if(checkCodeFlag)
				{
					showAlertDialog("验证码不能为空");
					return;
				}
				else
				{
					showAlertDialog("动态令牌不能为空");
					return;
				}
			}
			// Mode "2" sends a check code and "3" a token. The account type is the userType entry
			// at the spinner position. The typed credentials are kept for use when the reply
			// arrives.
			showWaiting();
			userName = accStr;
			password = pwdStr;
			if(checkCodeFlag)
				tradeOper.AskLogin(userType[accType.getSelectedItemPosition()],
						accStr, pwdStr, "2", checkStr, 1, this);
			else
				tradeOper.AskLogin(userType[accType.getSelectedItemPosition()],
						accStr, pwdStr, "3", checkStr, 1, this);
		}
		// Passes the typed account to the token time sync screen and keeps this screen open.
		if (v.getId() == R.id.tokensync) {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("account", accET.getText().toString());
			intent.putExtras(mBundle);
			intent.setClass(this, TradeTokenTimeSyncActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.cancle) {
			Intent intent = new Intent();
			intent.setClass(this, HomeViewActivity.class);
			startActivity(intent);
			finish();
		}

	}

	public void cancel() {
	}


	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		// The reply type comes from the operation TradeOper last ran, not from the reply itself.
		int  index  = tradeOper.getCurTradeOperType();
		closeWait();
		if (tradeResultBodyPackBase == null)
			return;
				
		String headCode = tradeResultBodyPackBase.m_sResultCode;
		String msgCode = tradeResultBodyPackBase.m_sResultMsg;
		String[][] info = tradeResultBodyPackBase.m_sData;
		// Without a data table, the message is split on NUL characters into a single row, so only
		// row 0 exists.
		if (info == null) {
			info = new String[1][];
			info[0] = StringTools.split(msgCode, "\0");
		}
		// 4097 and 4131 are login replies and 4132 is the check code reply; any other type is
		// ignored.
		switch (index) {
		// 登录应答
		case 4097:
		case 4131:
				// Any code other than "0000" is a refusal. Its message is shown unless the code is
				// "5015", which closes the dialog without an alert.
				if (!headCode.equals("0000")) {
					closeWait();
					if (!headCode.equals("5015")) {
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					} 
					return;
				}
					
				String a_fundID = null;
				if (info != null) {
					int aIndex = -1;
					int nIndex = -1;
					int nUserName = -1;
					// Row 0 holds column titles and later rows hold values. For example,
					// [["资金账号","风险提示"],["880001","高风险"]] sets nUserName to 0 and nIndex to 1,
					// giving a_fundID "880001" and mStrNotice "高风险". With several value rows, the
					// last row wins.
					for (int i = 0; i < info.length; i++) {
						String[] temp = info[i];
						for (int j = 0; j < temp.length; j++) {
							if (i == 0) {
								if (temp[j].equals("弹出公告")) {
									aIndex = j;
								} else if (temp[j].equals("客户号")
										|| temp[j].equals("营业部内码")) {

								}
								// 存在风险的提示内容
								else if (temp[j].equals("风险提示")) {
									nIndex = j;
								} else if (temp[j].equals("资金账号")) {
									nUserName = j;
								}
							} else {
								if (aIndex > -1)
									mStrAnnounce = temp[aIndex];
								if (nIndex > -1)
									mStrNotice = temp[nIndex];
								if (nUserName > -1)
									a_fundID = temp[nUserName];
							}
						}
					}
				}
				// The raw reply table is shared with the trade home and buy/sell screens through
				// their static fields.
				TradeHomeActivity.userInfo = tradeResultBodyPackBase.m_sData;
				TradeBuySellActivity.userInfo = TradeHomeActivity.userInfo;
				AppInfo.hasLogin = true;
				// The account type and the save box state are recorded after every successful
				// login.
				TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_USERTYPE,
						String.valueOf(userType[accType
								.getSelectedItemPosition()]));
				TradeRecord.getInstance().addRecord(
						TradeRecord.RECORD_TYPE_SAVEFLAG,
						String.valueOf(saveAccFlag
								.isChecked()));
				// The saved account is kept only while the save box is ticked. Otherwise it
				// is deleted.
				if (saveAccFlag.isChecked())
					TradeRecord.getInstance().addRecord(
							TradeRecord.RECORD_TYPE_USERNAME, userName);
				else
					TradeRecord.getInstance().deleteRecord(
							TradeRecord.RECORD_TYPE_USERNAME);
				TradeRecord.getInstance().finalized();

				startTradeLockTimer();
				// The fund account from the reply replaces the typed account as userName. The
				// typed one is kept only when the reply has no 资金账号 column.
				if (a_fundID == null)
					a_fundID = userName;
				userName = a_fundID;

				// For these targets the credentials are also stored in TradeHomeActivity's static
				// fields. In the -1 case only the bundle carries them.
				if (tradeTypeIndex == 2 || tradeTypeIndex == 3
						|| tradeTypeIndex == 4) {
					TradeHomeActivity.userType = userType[accType
							.getSelectedItemPosition()];
					TradeHomeActivity.userName = userName;
					TradeHomeActivity.password = password;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("selectIndex", tradeTypeIndex);
					mBundle.putInt("userType", TradeHomeActivity.userType);
					mBundle.putString("userName",
							TradeHomeActivity.userName);
					mBundle.putString("password",
							TradeHomeActivity.password);
					if(mStrNotice != null)
						mBundle.putString("notice",mStrNotice);
					intent.putExtras(mBundle);
					intent.setClass(this, FundHomeActivity.class);
					startActivity(intent);
				} else if (tradeTypeIndex == 1 || tradeTypeIndex == 0) {
					TradeHomeActivity.userType = userType[accType
							.getSelectedItemPosition()];
					TradeHomeActivity.userName = userName;
					TradeHomeActivity.password = password;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("buysellIndex", tradeTypeIndex);
					mBundle.putInt("userType", TradeHomeActivity.userType);
					mBundle.putString("userName",
							TradeHomeActivity.userName);
					mBundle.putString("password",
							TradeHomeActivity.password);
					mBundle.putString("stockCode", stockCode);
					if(mStrNotice != null)
						mBundle.putString("notice",mStrNotice);
					intent.putExtras(mBundle);
					intent.setClass(this, TradeBuySellActivity.class);
					startActivity(intent);
				}else if(tradeTypeIndex < 0 )
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("message", mStrAnnounce);
					if(mStrNotice != null)
						bundle.putString("notice", mStrNotice);
					bundle.putInt("userType", userType[accType.getSelectedItemPosition()]);
					bundle.putString("userName", userName);
					bundle.putString("password", password);
					intent.putExtras(bundle);					
					intent.setClass(this, TradeHomeActivity.class);
					startActivity(intent);
				}
				// The login screen closes after every successful login, whichever screen was
				// opened.
				finish();
			
			break;
			
			// 验证码应答
			case 4132:
				// A reply with no value row holds no code, so its message is shown as for a refusal.
				if (!headCode.equals("0000") || info.length < 2) {
					errorReport(msgCode);
					break;
				}
								
				// Sends the code to updateCheckCodeValue so the text view is changed on the main
				// thread.
				Message message = new Message();
				// The code text is read from row 1, column 0.
				message.obj = info[1][0];
				updateCheckCodeValue.sendMessage(message);
				break;
		default:
			break;
		}
		
	}

	/**
	 * Closes the wait dialog, then shows the connection failure alert through alertNoticeHandler.
	 */
	public void timeOut() {
		closeWait();
		Message ms = new Message();
		ms.obj = "网络连接失败！";
		alertNoticeHandler.sendMessage(ms);
	}
}
