/*
 * AlarmsManager implements it, and the application's Koin module binds it to this interface.
 */
package app.alarms;

import com.galrinor.game.model.CallItem;

/**
 * Turns a stored alarm on (it fires the call screen after the countdown) or off.
 */
public interface IAlarmsManager {
    void enable(CallItem alarm, boolean enable);
}
