/* Stand-in for AndEngine's IEaseFunction: how far along (0..1) a modifier is at a time. */
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	public float getPercentage(final float pSecondsElapsed, final float pDuration);
}
