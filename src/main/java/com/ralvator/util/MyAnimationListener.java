/*
 * Adapts AnimatedSprite's IAnimationListener so that the start, frame-change and loop-end
 * callbacks do nothing. A concrete subclass therefore has to supply only onAnimationFinished,
 * which stays abstract.
 */
package com.ralvator.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;

public abstract class MyAnimationListener implements IAnimationListener {

	@Override
	public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}

	@Override
	public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
			int pNewFrameIndex) {}

	@Override
	public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
			int pInitialLoopCount) {}

}
