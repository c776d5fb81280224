/*
 * A plain sprite that holds an in-use flag and an integer type, with no behaviour beyond its
 * getters and setters.
 */
package com.melravan.gemsmission2.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SingleSprite extends Sprite{
	/**
	 * Until set, inUse is false and type is 0.
	 */
	private boolean inUse;
	private int type;
	public SingleSprite(float pX, float pY, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	
	public boolean isInUse() {
		return inUse;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
