/* Stand-in for AndEngine's MenuScene: a scene shown as a child scene over the camera (at 0, 0 here, so touches keep their coordinates). */
package org.andengine.entity.scene.menu;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

public class MenuScene extends Scene {
	public MenuScene(final Camera pCamera) {
	}
}
