package com.zentelio.ads.velocity.internal;

import com.zentelio.ads.core.internal.AbstractConsoleManager;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Sink de logging sobre un {@code org.slf4j.Logger}. Esta es la implementación
 * CONCRETA (Template Method del core) — solo el plumbing SLF4J.
 */
public final class ConsoleManager extends AbstractConsoleManager {

	private final Logger logger;

	/**
	 * The logger is stored as given, with no null check; every level below writes to this one
	 * SLF4J logger.
	 */
	public ConsoleManager(@NotNull final Logger logger) {
		this.logger = logger;
	}

	@Override
	protected void logInfo(@NotNull final String mensaje) {
		// Called with no arguments, SLF4J prints the message as is, so braces in it stay literal.
		this.logger.info(mensaje);
	}

	@Override
	protected void logWarn(@NotNull final String mensaje) {
		this.logger.warn(mensaje);
	}

	@Override
	protected void logError(@NotNull final String mensaje) {
		this.logger.error(mensaje);
	}
}
