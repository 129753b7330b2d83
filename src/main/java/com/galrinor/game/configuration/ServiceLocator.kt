/*
 * lazy puts off the Koin lookup until value is read. lazyLogger builds a new debug-level Logger
 * per call, created on first use.
 */
package com.galrinor.game.configuration

import app.logging.Logger
import org.koin.java.KoinJavaComponent

/**
 * Hands Java code what the Koin modules of the application provide, and the loggers.
 */
object ServiceLocator {
    @JvmStatic
    fun <T : Any> lazy(type: Class<T>): Lazy<T> = KoinJavaComponent.inject(type)

    @JvmStatic
    fun lazyLogger(tag: String): Lazy<Logger> = kotlin.lazy { Logger(tag, Logger.LogLevel.DBG) }
}
