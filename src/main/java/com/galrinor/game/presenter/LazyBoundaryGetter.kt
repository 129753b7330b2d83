package com.galrinor.game.presenter

import app.alarms.IAlarmsManager

import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the instance from the global Koin container on first use.
class LazyBoundaryGetter(private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> Any? {
    override fun invoke(): Any? {
        // Looks up on every call; throws if no Koin context is started or no IAlarmsManager is defined.
        return KoinContextHandler.get().get<IAlarmsManager>(qualifier, parameters)
    }
}
