/*
 * Implements WakeLockHolder on top of a supplied PowerManager: the constructor keeps the manager
 * and asks it for two partial wake locks, one tagged for the alert service wrapper and one for the
 * pusher.
 */
package app.alarm;

import android.os.PowerManager;

import app.logging.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class WakeLockManager implements WakeLockHolder {
    private final PowerManager powerManager;

    public WakeLockManager(Logger log, PowerManager pm) {
        this.powerManager = pm;
        new AtomicInteger(0);
        new CopyOnWriteArrayList<>();
        // The wake locks are created but not kept.
        this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SimpleAlarmClock:AlertServiceWrapper");
        this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SimpleAlarmClock:AlertServicePusher");
    }
}
