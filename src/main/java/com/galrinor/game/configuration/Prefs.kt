/*
 * Builds one string store under the key string_preference, with an empty default, from the factory
 * that the Koin module passes in.
 */
package com.galrinor.game.configuration

import app.prefs.PrefStoreFactory
import app.prefs.RxDataStore

/**
 * The preferences that the main screen observes: each change of stringPreference reloads the alarms.
 */
class Prefs(factory: PrefStoreFactory) {
    val stringPreference: RxDataStore<String> = factory.createStore("string_preference", "")
}
