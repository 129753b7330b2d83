package com.galrinor.game.presenter

import com.galrinor.game.configuration.Store

import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the instance from the global Koin container on first use.
class LazyConfigGetter(private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> Any? {
    override fun invoke(): Any? {
        // Qualifier and parameters pass through unchanged; null picks the unqualified Store
        // definition with no parameters.
        return KoinContextHandler.get().get<Store>(qualifier, parameters)
    }
}
