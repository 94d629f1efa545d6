/*
 * Logging contract with five levels, from trace to error, each taking a message and optionally a
 * Throwable.
 */
package com.stackmob.sdkapi;

public interface LoggerService {
	public void trace(String message);
	public void trace(String message, Throwable t);
	public void debug(String message);
	public void debug(String message, Throwable t);
	public void info(String message);
	public void info(String message, Throwable t);
	public void warn(String message);
	public void warn(String message, Throwable t);
	public void error(String message);
	public void error(String message, Throwable t);
}
