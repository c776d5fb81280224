/* Stand-in for AndEngine's TextureOptions. */
package org.andengine.opengl.texture;

public class TextureOptions {
	/**
	 * Holds no settings in this stub; AndEngine's BILINEAR sets linear filtering and edge
	 * clamping.
	 */
	public static final TextureOptions BILINEAR = new TextureOptions();
}
