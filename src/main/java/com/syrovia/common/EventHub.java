/*
 * Broadcasts Android messages to a set of registered Handlers. Registration, removal and dispatch
 * synchronize on the hub. Every send helper builds a Message with no target and hands it to
 * dispatch, which posts a separate copy to each handler.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHub {
	public final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public synchronized boolean contains(Handler handler) {
		return (handler == null) ? false : handlers.contains(handler);
	}

	public synchronized void register(Handler handler) {
		// Null and already registered handlers are ignored, so each handler gets at most one copy
		// per dispatch.
		if ((handler != null) && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public boolean sendEmptyMessage(int what) {
		return dispatch(Message.obtain(null, what));
	}

	public boolean sendMessage(int what, int arg1) {
		return dispatch(Message.obtain(null, what, arg1, 0));
	}

	public boolean sendMessage(int what, int arg1, int arg2) {
		return dispatch(Message.obtain(null, what, arg1, arg2));
	}

	public boolean sendMessage(int what, int arg1, int arg2, Object obj) {
		return dispatch(Message.obtain(null, what, arg1, arg2, obj));
	}

	public boolean sendMessage(int what, Object obj) {
		return dispatch(Message.obtain(null, what, 0, 0, obj));
	}

	/**
	 * Returns false only when nobody is registered. Each handler receives
	 * Message.obtain(msg), a copy, rather than msg itself, since an Android Message already
	 * queued cannot be queued again.
	 */
	public synchronized boolean dispatch(Message msg) {
		if (handlers.size() <= 0)
			return false;

		for (Handler handler : handlers) {
			handler.sendMessage(Message.obtain(msg));
		}

		return true;
	}

	public boolean sendObject(Object obj) {
		// Sends obj with what, arg1 and arg2 all 0, so receivers can only tell these sends apart
		// by the object.
		return dispatch(Message.obtain(null, 0, 0, 0, obj));
	}

	public synchronized void clear() {
		handlers.clear();
	}

	public synchronized void unregister(Handler handler) {
		if (handler != null) {
			handlers.remove(handler);
		}
	}

	@Override
	public String toString() {
		return "ProcessIntent [mHandlers=" + handlers + "]";
	}

}
