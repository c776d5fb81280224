/*
 * Plays a coin's tile animation through once, at 20 milliseconds per frame with no looping, and
 * leaves it resting on its first tile when done. Both constructors just pass their arguments to
 * AndEngine's animated sprite.
 */
package com.melravan.gemsmission2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CoinSprite extends AnimatedSprite{

	public CoinSprite(float pX, float pY,
			ITiledTextureRegion tiledRegion, VertexBufferObjectManager vbo) {
		super(pX, pY, tiledRegion, vbo);
	}
	

	public CoinSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion tiledRegion, VertexBufferObjectManager vbo) {
		super(pX, pY, pWidth, pHeight, tiledRegion, vbo);
	}
	
	/**
	 * A call made while the animation is still running first stops it on tile 0, so each call
	 * restarts the run from the beginning instead of being ignored.
	 */
	public void animate(){
		if(isAnimationRunning())
			stopAnimation(0);
		animate(20, false, new IAnimationListener() {
			
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
			
			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
					int pInitialLoopCount) {}
			
			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {}
			
			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				// Returning to tile 0 at the end keeps the coin from resting on its last frame.
				stopAnimation(0);
			}
		});
	}
}
