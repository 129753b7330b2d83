package com.galrinor.game.presenter

import com.galrinor.game.configuration.Prefs

import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the instance from the global Koin container on first use.
class LazyPreferenceGetter(private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> Any? {
    override fun invoke(): Any? {
        // Instance lifetime follows the Prefs definition: a single gives the same
        // object, a factory a new one.
        return KoinContextHandler.get().get<Prefs>(qualifier, parameters)
    }
}
