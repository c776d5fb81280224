/* Stand-in for AndEngine's Sprite: a shape showing a texture region, sized from the region unless given. */
package org.andengine.entity.sprite;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends RectangularShape {
	protected final ITextureRegion mTextureRegion;
	private final VertexBufferObject mVertexBufferObject = new VertexBufferObject();

	public Sprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
		this.mTextureRegion = pTextureRegion;
	}

	public ITextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}

	public VertexBufferObject getVertexBufferObject() {
		return this.mVertexBufferObject;
	}

	/** The sprite's vertex buffer: with nothing drawn, new texture coordinates need no upload. */
	public static class VertexBufferObject {
		public void onUpdateTextureCoordinates(final Sprite pSprite) {
		}
	}
}
