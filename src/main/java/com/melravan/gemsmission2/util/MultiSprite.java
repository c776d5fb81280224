/*
 * An animated sprite with an in-use flag that its callers set and read, and a method that plays
 * its frames once, without looping, at the given milliseconds per frame.
 */
package com.melravan.gemsmission2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MultiSprite extends AnimatedSprite{
	private boolean inUse;

	public MultiSprite(float pX, float pY, TiledTextureRegion tiledRegion,
			VertexBufferObjectManager vbo) {
		super(pX, pY, tiledRegion, vbo);
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	
	public boolean isInUse() {
		return inUse;
	}
	
	public void effectAnimated(long frameMillis){
		animate(frameMillis, false, null);
	}
}
