package com.galrinor.game.configuration

/**
 * The call screen's configuration, provided by the application's Koin module.
 */
class CallConfiguration
