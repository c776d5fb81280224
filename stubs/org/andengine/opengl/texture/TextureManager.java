/* Stand-in for AndEngine's TextureManager: with nothing drawn, it loads nothing into GL. */
package org.andengine.opengl.texture;

public class TextureManager {
}
