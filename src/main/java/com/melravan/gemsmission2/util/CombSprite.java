/*
 * A touchable sprite that holds an integer type and a coin cost. A touch-down calls the
 * buttonAction hook and consumes the event. comboAnimated and stopAnimated turn a looping pulse on
 * and off.
 */
package com.melravan.gemsmission2.util;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import android.view.MotionEvent;

public class CombSprite extends Sprite {

	/**
	 * A single instance loops forever. It scales from 0.9 to 1.4 over 0.7 seconds and back again,
	 * so one pulse takes 1.4 seconds.
	 */
	private LoopEntityModifier animated = new LoopEntityModifier(new
			SequenceEntityModifier(
                    new ScaleModifier(0.7f, 0.9f,1.4f),
                    new ScaleModifier(0.7f, 1.4f,0.9f))
			);
	private int type;
	private int coinNeed;
	public CombSprite(float pX, float pY, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent touchEvent, float pX, float pY){
		// Only ACTION_DOWN is handled here; move and up events go to the base class and are not
		// claimed.
		if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			buttonAction();
			return true;
		}else
			return super.onAreaTouched(touchEvent, pX, pY);
	}
	
	/**
	 * Empty, so a press does nothing unless a subclass overrides this.
	 */
	public void buttonAction() {}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void comboAnimated(){
		clearEntityModifiers();
		registerEntityModifier(animated);
	}
	public void stopAnimated(){
		// Clearing the modifiers halts the pulse mid-cycle, so the scale is reset to 1 to avoid
		// leaving the sprite enlarged or shrunk.
		clearEntityModifiers();
		setScale(1f);
	}

	public int getCoinNeed() {
		return coinNeed;
	}

	public void setCoinNeed(int coinNeed) {
		this.coinNeed = coinNeed;
	}

}
