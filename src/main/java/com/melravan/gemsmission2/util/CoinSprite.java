package com.melravan.gemsmission2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CoinSprite extends AnimatedSprite{

	public CoinSprite(float pX, float pY,
			ITiledTextureRegion tilId, VertexBufferObjectManager vbo) {
		super(pX, pY, tilId, vbo);
	}
	

	public CoinSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion tiId, VertexBufferObjectManager vbo) {
		super(pX, pY, pWidth, pHeight, tiId, vbo);
	}
	
	public void animate(){
		if(isAnimationRunning())
			stopAnimation(0);
		animate(20, false, new IAnimationListener() {
			
			@Override
			public void onAnimationStarted(AnimatedSprite arg0, int arg1) {}
			
			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,
					int arg2) {}
			
			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1,
					int arg2) {}
			
			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				stopAnimation(0);
			}
		});
	}
}
