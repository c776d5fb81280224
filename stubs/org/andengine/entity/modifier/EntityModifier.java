/*
 * Stand-in for AndEngine's EntityModifier: takes its entity from its start to its end value over
 * its duration along its ease (linear when none), telling its listener when it starts and ends.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class EntityModifier implements IEntityModifier {
	protected final float mDuration;
	protected final IEaseFunction mEaseFunction;
	protected final IEntityModifierListener mEntityModifierListener;
	protected float mSecondsElapsed;
	protected boolean mStarted;
	protected boolean mFinished;
	private boolean mAutoUnregisterWhenFinished = true;

	public EntityModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mEntityModifierListener = pEntityModifierListener;
		this.mEaseFunction = pEaseFunction;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if(this.mFinished) {
			return 0;
		}
		this.onStarted(pItem);
		final float remaining = this.mDuration - this.mSecondsElapsed;
		final float used = pSecondsElapsed >= remaining ? remaining : pSecondsElapsed;
		this.mSecondsElapsed = pSecondsElapsed >= remaining ? this.mDuration : this.mSecondsElapsed + used;
		final float percentage;
		if(this.mDuration <= 0) {
			percentage = 1;
		} else if(this.mEaseFunction == null) {
			percentage = this.mSecondsElapsed / this.mDuration;
		} else {
			percentage = this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration);
		}
		this.onSetValues(pItem, percentage);
		if(this.mSecondsElapsed >= this.mDuration) {
			this.onFinished(pItem);
		}
		return used;
	}

	protected void onSetValues(final IEntity pItem, final float pPercentage) {
	}

	protected void onStarted(final IEntity pItem) {
		if(!this.mStarted) {
			this.mStarted = true;
			if(this.mEntityModifierListener != null) {
				this.mEntityModifierListener.onModifierStarted(this, pItem);
			}
		}
	}

	protected void onFinished(final IEntity pItem) {
		this.mFinished = true;
		if(this.mEntityModifierListener != null) {
			this.mEntityModifierListener.onModifierFinished(this, pItem);
		}
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mStarted = false;
		this.mFinished = false;
		this.mSecondsElapsed = 0;
	}

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return this.mAutoUnregisterWhenFinished;
	}

	@Override
	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
		this.mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	protected static IEntityModifier[] deepCopy(final IEntityModifier[] pEntityModifiers) {
		final IEntityModifier[] copies = new IEntityModifier[pEntityModifiers.length];
		for(int i = 0; i < pEntityModifiers.length; i++) {
			copies[i] = pEntityModifiers[i].deepCopy();
		}
		return copies;
	}
}
