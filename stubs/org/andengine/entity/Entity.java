/*
 * Stand-in for AndEngine's Entity: a node of the scene graph with position, scale, colour,
 * visibility, children, update handlers and entity modifiers. It draws nothing.
 */
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	protected float mX;
	protected float mY;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;
	protected boolean mVisible = true;
	protected IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		if(pEntity.getParent() != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		// Unlike AndEngine, no onAttached callback follows here, and detachChild likewise skips
		// onDetached.
		this.mChildren.add(pEntity);
		((Entity) pEntity).mParent = this;
	}

	public boolean detachChild(final IEntity pEntity) {
		if(this.mChildren.remove(pEntity)) {
			((Entity) pEntity).mParent = null;
			return true;
		}
		return false;
	}

	@Override
	public boolean detachSelf() {
		return this.mParent != null && ((Entity) this.mParent).detachChild(this);
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	@Override
	public int getChildCount() {
		return this.mChildren.size();
	}

	@Override
	public IEntity getParent() {
		return this.mParent;
	}

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public boolean isVisible() {
		return this.mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	@Override
	public float getAlpha() {
		return this.mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	@Override
	public float getScaleX() {
		return this.mScaleX;
	}

	@Override
	public float getScaleY() {
		return this.mScaleY;
	}

	public void setScale(final float pScale) {
		this.setScale(pScale, pScale);
	}

	@Override
	public void setScale(final float pScaleX, final float pScaleY) {
		this.mScaleX = pScaleX;
		this.mScaleY = pScaleY;
	}

	public void setScaleCenterY(final float pScaleCenterY) {
		this.mScaleCenterY = pScaleCenterY;
	}

	/** Maps a point of the scene into this entity's own coordinates, through all its parents. */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		float x = pX;
		float y = pY;
		if(this.mParent != null) {
			final float[] parent = ((Entity) this.mParent).convertSceneToLocalCoordinates(pX, pY);
			x = parent[0];
			y = parent[1];
		}
		// Only translation and scale about the scale centre are undone here, while AndEngine's
		// entity undoes its full transformation, rotation and skew included.
		return new float[] {
			this.mScaleCenterX + (x - this.mX - this.mScaleCenterX) / this.mScaleX,
			this.mScaleCenterY + (y - this.mY - this.mScaleCenterY) / this.mScaleY
		};
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public void clearEntityModifiers() {
		this.mEntityModifiers.clear();
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.onManagedUpdate(pSecondsElapsed);
	}

	protected void onManagedUpdate(final float pSecondsElapsed) {
		for(final IEntityModifier entityModifier : new ArrayList<IEntityModifier>(this.mEntityModifiers)) {
			if(this.mEntityModifiers.contains(entityModifier)) {
				entityModifier.onUpdate(pSecondsElapsed, this);
				if(entityModifier.isFinished() && entityModifier.isAutoUnregisterWhenFinished()) {
					this.mEntityModifiers.remove(entityModifier);
				}
			}
		}
		for(final IUpdateHandler updateHandler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
			if(this.mUpdateHandlers.contains(updateHandler)) {
				updateHandler.onUpdate(pSecondsElapsed);
			}
		}
		for(final IEntity child : new ArrayList<IEntity>(this.mChildren)) {
			if(child.getParent() == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}
}
