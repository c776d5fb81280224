package com.melravan.gemsmission2;

import static com.melravan.gemsmission2.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GemsMission2Test {

	private ActivityController<MainActivity> menu;
	private GemsMission2 activity;
	private Game game;
	private View view;

	@Before
	public void startMenu() {
		menu = Robolectric.buildActivity(MainActivity.class).setup();
		idle(0.5);
	}

	private void startLevel(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GemsMission2.class).putExtra("level", level);
		menu.pause();
		activity = Robolectric.buildActivity(GemsMission2.class, intent).setup().get();
		game = activity.game;
		view = activity.findViewById(R.id.andengine_surface);
		assertTrue("level " + level + " becomes playable", waitFor(game, 3, 8));
	}

	@Test
	public void levelStartsFromItsFile() {
		startLevel(1);
		assertEquals(8, game.ROWS);
		assertEquals(8, game.COLUMNS);
		assertEquals(20, number(game, "moveString"));
		assertEquals(8, target(game, 0));
		assertEquals(8, target(game, 1));
		System.out.println("ok");
	}
}
