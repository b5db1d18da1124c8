// Stand-in for the account SDK's ActivateStatusReceiver: keeps the last activation info per SIM slot
// ("activate_status" int, "activate_phone" String), from the activation service (refresh) or from
// the status broadcast ACTION_ACTIVATE_STATUS_CHANGED (extras: "sim_index" plus the info keys),
// and tells the listeners on the main thread.
package com.xiaomi.accountsdk.activate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivateStatusReceiver extends BroadcastReceiver {
	public static final String ACTION_ACTIVATE_STATUS_CHANGED = "com.xiaomi.action.ACTIVATE_STATUS_CHANGED";
	public static final String EXTRA_SIM_INDEX = "sim_index";
	private static final int SLOT_COUNT = 2;

	public enum Event {
		STATUS_CHANGED, INFO_UPDATED
	}

	public interface ActivateStatusListener {
		void onActivateStatusChanged(int slot, Event event, Bundle bundle);
	}

	private static final Map<Integer, Bundle> sInfos = new ConcurrentHashMap<Integer, Bundle>();
	private static final List<ActivateStatusListener> sListeners = new CopyOnWriteArrayList<ActivateStatusListener>();

	public static void init(Context context) {
		context.getApplicationContext().registerReceiver(new ActivateStatusReceiver(),
				new IntentFilter(ACTION_ACTIVATE_STATUS_CHANGED));
	}

	public static void addListener(ActivateStatusListener listener) {
		sListeners.add(listener);
	}

	public static void removeListener(ActivateStatusListener listener) {
		sListeners.remove(listener);
	}

	/**
	 * Asks the activation service for the info of one slot, or of every slot for -1, on a worker
	 * thread. Where no activation service answers, there is nothing to ask.
	 */
	public static void updateActivateInfo(Context context, final int slot) {
		if (context.getPackageManager().resolveService(new Intent(ServiceIntents.ACTION_ACTIVATE_SERVICE), 0) == null) {
			return;
		}
		final ActivateManager manager = ActivateManager.getInstance(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < SLOT_COUNT; i++) {
					if (slot == -1 || slot == i) {
						final int index = i;
						final Bundle info = manager.blockingGetActivateInfo(i);
						if (info != null) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									update(index, Event.INFO_UPDATED, info);
								}
							});
						}
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public static Bundle getActivateInfo(int slot) {
		return sInfos.get(slot);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		update(intent.getIntExtra(EXTRA_SIM_INDEX, 0), Event.STATUS_CHANGED, intent.getExtras());
	}

	private static void update(int slot, Event event, Bundle info) {
		sInfos.put(slot, info);
		for (ActivateStatusListener listener : sListeners) {
			listener.onActivateStatusChanged(slot, event, info);
		}
	}
}
