/*
 * A Camera subclass that adds nothing; it passes its bounds straight to Camera.
 */
package com.ralvator.util;

import org.andengine.engine.camera.Camera;

public class ShakeCamera extends Camera {

	public ShakeCamera(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

}
