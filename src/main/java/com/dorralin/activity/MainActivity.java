/*
 * Hosts five tabs, each filled from an Intent, and keeps a bottom RadioGroup in step with the
 * TabHost. A tab switch can come from a radio check, from a broadcast of ACTION_CHANGE_TAB whose
 * int extra names the radio id to select, or from the Back key. Back returns to the home tab
 * before it offers to exit. The user tab only opens when the user info reloaded in onResume has a
 * non-empty auth token. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.dorralin.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dorralin.R;
import com.dorralin.bean.UserBean;
import com.dorralin.data.SharedPrefs;
import com.dorralin.fragment.HomeFragment;
import com.dorralin.fragment.KnowledgeFragment;
import com.dorralin.fragment.LendFragment;
import com.dorralin.fragment.MoreFragment;
import com.dorralin.fragment.UserFragment;
import com.dorralin.utils.Utility;

public class MainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Broadcast action for switching tabs. Its "action" extra holds a radio button id, or -1 to
	 * end the process.
	 */
	public static String ACTION_CHANGE_TAB = "com.dorralin.activity.tab";
	private RadioGroup group;
	private TabHost tabHost;
	/**
	 * Tab tags, also used as the indicator text. setNavigationBar and every setCurrentTabByTag
	 * call must use the same strings.
	 */
	private String navigation_bar_home = "home";
	private String navigation_bar_lend = "lend";
	private String navigation_bar_user = "user";
	private String navigation_bar_knowledge = "knowledge";
	private String navigation_bar_more = "more";
	public String title;
	/**
	 * Reloaded from SharedPrefs in each onResume, so a login or logout elsewhere takes effect when
	 * this screen returns. onCheckedChanged reads its auth token.
	 */
	private UserBean userBean;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals(ACTION_CHANGE_TAB)) {
				// Defaulting to radio_home means a broadcast without the extra switches to the
				// home tab.
				int index = intent.getIntExtra("action", R.id.radio_home);
				switch (index) {
				case R.id.radio_home:
					tabHost.setCurrentTabByTag(navigation_bar_home);
					((RadioButton) findViewById(index)).setChecked(true);
					break;
				case R.id.radio_lend:
					tabHost.setCurrentTabByTag(navigation_bar_lend);
					((RadioButton) findViewById(index)).setChecked(true);
					break;
				case R.id.radio_user:
					((RadioButton) findViewById(index)).setChecked(true);
					tabHost.setCurrentTabByTag(navigation_bar_user);
					break;
				case R.id.radio_knowledge:
					((RadioButton) findViewById(index)).setChecked(true);
					tabHost.setCurrentTabByTag(navigation_bar_knowledge);
					break;
				case R.id.radio_more:
					((RadioButton) findViewById(index)).setChecked(true);
					tabHost.setCurrentTabByTag(navigation_bar_more);
					break;
				case -1:// 退出应用
					// Ends the whole process at once instead of finishing activities.
					System.exit(0);
					break;
				default:
					break;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		setNavigationBar();
		registerReceiver(mReceiver, new IntentFilter(ACTION_CHANGE_TAB));
	}

	private void initView() {
		group = (RadioGroup) findViewById(R.id.bottom_group);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		group.setOnCheckedChangeListener(this);
		// setup runs here, before setNavigationBar adds tabs, which is why onCreate calls initView
		// first.
		tabHost.setup();
	}

	private void setNavigationBar() {

		TabHost.TabSpec tab_home = tabHost.newTabSpec(navigation_bar_home);
		TabHost.TabSpec tab_lend = tabHost.newTabSpec(navigation_bar_lend);
		TabHost.TabSpec tab_user = tabHost.newTabSpec(navigation_bar_user);
		TabHost.TabSpec tab_knowledge = tabHost.newTabSpec(navigation_bar_knowledge);
		TabHost.TabSpec tab_more = tabHost.newTabSpec(navigation_bar_more);

		Intent home = new Intent(this, HomeFragment.class);
		Intent lend = new Intent(this, LendFragment.class);
		Intent user = new Intent(this, UserFragment.class);
		Intent knowledge = new Intent(this, KnowledgeFragment.class);
		Intent more = new Intent(this, MoreFragment.class);

		tab_home.setIndicator(navigation_bar_home).setContent(home);
		tab_lend.setIndicator(navigation_bar_lend).setContent(lend);
		tab_user.setIndicator(navigation_bar_user).setContent(user);
		tab_knowledge.setIndicator(navigation_bar_knowledge).setContent(
				knowledge);
		tab_more.setIndicator(navigation_bar_more).setContent(more);

		// The add order fixes the tab indexes as home 0, lend 1, user 2, knowledge 3 and more 4.
		// The not-logged-in branch of onCheckedChanged uses the current tab index as a RadioGroup
		// child index, so this order must match the order of the radio buttons.
		tabHost.addTab(tab_home);
		tabHost.addTab(tab_lend);
		tabHost.addTab(tab_user);
		tabHost.addTab(tab_knowledge);
		tabHost.addTab(tab_more);

		tabHost.setCurrentTabByTag(navigation_bar_home);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_home:
			tabHost.setCurrentTabByTag(navigation_bar_home);
			break;
		case R.id.radio_lend:
			tabHost.setCurrentTabByTag(navigation_bar_lend);
			break;
		case R.id.radio_user:
			// Without an auth token the user tab is refused. A toast is shown and the radio of the
			// tab still on screen is checked again; for example, from the lend tab (index 1) the
			// group's second child is re-checked.
			if (TextUtils.isEmpty(userBean.getAuth())) {
				Utility.showToast(this, "您还没有登录，请先登录");
				// 按钮回到仍在显示的页签
				((RadioButton) group.getChildAt(tabHost.getCurrentTab())).setChecked(true);
				break;
			}
			tabHost.setCurrentTabByTag(navigation_bar_user);
			break;
		case R.id.radio_knowledge:
			tabHost.setCurrentTabByTag(navigation_bar_knowledge);
			break;
		case R.id.radio_more:
			tabHost.setCurrentTabByTag(navigation_bar_more);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		SharedPrefs sPrefs = new SharedPrefs();
		userBean = sPrefs.getUserInfo(this);
		super.onResume();
	}

	// 退出提示
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// On any tab but home, Back switches to home and checks its radio. Only on home does
			// it ask to exit. Returning true consumes the key, so Back never finishes this
			// activity directly.
			if (!tabHost.getCurrentTabTag().equals(navigation_bar_home)) {
				tabHost.setCurrentTabByTag(navigation_bar_home);
				((RadioButton) findViewById(R.id.radio_home)).setChecked(true);
			} else {
				exitDialog();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_title);
		builder.setMessage(String.format("确定退出%s", getString(R.string.app_name)));
		builder.setPositiveButton(getString(R.string.msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming ends the process outright, as the -1 broadcast does.
						System.exit(0);
					}
				});
		builder.setNegativeButton(getString(R.string.msg_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate for this instance.
		unregisterReceiver(mReceiver);
	}
}
