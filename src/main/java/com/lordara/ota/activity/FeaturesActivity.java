/*
 * Shows a pending system update's version and change notes, and lets the user start the update, or
 * starts it itself with a ten-second reboot countdown when the update is forced. Work begins when
 * the battery receiver registered in applyTheme gets its first battery-changed broadcast:
 * loadUpdateInfo reads the download record from the application, and showUpdateInfo fills the
 * views and picks a branch by the force-update value. On devices flagged as mobile,
 * canUpgradeOnPower and the latest battery reading decide whether to ask for power instead of
 * updating. The clicked and forced flags, version text, notes and remaining countdown are saved in
 * onSaveInstanceState and read back in onCreate, so a recreated screen can pick up where it left
 * off.
 */
package com.lordara.ota.activity;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordara.base.util.PropertyUtils;
import com.lordara.ota.adapter.CommentAdapter;
import com.lordara.ota.bean.DownloadInfo;
import com.lordara.ota.event.ShowUsbUploadEvent;
import com.lordara.ota.event.UpdateEvent;
import com.lordara.ota.manager.DownloadInfoManager;
import com.lordara.ota.storage.OtaPaths;
import com.lordara.ota.utils.CustomUtils;
import com.lordara.ota.utils.OtaApplication;
import com.lordara.ota.utils.OtaLog;
import com.lordara.ota.utils.PropUtil;
import com.lordara.ota.utils.base.AppEventBus;
import com.lordara.ota.utils.base.BaseActivity;
import com.lordara.ota.view.AutoScrollListView;
import com.lordara.ota.view.NotifyDialog;
import com.lordara.tvlayout.LayoutRadio;
import com.lordara.tvlayout.TvLinearLayout;
import com.lordara.tvlayout.TvRelativeLayout;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zalnotix.mos.ota.R;

