/*
 * Robolectric tests of the menu activity. Each test launches it from the package's launch intent.
 * It then taps scene points on its engine view, sends back keys, or clicks views in dialogs and in
 * the level picker. The tests check the "data" preferences, the audio flags in MainActivity's
 * static fields, the icons in its toggle textures, and the intents it starts. Preferences written
 * with pref before start() are in place when the activity is created.
 */
package com.melravan.gemsmission2;

import static com.melravan.gemsmission2.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvator.util.ButtonSprite;
import com.ralvator.util.MyApp;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private View engineView;

	/**
	 * Also checks that the launch intent names MainActivity, so every test starts the same
	 * activity a launcher would; idles 0.5 s for the first scene.
	 */
	private void start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		engineView = activity.findViewById(R.id.main_surface);
		idle(0.5);
	}

	/**
	 * Only Boolean and Integer values are handled; any other value fails the cast to Integer.
	 */
	private void pref(String key, Object value) {
		android.content.SharedPreferences.Editor edit = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean)
			edit.putBoolean(key, (Boolean) value);
		else
			edit.putInt(key, (Integer) value);
		// commit rather than apply, so the value is stored before the activity reads it.
		edit.commit();
	}

	private android.content.SharedPreferences prefs() {
		return activity.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * A toggle texture must hold exactly one source, whose string form is matched against an asset
	 * name such as musicoff or musicon.
	 */
	private String icon(org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas atlas) {
		assertEquals(1, atlas.getTextureAtlasSources().size());
		return atlas.getTextureAtlasSources().get(0).toString();
	}

	@Test
	public void startShowsMenuAndPlaysMusic() {
		start();
		Scene scene = activity.getEngine().getScene();
		IEntity buttons = scene.getChildByIndex(1);
		// The menu scene holds two entities in layer 0 and four buttons in layer 1, the first of
		// them the play button.
		assertEquals(2, scene.getChildByIndex(0).getChildCount());
		assertEquals(4, buttons.getChildCount());
		ButtonSprite play = (ButtonSprite) buttons.getChildByIndex(0);
		float scale = play.getScaleX();
		idle(0.7);
		assertNotEquals("the play button pulses", scale, play.getScaleX(), 0.001f);
		assertTrue(MainActivity.musicState);
		assertTrue(MainActivity.backMusic.isPlaying());

		// backMusic is static and shared across launches, so this second launch checks that music
		// turned off in preferences leaves it not playing.
		pref("music", false);
		start();
		assertFalse(MainActivity.backMusic.isPlaying());
	}

	@Test
	public void musicButtonTurnsMusicOffAndOn() {
		start();
		// Scene point (50, 660) toggles music: the preference, the icon and the playing state all
		// change together.
		tap(engineView, 50, 660);
		assertFalse(prefs().getBoolean("music", true));
		assertTrue(icon(activity.musicTexture).contains("musicoff"));
		assertFalse(MainActivity.backMusic.isPlaying());

		// A second tap restores all three, so the button toggles rather than only turning music
		// off.
		tap(engineView, 50, 660);
		assertTrue(prefs().getBoolean("music", false));
		assertTrue(icon(activity.musicTexture).contains("musicon"));
		assertTrue(MainActivity.backMusic.isPlaying());
	}

	@Test
	public void effectsButtonTurnsEffectsOffAndOn() {
		start();
		// Scene point (140, 660) toggles effects in the static flag, the preference and the icon.
		tap(engineView, 140, 660);
		assertFalse(MainActivity.effectState);
		assertFalse(prefs().getBoolean("effect", true));
		assertTrue(icon(activity.effectTexture).contains("effectoff"));

		tap(engineView, 140, 660);
		assertTrue(prefs().getBoolean("effect", false));
		assertTrue(icon(activity.effectTexture).contains("effecton"));
	}

	@Test
	public void helpButtonOpensAndClosesHelp() {
		start();
		// Scene point (230, 660) opens the help dialog, which its close button dismisses.
		tap(engineView, 230, 660);
		idle(0.5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof HelpDialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.clbutton).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Tapping (240, 320) hides the engine view and shows the option view holding the level grid.
	 */
	private GridView openPicker() {
		tap(engineView, 240, 320);
		idle(0.5);
		assertEquals(View.GONE, engineView.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.optionview).getVisibility());
		return activity.findViewById(R.id.gridview);
	}

	@Test
	public void playOpensPickerWithOpenAndLockedLevels() {
		pref("toplevel", 3);
		pref("starnum1", 3);
		pref("starnum2", 1);
		start();
		GridView grid = openPicker();
		// The grid always lists 180 levels, whatever toplevel is.
		assertEquals(180, grid.getAdapter().getCount());
		for (int position = 0; position < 4; position++) {
			View item = grid.getAdapter().getView(position, null, grid);
			TextView level = item.findViewById(R.id.level);
			View star = item.findViewById(R.id.starimage);
			int background = shadowOf(item.findViewById(R.id.levelimage).getBackground()).getCreatedFromResId();
			// With toplevel 3, positions 0 to 2 are open and show 3 stars, 1 star, and star0 for
			// level 3, which has no saved starnum3; position 3 is locked with its number and stars
			// hidden.
			if (position < 3) {
				assertEquals(R.drawable.unlock, background);
				assertEquals(String.valueOf(position + 1), level.getText().toString());
				assertEquals(new int[] { R.drawable.star3, R.drawable.star1, R.drawable.star0 }[position],
						shadowOf(star.getBackground()).getCreatedFromResId());
			} else {
				assertEquals(R.drawable.lock, background);
				assertEquals(View.GONE, level.getVisibility());
				assertEquals(View.GONE, star.getVisibility());
			}
		}

		// The back key and the picker's back button both return from the grid to the engine view.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, engineView.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.optionview).getVisibility());

		openPicker();
		activity.findViewById(R.id.backbutton).performClick();
		assertEquals(View.VISIBLE, engineView.getVisibility());
	}

	@Test
	public void openLevelStartsGameAndLockedDoesNothing() {
		start();
		GridView grid = openPicker();
		// With no toplevel saved, only level 1 is open, so clicking level 2 starts nothing.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GemsMission2.class.getName(), started.getComponent().getClassName());
		// The game activity receives the clicked level as its "level" extra.
		assertEquals(1, started.getIntExtra("level", 0));
	}

	@Test
	public void backOnMenuOpensExitDialog() {
		start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog);
		// No dismisses the exit dialog and keeps the activity running.
		dialog.findViewById(R.id.id_btn_no).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Each back press opens a new dialog, so the latest one is fetched again.
		dialog = ShadowDialog.getLatestDialog();
		ListView offers = dialog.findViewById(R.id.id_lv_offer);
		// The offer list holds MyApp.APP_NUM entries, each titled from MyApp.appName; clicking one
		// starts a VIEW intent for a store page.
		assertEquals(MyApp.APP_NUM, offers.getAdapter().getCount());
		View offer = offers.getAdapter().getView(2, null, offers);
		assertEquals(MyApp.appName[2], ((TextView) offer.findViewById(R.id.item_title)).getText().toString());
		offers.performItemClick(offer, 2, 2);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.melravan.fruitcrush", store.getDataString());

		// More starts a store search intent.
		dialog.findViewById(R.id.id_btn_more).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().toLowerCase().startsWith("market://search?q=pub:bubblesoft"));

		// Yes finishes the activity.
		dialog.findViewById(R.id.id_btn_yes).performClick();
		assertTrue(activity.isFinishing());
	}
}
