/*
 * An animated sprite that acts as a button. It fires buttonAction() as soon as a finger goes down
 * on it, claims that down event, and hands every other touch action to AnimatedSprite.
 */
package com.ralvator.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import android.view.MotionEvent;

public class ButtonSprite extends AnimatedSprite {

	public ButtonSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent touchEvent, float pX, float pY){
		if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			buttonAction();
			return true;
		}else
			return super.onAreaTouched(touchEvent, pX, pY);
	}
	
	/**
	 * Does nothing here, so a press has no effect unless a subclass overrides this method.
	 */
	public void buttonAction() {}

}
