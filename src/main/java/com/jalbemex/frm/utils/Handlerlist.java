/*
 * Keeps one shared, synchronized list of handlers without duplicates and fans each notification
 * out as a Message carrying what, arg1 and arg2 to every registered handler.
 */
package com.jalbemex.frm.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/** Process-wide list of handlers that receive download progress and error messages. */
public class Handlerlist {
	private static final Handlerlist instance = new Handlerlist();
	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static Handlerlist getInstance() {
		return instance;
	}

	public synchronized void register(Handler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public synchronized void remove(Handler handler) {
		handlers.remove(handler);
	}

	public synchronized int getlistsize() {
		return handlers.size();
	}

	public synchronized void notifications(int what, int arg1, int arg2) {
		// Sent under the lock, so a register or remove on another thread waits until every message
		// is queued.
		for (Handler h : handlers)
			Message.obtain(h, what, arg1, arg2).sendToTarget();
	}
}