import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class FeaturesActivity extends BaseActivity implements OnClickListener {
	private OtaApplication application;

	private TextView versionTextView;
	private AutoScrollListView commentListView;
	private Button upgradeNowButton;
	private TextView rebootTextView;
	TvRelativeLayout rootLayout;
	private TvLinearLayout messageLayout;
	private int mode = 1;
	private DownloadInfo downloadInfo;
	private ArrayList<String> commentList = new ArrayList<String>();
	private File updateFile = null;
	/**
	 * Gates loadUpdateInfo. The battery receiver loads update info only while this is true, and
	 * loadUpdateInfo clears it on every call, so only the first battery-changed broadcast fills
	 * the screen.
	 */
	private boolean firstTime = true;
	private CommentAdapter commentAdapter = null;
	private Context context;
	/**
	 * Holds the force-update value as text. Only "true" and "false", compared ignoring case,
	 * choose a branch, and the value is saved across recreation.
	 */
	private String forceUpgrade = "false";
	/**
	 * Set true in initViews and false in onDestroy. It is static, so it can be read without an
	 * instance.
	 */
	public static boolean isRunning = false;
	/**
	 * Remaining reboot countdown in milliseconds. Each tick updates it so onSaveInstanceState can
	 * store it, and it is 0 once the timer finishes.
	 */
	private long rebootCountdownMillis;
	private CountDownTimer rebootTimer;
	private LinearLayout upgradeDialogLayout;
	private int[] windowLocation = new int[2];
	private Rect visibleRect = new Rect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutRadio.initRadio(this, 1920, 1080);
		setContentView(R.layout.activity_features);
		DownloadInfoManager.init(this);
		application = (OtaApplication) getApplication();
		context = this;
		initViews();
		applyTheme();
		// On recreation the saved state restores the version and notes and, for a started or
		// forced update, picks the screen to show. A saved non-forced state keeps firstTime true
		// and leaves the dialog to the battery broadcast.
		if (savedInstanceState != null) {
			OtaLog.logInfo("FeaturesActivity", "get savedInstanceState.");
			clickedUpdateNow = savedInstanceState.getBoolean("isCLickUpdateNow");
			String version = savedInstanceState.getString("updateVersion");
			versionTextView.setText(version);
			commentList = savedInstanceState.getStringArrayList("updateComment");
			OtaLog.logInfo("FeaturesActivity", "savedInstanceState isCLickUpdateNow/tv_fea_version/dataList: "
					+ clickedUpdateNow + "/" + version + "/" + commentList);
			commentAdapter = new CommentAdapter(context, commentList);
			commentListView.setAdapter(commentAdapter);
			// Auto-scroll starts two seconds after the list gets its adapter, the same delay
			// showUpdateInfo uses.
			Handler handler = new Handler(context.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					commentListView.startAutoScroll(1, 60);
				}
			}, 2000);
			if (clickedUpdateNow) {
				// The update already ran; the battery broadcast must not run it again.
				firstTime = false;
				rebootTextView.setVisibility(View.VISIBLE);
				upgradeDialogLayout.setVisibility(View.GONE);
				rebootTextView.setText(getString(R.string.will_be_recovery));
			} else {
				forceUpgrade = savedInstanceState.getString("isForceUpgrade");
				if ("true".equalsIgnoreCase(forceUpgrade)) {
					// On a mobile-flagged device that is neither charging nor at the power
					// threshold, this shows the power message and dialog instead of resuming the
					// countdown. firstTime stays true, so a later battery broadcast can run
					// showUpdateInfo again.
					if (mobileDeviceFlag && canUpgradeOnPower()) {
						messageLayout.setVisibility(View.VISIBLE);
						upgradeDialogLayout.setVisibility(View.VISIBLE);
					} else {
						rebootTextView.setVisibility(View.VISIBLE);
						upgradeDialogLayout.setVisibility(View.GONE);
						rebootCountdownMillis = savedInstanceState.getLong("forceUpgradeDelayed");
						messageLayout.setVisibility(View.GONE);
						// Resumes from the saved remaining time rather than restarting from 10
						// seconds; the battery broadcast then starts no second update.
						firstTime = false;
						rebootTimer = new RebootCountdownTimer(rebootCountdownMillis, 1000).start();
					}
				}
				OtaLog.logInfo("FeaturesActivity", "savedInstanceState isForceUpgrade/mMillisUntilFinished: "
						+ forceUpgrade + "/" + rebootCountdownMillis);
			}
		}
	}

	/**
	 * Binds the views and wires the upgrade-now button to onClick. It keeps the notes list from
	 * taking focus and gives the rotate animation a linear interpolator so it turns at a constant
	 * speed.
	 */
	private void initViews() {
		rootLayout = (TvRelativeLayout) findViewById(R.id.rl_fea_root);

		rebootTextView = (TextView) findViewById(R.id.tv_system_reboot);
		rebootTextView.setVisibility(View.GONE);
		TextView foundNewVersionTitle = (TextView) findViewById(R.id.tv_found_new_version_title);
		foundNewVersionTitle.getPaint().setFakeBoldText(true);
		upgradeNowButton = (Button) findViewById(R.id.btn_upgrade_now_dialog);
		upgradeNowButton.setTag(1);
		upgradeNowButton.setOnClickListener(this);

		commentListView = (AutoScrollListView) findViewById(R.id.lv_comment);
		commentListView.setSelected(false);
		commentListView.setFocusable(false);

		versionTextView = (TextView) findViewById(R.id.tv_fea_version);

		upgradeDialogLayout = (LinearLayout) findViewById(R.id.ll_upgrade_now_later_dialog);

		messageLayout = (TvLinearLayout) findViewById(R.id.ll_msg);

		isRunning = true;
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
	}

	@Subscribe
	public void onEventMainThread(ShowUsbUploadEvent event) {
	}

	/**
	 * Ticks once a second and writes the whole seconds left into the reboot text. The timer only
	 * updates text and posts nothing.
	 */
	class RebootCountdownTimer extends CountDownTimer {

		public RebootCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Stored on each tick so a recreated activity can resume with this remainder. Integer
			// division drops the fraction, so 9400 ms shows as 9.
			rebootCountdownMillis = millisUntilFinished;
			if (messageLayout.isShown()) {
				messageLayout.setVisibility(View.GONE);
			}
			setHighlightText(rebootTextView, (millisUntilFinished / 1000 + " "
					+ getString(R.string.system_will_be_reboot)));
		}

		@Override
		public void onFinish() {
			rebootCountdownMillis = 0;
			setHighlightText(rebootTextView, ("0 " + getString(R.string.system_will_be_reboot)));
		}
	}

	/**
	 * Reads the download record from the application, and a record without a version shows
	 * nothing. An empty notes list gets one placeholder line so the list is not blank, while a
	 * null list shows nothing. firstTime is cleared after every call, even when the record is
	 * null, so later broadcasts never retry.
	 */
	private void loadUpdateInfo() {
		downloadInfo = application.init();
		if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getVersion())) {
			updateFile = new File(OtaPaths.getDownloadFilePath(context, downloadInfo));
			commentList = downloadInfo.getMsg();

			OtaLog.logWarn("FeaturesActivity", "是否为第一次？" + firstTime);
			if (firstTime) {
				OtaLog.logWarn("FeaturesActivity", "更新信息的个数：" + (commentList == null ? 0 : commentList.size()));
				if (commentList != null && commentList.size() > 0) {
					showUpdateInfo();
				} else if (commentList != null && commentList.size() == 0) {
					commentList.add(getString(R.string.no_updated_info));
					showUpdateInfo();
				}
			}
		}
		firstTime = false;
	}

	/**
	 * Needs downloadInfo and a non-null commentList, which loadUpdateInfo ensures. A force value
	 * of "false" shows the dialog and moves focus to the upgrade button. "true" either asks for
	 * power or posts the update event and starts a ten-second countdown. Any other value, null
	 * included, changes no dialog views.
	 */
	private void showUpdateInfo() {
		if (null != downloadInfo.getVersion()) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						versionTextView.setText(CustomUtils.formatVersionDate(downloadInfo.getVersion()));
						if (commentList.size() > 0) {
							commentAdapter = new CommentAdapter(context, commentList);
							commentListView.setAdapter(commentAdapter);
							Handler handler = new Handler(context.getMainLooper());
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									commentListView.startAutoScroll(1, 60);
								}
							}, 2000);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			OtaLog.logDebug("FeaturesActivity", "PropUtil.osName:" + PropUtil.osName + "dataList.size()");
		}

		forceUpgrade = downloadInfo.getForceUpdate();
		if ("false".equalsIgnoreCase(forceUpgrade)) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						upgradeDialogLayout.setVisibility(View.VISIBLE);
						upgradeNowButton.setVisibility(View.VISIBLE);
						requestButtonFocus();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("true".equalsIgnoreCase(forceUpgrade)) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mobileDeviceFlag && canUpgradeOnPower()) {
							OtaLog.logInfo("FeaturesActivity", "强制升级,不显示强制");
							messageLayout.setVisibility(View.VISIBLE);
							upgradeDialogLayout.setVisibility(View.VISIBLE);
						} else {
							OtaLog.logInfo("FeaturesActivity", "强制升级,显示强制");
							upgradeDialogLayout.setVisibility(View.GONE);
							if (null != updateFile) {
								AppEventBus.getInstance().post(new UpdateEvent(context, updateFile, true));
								upgradeNowButton.setVisibility(View.GONE);
								rebootTextView.setVisibility(View.VISIBLE);
								rebootTimer = new RebootCountdownTimer(10000, 1000).start();
							}
						}
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		OtaLog.logInfo("FeaturesActivity", "DATA_SIZE:" + commentList.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		OtaLog.logInfo("umeng", "FeaturesActivity onResume " + AnalyticsConfig.getChannel(this));
	}

	/**
	 * These keys must match the ones onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isCLickUpdateNow", clickedUpdateNow);
		outState.putString("updateVersion", versionTextView.getText().toString().trim());
		outState.putStringArrayList("updateComment", commentList);
		outState.putString("isForceUpgrade", forceUpgrade);
		outState.putLong("forceUpgradeDelayed", rebootCountdownMillis);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		OtaLog.logInfo("umeng", "FeaturesActivity onPause");
		// Leaving before starting the update stores a preference flag; once the update has been
		// started, the flag is left alone.
		if (!clickedUpdateNow) {
			CustomUtils.savePreference(this, "next_update_hint", "yes");
		}
	}

	private boolean clickedUpdateNow = false;

	NotifyDialog dialog = null;

	/**
	 * On a low-power mobile device, upgrade-now only shows the power dialog. Otherwise it hides
	 * the dialog, shows the recovery message and posts the update event. clickedUpdateNow is set
	 * only when the event is posted, so it stays false if no file path was resolved.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upgrade_now_dialog:

			if (mobileDeviceFlag && canUpgradeOnPower()) {
				showPowerDialog();
			} else {
				upgradeDialogLayout.setVisibility(View.GONE);
				upgradeNowButton.setVisibility(View.GONE);
				messageLayout.setVisibility(View.GONE);
				rebootTextView.setVisibility(View.VISIBLE);
				if (null != updateFile) {
					upgradeDialogLayout.setVisibility(View.GONE);
					OtaLog.logInfo("FeaturesActivity", "接收到的路径" + updateFile.getAbsolutePath());
					rebootTextView.setText(getString(R.string.will_be_recovery));
					clickedUpdateNow = true;
					AppEventBus.getInstance().post(new UpdateEvent(this, updateFile, true));
				}
			}
			break;
		case R.id.btn_upgrade_later_dialog:
			this.finish();
			OtaLog.logWarn("FeaturesActivity", "稍后升级");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a dialog only when none is open, so repeated clicks do not stack dialogs. Both
	 * cancelling and confirming clear the field, so the next click builds a fresh one.
	 */
	private void showPowerDialog() {
		if (dialog == null) {
			dialog = new NotifyDialog(this);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					dialog.dismiss();
					dialog = null;
				}
			});
			dialog.setCancelVisible(false).setConfirmVisible(true)
					.setConfirmText(getResources().getString(R.string.confirm))
					.setIcon(R.mipmap.ic_dialog_failed_blue).setMessage("为保证系统正常升级，请连接电源")
					.setClickListener(new NotifyDialog.NotifyClickListener() {

						@Override
						public void onDialogClick(NotifyDialog dialog, View view, boolean positive) {
							if (positive) {
								FeaturesActivity.this.dialog.dismiss();
								FeaturesActivity.this.dialog = null;
							}
						}
					}).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		firstTime = true;
		if (rebootTimer != null) {
			rebootTimer.cancel();
		}
		unregisterReceiver(batteryReceiver);
	}

	private void requestButtonFocus() {
		sendFocusKeys();
	}

	// Moves focus to the upgrade button by injecting D-pad right key presses
	private void sendFocusKeys() {
		// Runs on a new thread because Instrumentation key injection waits for the event to be
		// handled and refuses to run on the main thread. At most two presses are sent, and the
		// second only if the first did not land on the button.
		if (!upgradeNowButton.isFocused()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_RIGHT);
					if (!upgradeNowButton.isFocused()) {
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_RIGHT);
					}
				}
			}).start();
		}
	}

	/**
	 * Styles only the first character, the leading digit of the count, at 35 pixels in colour
	 * c_02. The rest keeps the view's own style.
	 */
	private void setHighlightText(TextView targetTv, String wholeString) {
		ColorStateList textColor = ColorStateList.valueOf(this.getResources().getColor(R.color.c_02));
		SpannableString sp = new SpannableString(wholeString);
		TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.NORMAL, 35, textColor, null);
		sp.setSpan(highlightSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		targetTv.setText(sp);
	}

	/**
	 * Turns level and scale into a percentage: for example, level 45 of scale 50 gives 90. The
	 * charging and not-charging statuses set charging and unknown clears it, while others such as
	 * full or discharging leave it unchanged. Only battery-changed is handled, although the filter
	 * also lists low, okay and power-connected.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			StringBuffer sb = new StringBuffer();
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				batteryLevel = (level * 100 / scale);

				OtaLog.logDebug("power", "电量:" + batteryLevel);
				sb.append("\n当前电量:").append(intent.getIntExtra("level", 0));
				sb.append("\n电池电量:").append(intent.getIntExtra("scale", 100));
				String statusString = null;
				switch (intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					statusString = "充电状态";
					charging = true;
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					statusString = "未充电";
					charging = false;
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					statusString = "未知道状态";
					charging = false;
					break;
				default:
					break;
				}
				sb.append("\n当前状态：").append(statusString);
				OtaLog.logDebug("FeaturesActivity", sb.toString());
				if (firstTime) {
					loadUpdateInfo();
				}
			}
		}
	}

	private boolean mobileDeviceFlag = false;
	int batteryLevel = 0;
	int normalPowerLevel = 70;
	boolean charging = false;

	/**
	 * Reads the mobile-device flag and the battery threshold (70 percent by default) from system
	 * properties, then registers the battery receiver. Battery-changed is a sticky broadcast, so
	 * the receiver gets the current state soon after registering, and that starts the update flow.
	 */
	public void applyTheme() {
		mobileDeviceFlag = PropertyUtils.getBoolean("rw.zalnotix.mobiledevice", false);
		normalPowerLevel = PropertyUtils.getInt("rw.update.electric", 70);
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
		batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		registerReceiver(batteryReceiver, batteryFilter);
	}

	public Animation rotateAnimation;
	BatteryReceiver batteryReceiver = new BatteryReceiver();

	/**
	 * Returns false when a mobile device is charging or at or above normalPowerLevel, and true
	 * otherwise, including on non-mobile devices. Callers check mobileDeviceFlag first, so a true
	 * result there means the user is asked to connect power. For example, not charging at 55 with
	 * a threshold of 70 gives true.
	 */
	private boolean canUpgradeOnPower() {
		if (mobileDeviceFlag) {
			OtaLog.logInfo("FeaturesActivity", "充电" + charging + "\tpowerLevel:" + batteryLevel
					+ "\tnormalPowerLevel:" + normalPowerLevel);
			if (charging || batteryLevel >= normalPowerLevel) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.finish();
	}
}
