/*
 * On process start, registers MainActivity.defaultConfig and a module of singletons: the store,
 * alarms manager, prefs, sound player, and call and format configuration. It then starts the alarm
 * scheduler. startKoin must come first, because the scheduler's arguments come from the container
 * it has just built.
 */
package com.galrinor.game

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import app.alarms.AlarmsManager
import app.alarms.IAlarmsManager
import app.lib.common.audio.SoundPlayer
import app.prefs.SharedPrefsStore
import com.galrinor.game.configuration.CallConfiguration
import com.galrinor.game.configuration.FormatPreferences
import com.galrinor.game.configuration.Prefs
import com.galrinor.game.configuration.ServiceLocator
import com.galrinor.game.configuration.Store
import com.galrinor.game.presenter.AlarmScheduler
import com.galrinor.game.presenter.MainActivity
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * The application: starts Koin with what the screens inject, and the alarm scheduler.
 */
class FakecallApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val koin = startKoin {
            androidContext(this@FakecallApplication)
            modules(MainActivity.defaultConfig, module {
                single { Store(androidContext().contentResolver) }
                single<IAlarmsManager> { AlarmsManager(androidContext()) }
                // lazyLogger's value is read at once, so the Prefs logger is created together with
                // Prefs.
                single { Prefs(SharedPrefsStore.Companion.create(androidContext(), ServiceLocator.lazyLogger("Prefs").value)) }
                single { SoundPlayer(androidContext()) }
                single { CallConfiguration() }
                single { FormatPreferences(androidContext()) }
            })
        }.koin
        // koin.get() resolves each argument by its parameter type; the AlarmManager is the system
        // service, not the IAlarmsManager single.
        AlarmScheduler(koin.get(), this, koin.get(), getSystemService(Context.ALARM_SERVICE) as AlarmManager).observeAlarm()
    }
}
