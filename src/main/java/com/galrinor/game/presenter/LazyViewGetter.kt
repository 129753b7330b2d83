package com.galrinor.game.presenter

import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the instance from the global Koin container on first use.
class LazyViewGetter(private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> Any? {
    override fun invoke(): Any? {
        // Gives the AlarmDataSource singleton that ConfigModuleRegistrar registers, if that module is
        // loaded.
        return KoinContextHandler.get().get<AlarmDataSource>(qualifier, parameters)
    }
}
