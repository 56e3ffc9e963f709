/*
 * A background loop that, while inventoryActive is set, keeps pulling tag reads from the MyLib
 * buffer and hands each to the listener. It counts reads over 1-second windows for onTagRate and,
 * if notifyOnTimeout is set, sends onTagReceived(null) after a second without data. The reader and
 * listener must be set before start, because run calls them with no null check. stopThread ends
 * the loop for good, and getInstance then makes a new one.
 */
package app.rfid;

import android.os.SystemClock;

import realid.rfidlib.MyLib;

public class InventoryThread
	extends Thread
{
	public static class SingletonHolder
	{
		/**
		 * Not final, so getInstance can replace a stopped instance.
		 */
		public static InventoryThread instance = new InventoryThread();
	}

	public static InventoryThread getInstance()
	{
		// A stopped loop can't run again, so a new one takes its place.
		if (!SingletonHolder.instance.running) {
			SingletonHolder.instance = new InventoryThread();
		}
		return SingletonHolder.instance;
	}

	public MyLib reader;
	public InventoryListener listener;
	private long startTime;
	private volatile boolean running = true;
	private boolean notifyOnTimeout;

	private volatile boolean inventoryActive = false;

	/**
	 * One-way: running is never reset, so getInstance hands out a new loop afterwards.
	 */
	public void stopThread()
	{
		running = false;
	}

	public boolean isInventoryActive()
	{
		return inventoryActive;
	}

	private InventoryThread()
	{
	}

	public void setListener(InventoryListener listener)
	{
		this.listener = listener;
	}

	public void setInventoryActive(boolean inventoryActive)
	{
		if (inventoryActive) {
			// The run loop uses this as the first rate window's start.
			startTime = SystemClock.elapsedRealtime();
		}
		this.inventoryActive = inventoryActive;
	}

	public void setReader(MyLib reader)
	{
		this.reader = reader;
	}

	/**
	 * 在超时的情况下是否通知
	 */
	public void setNotifyOnTimeout(boolean notifyOnTimeout)
	{
		this.notifyOnTimeout = notifyOnTimeout;
	}

	@Override
	public void run()
	{
		long eCount = 0;
		long eStartTs = 0;
		long startTs = 0;

		// 正在盘点中
		while (running) {
			if (inventoryActive) {
				// 以盘点开始时间作为计时起点
				if (eStartTs == 0 && startTime != 0) {
					eStartTs = startTime;
				}

				// 每 1s 回调一次
				long ts = SystemClock.elapsedRealtime();
				// The eStartTs check keeps rate callbacks off until a start time exists.
				if (ts - eStartTs >= 1000 && eStartTs != 0) {
					eStartTs = ts;
					listener.onTagRate(eCount);
					eCount = 0;
				}

				String[] result = reader.readTagFromBuffer();
				if (result != null) {    // 如果有数据返回
					eCount++;
					listener.onTagReceived(result);
					startTs = 0;
				} else {
					if (notifyOnTimeout) {
						long currentTimeMillis = System.currentTimeMillis();
						// 如果 1000 毫秒还未有数据，通知一下
						if (currentTimeMillis - startTs > 1000 && startTs != 0) {
							listener.onTagReceived(null);
							startTs = currentTimeMillis;
						}
						if (startTs == 0) {
							startTs = currentTimeMillis;
						}
					}
				}
			} else {
				// Clears counters once per session end, so the next session starts fresh windows.
				if (eCount != 0 || eStartTs != 0 || startTs != 0) {
					startTime = 0;
					eCount = 0;
					eStartTs = 0;
					startTs = 0;
				}
			}
		}

	}
}
