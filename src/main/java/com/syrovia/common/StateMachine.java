/*
 * Hierarchical state machine whose state ids nest by byte: the top byte is the outermost level and
 * each lower nonzero byte is one level deeper, so 0x01020000 is a child of 0x01000000. Subclasses
 * implement stateEvent. changeState sends EVENT_EXIT from the old state up to the shared ancestor,
 * then EVENT_ENTRY from below that ancestor down to the new state. treatEvent offers an event to
 * the current state and then to each ancestor until one handles it, and posted events and ticks
 * reach it through a lazily created Handler.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

/**
 * 一个简单的状态机
 */
abstract public class StateMachine {

	/**
	 * Any nonzero result stops treatEvent from passing the event on to the parent state.
	 */
	static public final int RESULT_NOTTREATED = 0;
	static public final int RESULT_TREATED = 0x0001;
	static public final int RESULT_PENDING = 0x0002;
	static public final int RESULT_SUCCESS = 0x0003;
	static public final int RESULT_FAILED = 0x0004;

	static public final int STATE_NONE = 0;

	static public final int EVENT_ENTRY = 0x7f000000 + 0xF1;
	static public final int EVENT_EXIT = 0x7f000000 + 0xF2;
	static public final int EVENT_TICK0 = 0x7f000000 + 0xF3;
	static public final int EVENT_TICK1 = 0x7f000000 + 0xF4;
	static public final int EVENT_TICK2 = 0x7f000000 + 0xF5;
	static public final int EVENT_TICK3 = 0x7f000000 + 0xF6;

	static public final int EVENT_TICK = EVENT_TICK0;

	/**
	 * Selects the mask by the state's lowest nonzero byte: 0x01020000 gives 0xFFFF0000, 0x01000000
	 * gives 0xFF000000, and 0 gives 0.
	 */
	static public int getStateMask(int state) {
		return (state & 0x000000FF) != 0 ? 0xFFFFFFFF
		        : (state & 0x0000FF00) != 0 ? 0xFFFFFF00
		                : (state & 0x00FF0000) != 0 ? 0xFFFF0000 : (state & 0xFF000000) != 0 ? 0xFF000000 : 0x00000000;
	}

	static public int getTickEvent(int i) {
		// Indices 0 to 9 become EVENT_TICK0 + i, so 2 gives EVENT_TICK2. Other values, such as
		// EVENT_TICK1 itself, pass through unchanged, so the tick methods accept either form.
		return (i >= 0 && i < 10) ? EVENT_TICK0 + i : i;
	}

	public static final AppLogger Log = AppLogger.get("MiniFsm");
	protected static boolean DEBUG = false;

	public final String mName;
	protected int mState = STATE_NONE;
	public int mFlag = 0;

	protected Handler mThisHandler = null;

	protected int mAsyncState;
	protected int mAsyncwParam;
	protected Object mAsynclParam;
	/**
	 * 0 when idle, 1 while changeState is sending exit and entry events, and 2 once a nested
	 * request has been saved in the three fields above.
	 */
	protected byte mAsyncStateChange = 0;

	public StateMachine(String name) {
		mName = name;
	}

	abstract public int stateEvent(int state, int event, int wParam, Object lParam);

	public void changeState(int state) {
		changeState(state, 0, null);
	}

	public void changeState(int state, int wParam) {
		changeState(state, wParam, null);
	}

	public void changeState(int state, Object lParam) {
		changeState(state, 0, lParam);
	}

	public void changeState(int state, int wParam, Object lParam) {
		if (state == mState)
			return;

		// A state change requested while another one is in progress is deferred.
		if (mAsyncStateChange != 0) {
			// Only the latest nested request is kept, and it runs after the current change
			// finishes.
			mAsyncStateChange = 2;
			mAsyncState = state;
			mAsyncwParam = wParam;
			mAsynclParam = lParam;
			return;
		}

		int fromMask = getStateMask(mState);
		int toMask = getStateMask(state);

		int mask = 0xFFFFFFFF;
		// Finds the mask of the longest shared prefix. Example: from 0x01020000 to 0x01030000 the
		// loop stops at 0xFF000000; with no shared top byte it ends at 0.
		for (; mask != 0; mask <<= 8) {
			if ((mState & mask) == (state & mask))
				break;
		}

		mAsyncStateChange = 1;

		// Exits deepest first and stops before the shared ancestor: going from 0x01020000 to
		// 0x01030000, only 0x01020000 gets EVENT_EXIT.
		for (; fromMask != mask; fromMask <<= 8) {
			if (DEBUG && Log.isVerboseEnabled())
				Log.verboseFormat(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, mState & fromMask, "EVENT_EXIT",
				        wParam);
			stateEvent(mState & fromMask, EVENT_EXIT, wParam, lParam);
		}

		onStateChange(mState, state);
		mState = state;

		// Steps one level below the shared ancestor, the first level to enter: 0xFF000000 becomes
		// 0xFFFF0000, and 0 becomes 0xFF000000.
		mask = (mask >>> 8) | 0xFF000000;

		// Clearing the sign bit makes deeper masks compare larger and puts a toMask of 0 (target
		// STATE_NONE) below all of them. No entry is sent when the target is the shared ancestor
		// itself or STATE_NONE.
		if ((mask & 0x7FFFFFFF) <= (toMask & 0x7FFFFFFF)) {
			while (true) {
				if (DEBUG && Log.isVerboseEnabled())
					Log.verboseFormat(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, state & mask, "EVENT_ENTRY",
					        wParam);

				stateEvent(state & mask, EVENT_ENTRY, wParam, lParam);

				if (mask == toMask)
					break;

				mask = (mask >>> 8) | 0xFF000000;
			}
		}

		if (mAsyncStateChange == 2) {
			mAsyncStateChange = 0;

			Object asynclParam = mAsynclParam;
			mAsynclParam = null;

			changeState(mAsyncState, mAsyncwParam, asynclParam);
		} else {
			mAsyncStateChange = 0;
		}
	}

