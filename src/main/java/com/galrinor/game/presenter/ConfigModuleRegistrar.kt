package com.galrinor.game.presenter

import com.galrinor.game.configuration.AlarmConfig

import org.koin.core.module.Module

class ConfigModuleRegistrar {
    // Registers the edit state, built from a default config, as a singleton.
    fun register(koin: Module) {
        // single: Koin builds this once, on first request, and reuses it.
        koin.single<AlarmDataSource> { MainActivity.create(AlarmConfig()) }
    }
}
