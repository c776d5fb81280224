/* Stand-in for AndEngine's PathModifier: moves its entity along the points of a path at an even speed. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class PathModifier extends EntityModifier {
	private final Path mPath;

	public PathModifier(final float pDuration, final Path pPath) {
		this(pDuration, pPath, null);
	}

	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener, null);
		this.mPath = pPath;
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentage) {
		final Path path = this.mPath;
		float distance = path.getLength() * pPercentage;
		for(int i = 1; i < path.mCount; i++) {
			final float segment = path.getSegmentLength(i);
			if(distance <= segment || i == path.mCount - 1) {
				final float ratio = segment == 0 ? 1 : Math.min(1, distance / segment);
				pItem.setPosition(path.mXs[i - 1] + (path.mXs[i] - path.mXs[i - 1]) * ratio,
						path.mYs[i - 1] + (path.mYs[i] - path.mYs[i - 1]) * ratio);
				return;
			}
			distance -= segment;
		}
		// With a single point the loop never runs and the entity stays on that point; AndEngine's
		// constructor instead rejects a path of fewer than two points.
		pItem.setPosition(path.mXs[0], path.mYs[0]);
	}

	@Override
	public PathModifier deepCopy() {
		return new PathModifier(this.mDuration, this.mPath, this.mEntityModifierListener);
	}

	public static class Path {
		private final float[] mXs;
		private final float[] mYs;
		private int mCount;

		public Path(final int pLength) {
			this.mXs = new float[pLength];
			this.mYs = new float[pLength];
		}

		public Path to(final float pX, final float pY) {
			this.mXs[this.mCount] = pX;
			this.mYs[this.mCount] = pY;
			this.mCount++;
			return this;
		}

		private float getSegmentLength(final int pIndex) {
			return (float) Math.hypot(this.mXs[pIndex] - this.mXs[pIndex - 1], this.mYs[pIndex] - this.mYs[pIndex - 1]);
		}

		private float getLength() {
			float length = 0;
			for(int i = 1; i < this.mCount; i++) {
				length += this.getSegmentLength(i);
			}
			return length;
		}
	}
}
