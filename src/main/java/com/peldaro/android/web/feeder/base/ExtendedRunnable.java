/*
 * Abstract Runnable holding one caller-supplied object in a public field; subclasses write run().
 */
package com.peldaro.android.web.feeder.base;

public abstract class ExtendedRunnable implements Runnable {

	public Object item; 
	
	
	public ExtendedRunnable(Object item)
	{
		this.item = item; 
	}
	
}
