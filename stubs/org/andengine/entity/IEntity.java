/* Stand-in for AndEngine's IEntity: what the game and the modifiers call on any entity. */
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	public void attachChild(final IEntity pEntity);

	public IEntity getChildByIndex(final int pIndex);

	public int getChildCount();

	public IEntity getParent();

	public boolean detachSelf();

	public float getX();

	public float getY();

	public void setPosition(final float pX, final float pY);

	public boolean isVisible();

	public void setVisible(final boolean pVisible);

	public float getAlpha();

	public void setAlpha(final float pAlpha);

	public float getScaleX();

	public float getScaleY();

	public void setScale(final float pScaleX, final float pScaleY);

	public void registerEntityModifier(final IEntityModifier pEntityModifier);

	public void clearEntityModifiers();

	public void onUpdate(final float pSecondsElapsed);
}
