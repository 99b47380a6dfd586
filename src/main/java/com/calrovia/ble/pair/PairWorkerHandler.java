package com.calrovia.ble.pair;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread a DevicePairTask runs its step timeout and reconnect tasks on.
 */
class PairWorkerHandler extends Handler {
	final DevicePairTask worker;

	PairWorkerHandler(DevicePairTask worker, Looper looper) {
		super(looper);
		this.worker = worker;
	}
}