	public synchronized void createHandler() {
		if (mThisHandler == null) {
			// Handler(Callback) binds to the Looper of the thread that first calls this, so posted
			// events and ticks are treated on that thread. The message's what, arg1 and obj become
			// event, wParam and lParam.
			mThisHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message m) {
					treatEvent(m.what, m.arg1, m.obj);

					return true;
				}
			});
		}
	}

	public boolean postEvent(int event) {
		return postEvent(event, 0, null);
	}

	public boolean postEvent(int event, int wParam) {
		return postEvent(event, wParam, null);
	}

	public boolean postEvent(int event, Object lParam) {
		return postEvent(event, 0, lParam);
	}

	public boolean postEvent(int event, int wParam, Object lParam) {
		createHandler();

		Message m = mThisHandler.obtainMessage(event, wParam, 0, lParam);
		if (m == null)
			return false;

		m.sendToTarget();

		return true;
	}

	public int treatEvent(int event) {
		return treatEvent(event, 0, null);
	}

	public int treatEvent(int event, int wParam) {
		return treatEvent(event, wParam, null);
	}

	public int treatEvent(int event, Object lParam) {
		return treatEvent(event, 0, lParam);
	}

	public int treatEvent(int event, int wParam, Object lParam) {

		int mask = getStateMask(mState);
		int stateOld = mState;

		while (true) {
			// Starts at the full current state and widens one level per pass. Example: in
			// 0x01020000 an event goes to 0x01020000, then to 0x01000000, and then the mask
			// reaches 0 and RESULT_NOTTREATED is returned.
			int stateActive = mState & mask;
			if (stateActive == 0)
				return RESULT_NOTTREATED;

			int nRet = RESULT_NOTTREATED;

			try {
				if (DEBUG && Log.isVerboseEnabled())
					Log.verboseFormat(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...)", mName, mState & mask, event,
					        wParam);

				nRet = stateEvent(mState & mask, event, wParam, lParam);

			} catch (Exception e) {
				// An exception counts as not treated, so the event still goes on to the parent
				// state.
				Log.errorFormat(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...) failed for exception [%s]!", mName,
				        mState & mask, event, wParam, e.getMessage());
			}

			if (nRet != 0)
				return nRet;

			// A handler that changed state without returning nonzero is reported as
			// RESULT_TREATED, and the parents are skipped.
			if (stateOld != mState)
				return RESULT_TREATED;

			mask <<= 8;
		}
	}

	public void onStateChange(int oldState, int newState) {
		if (DEBUG && Log.isVerboseEnabled())
			Log.verboseFormat(null, "%s.onStateChange(0x%08X, 0x%08X)", mName, oldState, newState);
	}

	public boolean postRunnable(Runnable run) {
		synchronized (this) {
			// Unlike postEvent, this does not create the handler, so it returns false until
			// something else has created it.
			if (mThisHandler == null)
				return false;

			return mThisHandler.post(run);
		}
	}

	public boolean postRunnableDelayed(Runnable run, long delayMillis) {
		synchronized (this) {
			if (mThisHandler == null)
				return false;

			return mThisHandler.postDelayed(run, delayMillis);
		}
	}

	public void startTick(int i, long delayMillis) {
		// Removing a pending tick with the same id first keeps at most one queued. Each start
		// sends a single delayed message, so a repeating tick must be started again.
		stopTick(i);

		createHandler();

		int what = getTickEvent(i);
		mThisHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void startTick0(long delayMillis) {
		startTick(EVENT_TICK0, delayMillis);
	}

	public void startTick1(long delayMillis) {
		startTick(EVENT_TICK1, delayMillis);
	}

	public void startTick2(long delayMillis) {
		startTick(EVENT_TICK2, delayMillis);
	}

	public void startTick3(long delayMillis) {
		startTick(EVENT_TICK3, delayMillis);
	}

	public void stopTick(int i) {
		if (mThisHandler == null)
			return;

		int what = getTickEvent(i);
		mThisHandler.removeMessages(what);
	}

	public void stopTick0() {
		stopTick(EVENT_TICK0);
	}

	public void stopTick1() {
		stopTick(EVENT_TICK1);
	}

	public void stopTick2() {
		stopTick(EVENT_TICK2);
	}

	public void stopTick3() {
		stopTick(EVENT_TICK3);
	}

	public boolean isTickStarted(int i) {
		if (mThisHandler == null)
			return false;

		int what = getTickEvent(i);
		// True only while the delayed message is still queued; once it has been delivered, this is
		// false.
		return mThisHandler.hasMessages(what);
	}

	public boolean isTickStarted0() {
		return isTickStarted(EVENT_TICK0);
	}

	public boolean isTickStarted1() {
		return isTickStarted(EVENT_TICK1);
	}

	public boolean isTickStarted2() {
		return isTickStarted(EVENT_TICK2);
	}

	public boolean isTickStarted3() {
		return isTickStarted(EVENT_TICK3);
	}

	public int getActiveState() {
		return mState;
	}

	public boolean isStateActive(int state) {
		// True for the current state and each of its ancestors: with 0x01020000 active, 0x01000000
		// matches. STATE_NONE has mask 0 and always matches.
		return (state == (mState & getStateMask(state)));
	}

}
