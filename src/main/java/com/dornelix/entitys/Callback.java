/*
 * An abstract no-argument hook that callers subclass to run their own code later.
 */
package com.dornelix.entitys;

public abstract class Callback {
	public abstract void callback();
}
