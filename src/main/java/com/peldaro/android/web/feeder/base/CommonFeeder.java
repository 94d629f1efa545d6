/*
 * Empty abstract base class with no members or behavior of its own.
 */
package com.peldaro.android.web.feeder.base;

public abstract class CommonFeeder {

	
}
