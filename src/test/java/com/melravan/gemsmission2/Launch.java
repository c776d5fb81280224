/*
 * Finds the activity class by reflection from the launch intent's component name and builds it
 * through Robolectric's full lifecycle. It then idles the main looper for 3 s and prints the
 * camera size, every entity in each top-level scene layer with its position, size and scale, and
 * the audio flags kept in MainActivity's static fields.
 */
package com.melravan.gemsmission2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the Android host here. This launches the app as Android's launcher
 * does (the package's launch intent), lets its engine run a few seconds and prints what the first
 * screen holds. Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launch target is not an Activity.
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast is needed to reach getEngine, so the launch target must be a BaseGameActivity.
		BaseGameActivity activity = (BaseGameActivity) Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Camera camera = activity.getEngine().getCamera();
		Scene scene = activity.getEngine().getScene();
		System.out.println(activityClass.getSimpleName() + " started from " + intent);
		System.out.println("screen " + (int) camera.getWidth() + "x" + (int) camera.getHeight() + ", " + scene.getChildCount() + " layers:");
		for (int i = 0; i < scene.getChildCount(); i++) {
			IEntity layer = scene.getChildByIndex(i);
			for (int j = 0; j < layer.getChildCount(); j++) {
				// Every child of a layer must be a RectangularShape; any other entity makes this
				// cast throw.
				RectangularShape shape = (RectangularShape) layer.getChildByIndex(j);
				// An anonymous class has an empty simple name, so its superclass's name is printed
				// instead.
				Class<?> type = shape.getClass().isAnonymousClass() ? shape.getClass().getSuperclass() : shape.getClass();
				System.out.println("  layer " + i + ": " + type.getSimpleName() + " at (" + (int) shape.getX() + ", " + (int) shape.getY()
						+ ") " + (int) shape.getWidth() + "x" + (int) shape.getHeight() + (shape.getScaleX() != 1 ? " scale " + shape.getScaleX() : ""));
			}
		}
		// backMusic is checked for null because music may never have been loaded.
		System.out.println("music on: " + MainActivity.musicState + ", playing: " + (MainActivity.backMusic != null && MainActivity.backMusic.isPlaying())
				+ "; effects on: " + MainActivity.effectState);
	}
}
