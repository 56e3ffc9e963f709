/*
 * Drives a UHF RFID module through MyLib on iData TP80/TP90 handsets. getReader powers the module,
 * points the shared InventoryThread at it with a listener that collects TID→RSSI pairs into
 * tagMap, and sets power and frequency on a pool thread. switchInventory flips between starting a
 * read session with an empty tagMap and stopping it, which calls reportTags to read each TID's
 * banks and send UhfTag results to the caller's handler. A broadcast receiver, prompted by a
 * once-a-second timer, keeps batteryPowerMode current, and that value gates the power and read
 * calls.
 */
package app.rfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.ArrayUtil;
import com.syrovia.common.DecimalUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.HandlerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import model.UhfTag;
import realid.rfidlib.MyLib;
import uhf.UhfReader;

public class IDataUhfReader
	extends UhfReader
{
	/**
	 * Set only by getReader; every other method dereferences it, so getReader must have returned
	 * this first.
	 */
	public MyLib reader;
	private Context context;
	private Handler handler;
	/**
	 * Replaced by a new synchronized map at each inventory start. The polling thread writes it and
	 * pool threads read it, hence volatile.
	 */
	private volatile Map<String, String> tagMap;
	private BatteryStatusReceiver batteryReceiver;
	private InventoryThread inventoryThread = InventoryThread.getInstance();


	/**
	 * 关闭模块
	 */
	@Override
	public void close()
	{
		// Inventory stops before the receiver, timer and polling loop are torn down.
		reader.stopInventory();
		if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		if (batteryTimer != null || batteryTimerTask != null) {
			batteryTimerTask.cancel();
			batteryTimer.cancel();
			batteryTimerTask = null;
			batteryTimer = null;
		}
		// Stops the polling loop for good; a later getReader starts a new one.
		inventoryThread.stopThread();
		reader.changeConfig(false);
	}

	/**
	 * Created by startBatteryMonitor and stay null on devices that skip the monitor.
	 */
	private Timer batteryTimer = null;
	private TimerTask batteryTimerTask = null;

	/**
	 * 获取 UHF_READER ：若当前连接的设备没有 UHF 读写器，返回 null
	 */
	@Override
	public UhfReader getReader()
	{
		// 检查机型
		if (!isSupportedDevice()) {
			return null;
		}

		context = BaseApplication.getContext();
		if (context == null) {
			return null;
		}
		try {
			reader = new MyLib(context);
			// A module that fails to power on makes getReader report no reader.
			if (!reader.powerOn()) {
				return null;
			}
			inventoryThread = InventoryThread.getInstance();
			inventoryThread.setReader(reader);
			inventoryThread.setListener(new InventoryListener() {
				@Override
				public void onTagReceived(String[] result) {
					if (!ArrayUtil.isEmpty(result)) {
						// Index 1 is used as the TID key and index 2 as the RSSI; the map keeps
						// only the latest RSSI per TID, so repeat reads collapse.
						String TID = result[1];
						String RSSI = result[2];
						if (!StringUtils.isEmpty(TID)) {
							if (tagMap.containsKey(TID)) {
								if (!StringUtils.equalsIgnoreCase(RSSI, tagMap.get(TID))) {
									tagMap.put(TID, RSSI);
								}
							} else {
								tagMap.put(TID, RSSI);
							}
						}
					}
				}

				@Override
				public void onTagRate(long rate) {

				}

				@Override
				public void onKeyDown(int keyCode, KeyEvent event) {
					// Any of these three key codes toggles inventory through the same path as
					// startRead.
					if (keyCode == 138 || keyCode == 134 || keyCode == 191) {
						switchInventory();
					}

				}
			});
			// 启动盘点线程 (one shared thread: a later getReader finds it running)
			if (inventoryThread.getState() == Thread.State.NEW) {
				inventoryThread.start();
			}
			// 线程池进行后续操作
			ThreadPool.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// J06 and M116 devices skip the battery monitor, so batteryPowerMode stays at
					// its last value and power stays available.
					if (!reader.ifJ06() && !reader.getDeviceInfo().equals("M116")) {
						reader.changeConfig(true);
						startBatteryMonitor();
					}
					configurePowerByHardware();
					reader.powerSet(powerFull);
					reader.frequencyModeSet(frequencyMode);
					reader.readTagModeSet(1, true);
				}
			});

			// Checks the mode as last recorded; it does not wait for the pool task above.
			if (!this.isPowerAvailable()) {
				return null;
			}

		} catch (Throwable e) {
			return null;
		}

		return this;
	}

	/**
	 * Start offset and length passed to every readTag call in reportTags.
	 */
	private int readStartOffset = 0;
	private int readLength = 6;
	private String accessPassword = "00000000";

	/**
	 * 开始读取 UHF 标签
	 *
	 * @param handler 回调接口：正常情况回传为 chooseUHFResult 的 ArrayList<UhfTag>，异常返回空数据
	 */
	@Override
	public void startRead(Handler handler)
	{
		// reportTags sends its results to this handler.
		this.handler = handler;
		if (isPowerAvailable()) {
			// Two toggles 5 s apart: from idle, the first starts inventory and the second stops it
			// and reports. If inventory is already on, the order reverses.
			switchInventory();
			HandlerUtils.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					switchInventory();
				}
			}, 5000);
		} else {
			// With power unavailable, it only reports whatever tagMap already holds, or sends an
			// empty message.
			HandlerUtils.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					reportTags();
				}
			}, 500);
		}
	}

	/**
	 * 读取最大功率。若设备支持，则设置为最大功率后更新模块配置
	 */
	@Override
	public void setMaxPower()
	{
		if (isPowerAvailable()) {
			reader.powerSet(powerFull);
		}
	}

	/**
	 * 读取最小功率。若设备支持，则设置为最小功率后更新模块配置
	 */
	@Override
	public void setMinPower()
	{
		if (isPowerAvailable()) {
			reader.powerSet(powerLow);
		}
	}

	/**
	 * 设置功率
	 *
	 * @param power 若设备支持，则设置为指定功率后更新模块配置
	 */
	@Override
	public void setPower(int power)
	{
		if (isPowerAvailable()) {
			reader.powerSet(power);
		}
	}


	/**
	 * Defaults until configurePowerByHardware sets them from the hardware version.
	 */
	private int powerFull = 30;
	private int powerLow = 5;
	private int frequencyMode = 3;
	/**
	 * Matches the whole model string, e.g. "TP80" or "tp90", but not "TP85".
	 */
	private final Pattern modelPattern = Pattern.compile("^TP[8-9]0$", Pattern.CASE_INSENSITIVE);

	private boolean isPowerAvailable()
	{
		// 省电模式
		return batteryPowerMode != 0x11;
	}

	private boolean isSupportedDevice()
	{
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;

		// Null or empty values become "" so the matcher and equalsIgnoreCase get a string.
		if (StringUtils.isEmpty(model)) {
			model = "";
		}
		if (StringUtils.isEmpty(manufacturer)) {
			manufacturer = "";
		}
		return modelPattern.matcher(model).matches() && manufacturer.equalsIgnoreCase("iData");
	}

	private void configurePowerByHardware()
	{
		SystemClock.sleep(2500);
		String hw = reader.hardwareVerGet();
		// The second character of the version string picks the power table, so that string needs
		// at least two characters.
		char tag = hw.charAt(1);
		boolean ultraWideIron = false;

		if (tag == '7' || tag == '4') {
			ultraWideIron = true;
		}
		// Three cases: full power 30 for tag '7' or '4', 10 on J06, else 25; low power is always
		// 5.
		if (ultraWideIron) {
			powerFull = 30;
			powerLow = 5;
		} else if (reader.ifJ06()) {
			powerFull = 10;
			powerLow = 5;
		} else {
			powerFull = 25;
			powerLow = 5;
		}
	}

	/**
	 * 将 RSSI 转换为百分百单位的强度
	 *
	 * @param str 当前探测的 RSSI
	 * @return 强度百分比
	 */
	private int toPowerLevel(String str)
	{
		if (StringUtils.isEmpty(str)) {
			return 0;
		}
		// The last character is parsed as a digit, and all but the last two characters as an
		// integer. For "-55.7", last is 7 and value is -55.
		int last = Integer.parseInt(str.substring(str.length() - 1));
		int value = Integer.parseInt(str.substring(0, str.length() - 2));
		// A digit above 5 moves the value one lower, otherwise one higher: "-55.7" gives -56.
		if (last > 5) {
			value -= 1;
		} else {
			value += 1;
		}

		// 限制在 [-70, -29] 之间
		if (value >= -29) {
			value = -29;
		} else if (value <= -70) {
			value = -70;
		}

		// Shifts [-70, -29] to [1, 42]; -56 becomes 15.
		value += 71;
		// 15/40 gives 37 percent, and 42/40 would give 105, so it is capped at 100.
		return Math.min(100, (int) DecimalUtils.multiply(DecimalUtils.divide(value, 40, 4), 100.0));
	}

	private void startBatteryMonitor()
	{
		batteryReceiver = new BatteryStatusReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.extra.EMSH_STATUS");
		// Receives status replies; the timer below sends a refresh request at once and then every
		// 1000 ms.
		context.registerReceiver(batteryReceiver, intentFilter);
		batteryTimer = new Timer();
		batteryTimerTask = new TimerTask() {
			@Override
			public void run()
			{
				Intent intent = new Intent("android.intent.extra.EMSH_REQUEST");
				intent.putExtra("cmd", "emsh.REFRESH_BATTERY_STATUS");
				context.sendBroadcast(intent);
			}
		};
		batteryTimer.schedule(batteryTimerTask, 0, 1000);
	}

	private void reportTags()
	{
		// Each stored TID is read back on a pool thread. Only tags with user or EPC data go
		// under chooseUHFResult.
		final Map<String, String> tags = tagMap;
		// Reads the map from the session that just ended, even if a new session replaces tagMap
		// meanwhile.
		if (!ArrayUtil.isEmpty(tags)) {
			ThreadPool.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					ArrayList<UhfTag> r = new ArrayList<>();
					Map<String, String> snapshot;
					// Iterating a synchronized map needs its lock, and the polling thread may
					// still be writing; the copy keeps readTag calls outside the lock.
					synchronized (tags) {
						snapshot = new HashMap<>(tags);
					}
					for (String TID : snapshot.keySet()) {
						// The two calls differ only in the bank argument: 1 for userData, 2 for
						// epcData.
						String userData = reader.readTag(accessPassword, 1, 32, 96, TID, 1, readStartOffset, readLength);
						String epcData = reader.readTag(accessPassword, 1, 32, 96, TID, 2, readStartOffset, readLength);

						int strength = toPowerLevel(snapshot.get(TID));
						UhfTag cur = new UhfTag(userData, epcData, strength);

						if (!StringUtils.isEmpty(cur.userData) || !StringUtils.isEmpty(cur.epcData)) {
							r.add(cur);
						}
					}
					Message handlerMsg = new Message();
					Bundle handlerBundle = new Bundle();
					handlerBundle.putParcelableArrayList("chooseUHFResult", r);
					handlerMsg.setData(handlerBundle);
					// Sent from the pool thread to the handler stored by startRead.
					handler.sendMessage(handlerMsg);
				}
			});
		} else {
			// An empty message with what 0 stands for no tags.
			handler.sendEmptyMessage(0);
		}
	}

	private void switchInventory()
	{
		// The new state: true means start a session.
		boolean inventoryStatus = !inventoryThread.isInventoryActive();
		if (inventoryStatus) {
			// A new map drops the previous session's tags.
			tagMap = Collections.synchronizedMap(new HashMap<String, String>());
			reader.startInventoryTag();
		} else {
			reader.stopInventory();
			reportTags();
		}
		// Activating also stamps the thread's start time for rate windows.
		inventoryThread.setInventoryActive(inventoryStatus);
	}

	/**
	 * Starts at -1, so power counts as available until a status broadcast says otherwise.
	 */
	private int batteryPowerMode = -1;

	private class BatteryStatusReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.extra.EMSH_STATUS".equalsIgnoreCase(intent.getAction())) {
				int sessionStatus = intent.getIntExtra("SessionStatus", 0);
				int batteryPowerMode = intent.getIntExtra("BatteryPowerMode", -1);
				// Bit 8 of SessionStatus is taken as the session being awake.
				if ((sessionStatus & 8) != 0) {
					// Repeated identical modes return early, so the once-a-second refresh doesn't
					// re-power the module each time.
					if (batteryPowerMode == IDataUhfReader.this.batteryPowerMode) {
						return;
					}
					IDataUhfReader.this.batteryPowerMode = batteryPowerMode;
					// Mode 0 powers the module on again and re-reads the hardware version on a
					// pool thread.
					if (batteryPowerMode == 0) {
						ThreadPool.getInstance().getExecutor().execute(new Runnable() {
							@Override
							public void run() {
								reader.powerOn();
								configurePowerByHardware();
							}
						});
					}
				} else {
					// 会话未唤醒，标记为不可用
					IDataUhfReader.this.batteryPowerMode = 0x11;
				}
			}
		}
	}
}
