/*
 * Callback whose execute() takes no arguments and returns nothing.
 */
package com.dornelix.service;

public abstract class ErrorCallback
{
	public abstract void execute();
}
