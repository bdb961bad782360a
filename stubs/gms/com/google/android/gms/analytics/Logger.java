// Stand-in for Google Analytics' Logger: keeps the log level it is given.
package com.google.android.gms.analytics;

public final class Logger {
	public enum LogLevel {
		VERBOSE
	}

	LogLevel level;

	public void setLogLevel(LogLevel level) {
		this.level = level;
	}
}
