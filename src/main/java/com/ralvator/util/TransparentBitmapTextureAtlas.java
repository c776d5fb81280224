/*
 * A BitmapTextureAtlas subclass that adds no behaviour; its constructor passes all four arguments
 * straight through.
 */
package com.ralvator.util;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TransparentBitmapTextureAtlas extends BitmapTextureAtlas {

	public TransparentBitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight,
			TextureOptions pTextureOptions) {
		super(pTextureManager, pWidth, pHeight, pTextureOptions);
	}

}
