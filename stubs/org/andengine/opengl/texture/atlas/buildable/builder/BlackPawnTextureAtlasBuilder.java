/*
 * Stand-in for AndEngine's BlackPawnTextureAtlasBuilder. With nothing drawn no image is packed;
 * it only checks that the images, with their spacing and padding, can fit on the atlas at all.
 */
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.ArrayList;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BlackPawnTextureAtlasBuilder<S extends IBitmapTextureAtlasSource, T extends BitmapTextureAtlas> implements ITextureAtlasBuilder<S, T> {
	private final int mBorderSpacing;
	private final int mSourceSpacing;
	private final int mSourcePadding;

	public BlackPawnTextureAtlasBuilder(final int pBorderSpacing, final int pSourceSpacing, final int pSourcePadding) {
		this.mBorderSpacing = pBorderSpacing;
		this.mSourceSpacing = pSourceSpacing;
		this.mSourcePadding = pSourcePadding;
	}

	@Override
	public void build(final T pTextureAtlas, final ArrayList<S> pTextureAtlasSources) throws TextureAtlasBuilderException {
		long area = 0;
		final int extra = this.mSourceSpacing + 2 * this.mSourcePadding;
		for(final S source : pTextureAtlasSources) {
			area += (long) (source.getTextureWidth() + extra) * (source.getTextureHeight() + extra);
		}
		final long available = (long) (pTextureAtlas.getWidth() - 2 * this.mBorderSpacing) * (pTextureAtlas.getHeight() - 2 * this.mBorderSpacing);
		if(area > available) {
			throw new TextureAtlasBuilderException("Could not build: not enough space on the atlas.");
		}
	}
}
