/*
 * getIs24Hour reads the system setting inside the Single's callable, so each subscription reads
 * the setting as it is then, not as it was when the Single was made.
 */
package com.galrinor.game.configuration;

import android.content.Context;
import android.text.format.DateFormat;

import io.reactivex.Single;

/**
 * The user's time format setting: whether times are shown on the 24-hour clock.
 */
public class FormatPreferences {
    private final Context context;

    public FormatPreferences(Context context) {
        this.context = context;
    }

    public Single<Boolean> getIs24Hour() {
        return Single.fromCallable(() -> DateFormat.is24HourFormat(context));
    }
}
