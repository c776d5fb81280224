/*
 * Shows progress by cutting a sprite's width and its texture width together to a share of a stored
 * maximum. The full width is captured when the bar is constructed.
 */
package com.melravan.gemsmission2.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ProgressBar extends Sprite {

	private float width;
	private int totalMax;
	public ProgressBar(float pX, float pY, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		width = getWidthScaled();
		totalMax = 1;
	}
	
	private void setBarWidth(float width){
		// The region is changed in place, which crops the image instead of squashing it. The
		// texture coordinates are then reloaded so the crop takes effect.
		TextureRegion t = (TextureRegion) getTextureRegion();
		t.setTextureWidth(width);
        setWidth(width);
		getVertexBufferObject().onUpdateTextureCoordinates(this);
	}
	
	public void setTotalMax(int totalMax){
		this.totalMax = totalMax;
	}
	
	public void setProgress(int progress){
		if(progress > totalMax) progress = totalMax;
		// For example, a full width of 200, totalMax of 50 and progress of 20 give 200 × 20 / 50 =
		// 80.
		setBarWidth(width * progress/totalMax);
	}

}
