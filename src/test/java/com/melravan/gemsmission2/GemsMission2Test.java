/*
 * Robolectric tests that play the gem-matching game from start to finish. Each test first builds
 * the menu activity. It then starts the game activity for one level through an intent and drives
 * it with Play's taps, drags and simulated time. Boards are forced with setBoard so that a swap
 * has a known outcome. After waiting for game states such as STATE_TOUCH or STATE_FALL, the tests
 * check the game's state field, its private fields read by reflection, and the "data" preferences.
 */
package com.melravan.gemsmission2;

import static com.melravan.gemsmission2.Play.*;
import static com.melravan.gemsmission2.util.Constant.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import com.melravan.gemsmission2.util.FruitSprite;
import com.melravan.gemsmission2.util.MultiSprite;
import com.melravan.gemsmission2.util.SingleSprite;
import com.ralvator.util.TextSprite;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GemsMission2Test {

	/**
	 * Scene y at which the item tests tap: x 311 picks an item whose use drops coins from 5000 to
	 * 3500, and x 65 one that 100 coins cannot buy.
	 */
	private static final float ITEM_Y = 648;
	/** Seconds a board may take to settle: a board with no move is shuffled, and a shuffle can cascade many times. */
	private static final double SETTLE = 40;

	/**
	 * Kept so the menu can be paused before a level starts and resumed later to read its level
	 * grid.
	 */
	private ActivityController<MainActivity> menu;
	private GemsMission2 activity;
	private Game game;
	private View view;

	/**
	 * Idles half a second so the menu's engine builds its first scene before any test taps it.
	 */
	@Before
	public void startMenu() {
		menu = Robolectric.buildActivity(MainActivity.class).setup();
		idle(0.5);
	}

	/**
	 * Pauses the menu before building the game activity with the level in the "level" extra. It
	 * caches the Game and its engine view, which every gem tap and state wait after this uses.
	 */
	private void startLevel(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GemsMission2.class).putExtra("level", level);
		menu.pause();
		activity = Robolectric.buildActivity(GemsMission2.class, intent).setup().get();
		game = activity.game;
		view = activity.findViewById(R.id.andengine_surface);
	}

	/**
	 * Fails the test unless the level reaches STATE_TOUCH, the state the tests wait for before
	 * tapping gems.
	 */
	private void play(int level) {
		startLevel(level);
		// from level 4 on, the integrity check closes the app 15 to 25 s in: such a test must end before
		assertTrue("level " + level + " becomes playable", waitFor(game, STATE_TOUCH, level < 4 ? SETTLE : 8));
	}

	/**
	 * The file the tests read the saved coins, stars and top level from.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** Swaps two gems and waits until their lines are cleared, before the gems above fall. */
	private void swapUntilFall(int row1, int column1, int row2, int column2) {
		tapGem(view, game, row1, column1);
		tapGem(view, game, row2, column2);
		// Three seconds covers the swap and the clear, and the caller inspects the board in
		// STATE_FALL, before the refill.
		assertTrue("the lines clear", waitFor(game, STATE_FALL, 3));
	}

	private void back() {
		// Calls onKeyDown directly, so only the activity's own back handling runs, not the view's
		// key dispatch.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Polls in 0.1 s steps until the given scene is the game scene's child scene, then always
	 * idles 0.3 s more and answers from the state after that.
	 */
	private boolean waitForPanel(Object panel, double seconds) {
		for (double t = 0; t < seconds && game.gameScene.getChildScene() != panel; t += 0.1)
			idle(0.1);
		idle(0.3);
		return game.gameScene.getChildScene() == panel;
	}

	/**
	 * All 64 cells must hold a kind of 5 or less and be attached to a parent entity, so a cleared
	 * cell not yet refilled fails here.
	 */
	private void assertBoardFull() {
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				assertTrue(gem(game, i, j).getType() <= 5 && gem(game, i, j).getParent() != null);
	}

	/**
	 * Level 1 must show its goal panel before play, then reach touch state with 20 moves, goals of
	 * 8 kind-1 and 8 kind-2 gems, the third goal slot hidden, and 5000 coins.
	 */
	@Test
	public void levelStartsFromItsFile() {
		startLevel(1);
		idle(1.5);
		assertTrue("the goal panel shows first", Play.<Sprite>field(game, "targetSprite").isVisible());
		assertNotEquals(STATE_TOUCH, game.gameState);
		assertTrue(waitFor(game, STATE_TOUCH, SETTLE));

		assertEquals(8, game.ROWS);
		assertEquals(8, game.COLUMNS);
		assertEquals(20, number(game, "moveString"));
		assertEquals(1, number(game, "levelString"));
		FruitSprite[] kinds = field(game, "targetFruits");
		assertEquals(1, kinds[0].getType());
		assertEquals(8, target(game, 0));
		assertEquals(2, kinds[1].getType());
		assertEquals(8, target(game, 1));
		assertFalse(kinds[2].isVisible());
		assertBoardFull();
		assertEquals(5000, number(game, "coinString"));
	}

	/**
	 * Level 132 holds exactly four bubbles, including ones at (2,2) and (5,5).
	 */
	@Test
	public void bubbleLevelBlocksSwapsAndPops() {
		play(132);
		SingleSprite[][] bubbles = field(game, "bubbleSprites");
		int count = 0;
		for (SingleSprite[] row : bubbles)
			for (SingleSprite bubble : row)
				count += bubble == null ? 0 : 1;
		assertEquals(4, count);
		assertNotNull(bubbles[2][2]);
		assertNotNull(bubbles[5][5]);

		tapGem(view, game, 5, 5);
		// Tapping the gem under the bubble at (5,5) leaves nothing selected.
		assertNull("a gem under a bubble cannot be picked", field(game, "firstFruit"));

		// Cells (2,1), (2,2) and (1,0) get kind 1, while (2,0) keeps its base kind (2+0) mod 5 + 1
		// = 3. Swapping (1,0) with (2,0) runs kind 1 across row 2, columns 0 to 2, through the
		// bubbled cell at (2,2).
		setBoard(game, new int[] { 2, 2, 1 }, new int[] { 2, 1, 1 }, new int[] { 1, 0, 1 });
		swapUntilFall(1, 0, 2, 0);
		assertNull("the bubble pops", bubbles[2][2]);
		// The bubble pops but the gem it covered keeps its kind, so a cleared bubble takes the
		// place of clearing that gem.
		assertEquals("the gem under it stays", 1, gem(game, 2, 2).getType());
		assertNotNull(bubbles[5][5]);
		assertEquals(19, number(game, "moveString"));
	}

	@Test
	public void matchingDragClearsCountsAndRefills() {
		play(1);
		// Row 0 already has kind 1 at column 0 from the base pattern, and kind 1 is added at (0,1)
		// and (1,2). Dragging (1,2) up by 30 units (just over half of a 58-unit cell) moves it to
		// (0,2), completing three kind-1 gems in row 0.
		setBoard(game, new int[] { 0, 1, 1 }, new int[] { 1, 2, 1 });
		touch(view, MotionEvent.ACTION_DOWN, gemX(game, 2), gemY(game, 1));
		touch(view, MotionEvent.ACTION_MOVE, gemX(game, 2), gemY(game, 1) - 30);
		touch(view, MotionEvent.ACTION_UP, gemX(game, 2), gemY(game, 1) - 30);
		assertTrue(waitFor(game, STATE_CHECK_FALL, 3));
		assertBoardFull();
		idle(0.3);
		assertEquals(19, number(game, "moveString"));
		// Clearing at least three kind-1 gems takes the goal from 8 to 5 or less; cascades may
		// clear more.
		assertTrue(target(game, 0) <= 5);
	}

	@Test
	public void nonMatchingSwapSwapsBackAndSpendsNothing() {
		play(1);
		setBoard(game);
		tapGem(view, game, 0, 0);
		tapGem(view, game, 0, 1);
		// Right after the second tap the swap is still animating; with no line formed it must
		// return to touch state with no move spent and every gem back on its base kind.
		assertEquals(STATE_SWAP, game.gameState);
		assertTrue(waitFor(game, STATE_TOUCH, 3));
		assertEquals(20, number(game, "moveString"));
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				assertEquals((i + 2 * j) % 5 + 1, gem(game, i, j).getType());
	}

	@Test
	public void lineOfFourAddsMultipliersDownItsColumn() {
		play(1);
		// Row 3 gets kind 1 at columns 0, 1 and 3, and (4,2) holds kind 1; swapping it up into
		// (3,2) makes a run of four across row 3, columns 0 to 3.
		setBoard(game, new int[] { 3, 0, 1 }, new int[] { 3, 1, 1 }, new int[] { 3, 3, 1 }, new int[] { 4, 2, 1 });
		swapUntilFall(4, 2, 3, 2);
		assertTrue(gem(game, 6, 2).getMultiple() >= 1);
		assertTrue(gem(game, 7, 2).getMultiple() >= 1);
	}

	@Test
	public void crossingLinesBlastRowAndColumn() {
		play(1);
		// The swap puts kind 1 at (3,3), completing row 3 from column 1 to 3 and column 3 from row
		// 1 to 3, two lines crossing at (3,3).
		setBoard(game, new int[] { 3, 1, 1 }, new int[] { 3, 2, 1 }, new int[] { 1, 3, 1 }, new int[] { 2, 3, 1 }, new int[] { 4, 3, 1 });
		swapUntilFall(4, 3, 3, 3);
		// Layer 3 of the game scene is where the blast sprites are looked for; exactly two
		// MultiSprites must be on it.
		IEntity overlay = game.gameScene.getChildByIndex(3);
		ArrayList<MultiSprite> blasts = new ArrayList<>();
		for (int i = 0; i < overlay.getChildCount(); i++)
			if (overlay.getChildByIndex(i) instanceof MultiSprite)
				blasts.add((MultiSprite) overlay.getChildByIndex(i));
		assertEquals(2, blasts.size());
		assertTrue(gem(game, 3, 6).getMultiple() >= 1);
		assertTrue(gem(game, 5, 3).getMultiple() >= 1);
		// A second later every blast must be detached from its parent and marked not in use.
		idle(1);
		for (MultiSprite blast : blasts)
			assertTrue("the blasts end", blast.getParent() == null && !blast.isInUse());
	}

	@Test
	public void itemClearsItsGemsAndTakesCoins() {
		play(1);
		setBoard(game);
		tap(view, 311, ITEM_Y);
		tapGem(view, game, 0, 0);
		// The item takes 1500 coins as soon as it is used on a gem.
		assertEquals(3500, number(game, "coinString"));
		assertTrue(waitFor(game, STATE_CHECK_FALL, 3));
		idle(0.3);
		// The base pattern holds 13 kind-1 gems, more than the goal of 8, so clearing every gem of
		// that kind brings the goal to 0 without spending a move.
		assertEquals("every gem of its kind counts", 0, target(game, 0));
		assertEquals(20, number(game, "moveString"));
	}

	@Test
	public void itemWithTooFewCoinsShowsNotice() {
		// commit writes synchronously, so the level starts with 100 coins.
		prefs().edit().putInt("coin", 100).commit();
		play(1);
		tap(view, 65, ITEM_Y);
		assertTrue(Play.<Sprite>field(game, "notEnoughSprite").isVisible());
		assertTrue(waitFor(game, STATE_TOUCH, 3));
		// With the item refused, a gem tap selects the gem as a normal first pick and no combo
		// sprite appears.
		tapGem(view, game, 0, 0);
		assertNull(field(game, "comboSprite"));
		assertSame(gem(game, 0, 0), field(game, "firstFruit"));
		assertEquals(100, number(game, "coinString"));
	}

	@Test
	public void noMoveShowsNoticeAndReshuffles() {
		startLevel(1);
		// Lays the base pattern, which has no line and no move, before the level has settled.
		setBoard(game);
		Sprite notice = field(game, "noMoveSprite");
		boolean shown = false;
		// Checks every 0.1 s for up to 6 s and stops at the first sighting of the notice.
		for (int t = 0; t < 60 && !shown; t++) {
			idle(0.1);
			shown = notice.isVisible();
		}
		assertTrue(shown);
		assertTrue(waitFor(game, STATE_CHECK_FALL, 3));
		int moved = 0;
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				moved += gem(game, i, j).getType() != (i + 2 * j) % 5 + 1 ? 1 : 0;
		// More than 10 of the 64 gems off their base kind shows that the board was reshuffled
		// rather than left as it was set.
		assertTrue(moved > 10);
	}

	@Test
	public void winSavesProgressAndNextPlaysOn() {
		menu.resume();
		// Taps the menu's play point to open its level picker, whose grid is read at the end of
		// this test.
		tap(menu.get().findViewById(R.id.main_surface), 240, 320);
		idle(0.5);
		play(1);
		setBoard(game);
		tap(view, 311, ITEM_Y);
		tapGem(view, game, 0, 0);
		int spent = 1500;
		// Waits until the first item's cascades end: either the game is back in touch state or a
		// panel has become the child scene.
		for (double t = 0; t < SETTLE && game.gameState != STATE_TOUCH && !game.gameScene.hasChildScene(); t += 0.1)
			idle(0.1);
		if (game.gameState == STATE_TOUCH) { // unless the cascades met the other target too
			tap(view, 311, ITEM_Y);
			// Cascades have moved gems, so a kind-2 gem is found on the board rather than taken
			// from the base pattern.
			int[] kind2 = find(2);
			tapGem(view, game, kind2[0], kind2[1]);
			spent += 1500;
		}
		assertTrue("the win panel shows", waitForPanel(activity.winScene, 200));

		// A win must store 1 to 3 stars under starnum1, raise toplevel to 2, and save the coin
		// count shown, which must exceed 5000 less the item costs.
		int stars = prefs().getInt("starnum1", 0);
		assertTrue(stars >= 1 && stars <= 3);
		assertEquals(2, prefs().getInt("toplevel", 1));
		int coins = number(game, "coinString");
		assertTrue("bonus time adds coins", coins > 5000 - spent);
		assertEquals(coins, prefs().getInt("coin", 0));
		idle(2.5);
		Sprite[] starSprites = { activity.star1Sprite, activity.star2Sprite, activity.star3Sprite };
		// Exactly the first stars star sprites are visible, e.g. with 2 stars only star1Sprite and
		// star2Sprite.
		for (int i = 0; i < 3; i++)
			assertEquals(i < stars, starSprites[i].isVisible());

		// The win panel's point (334, 481) must start level 2 in the same activity, with the panel
		// gone and 20 moves.
		tap(view, 334, 481);
		idle(0.5);
		assertEquals(2, activity.currLevel);
		assertFalse(game.gameScene.hasChildScene());
		assertTrue(waitFor(game, STATE_TOUCH, SETTLE));
		assertEquals(20, number(game, "moveString"));

		// Back opens the pause panel, whose point (160, 400) finishes the game activity.
		back();
		tap(view, 160, 400);
		idle(0.5);
		assertTrue("menu leaves the game", activity.isFinishing());
		menu.resume();
		GridView grid = menu.get().findViewById(R.id.gridview);
		View first = grid.getAdapter().getView(0, null, grid);
		// Indexed by the saved star count, so 1, 2 and 3 stars expect the star1, star2 and star3
		// drawables.
		assertEquals(new int[] { 0, R.drawable.star1, R.drawable.star2, R.drawable.star3 }[stars],
				shadowOf(first.findViewById(R.id.starimage).getBackground()).getCreatedFromResId());
		// With toplevel now 2, the second grid item shows its level number.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.level).getVisibility());
	}

	/**
	 * Returns the first cell in row-major order that holds the kind, or fails the test if there is
	 * none.
	 */
	private int[] find(int kind) {
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				if (gem(game, i, j).getType() == kind)
					return new int[] { i, j };
		throw new AssertionError("no gem of kind " + kind);
	}

	@Test
	public void outOfMovesLosesAndResetPlaysAgain() {
		play(1);
		// One move left, so the swap below is the last move; a line of kind 3 cannot meet goals of
		// kinds 1 and 2.
		Play.<TextSprite>field(game, "moveString").setNumber(1);
		// Row 0 gets kind 3 at columns 0 and 1, and (1,2) gets kind 3; swapping it up into (0,2)
		// completes the line.
		setBoard(game, new int[] { 0, 0, 3 }, new int[] { 0, 1, 3 }, new int[] { 1, 2, 3 });
		tapGem(view, game, 1, 2);
		tapGem(view, game, 0, 2);
		assertTrue("the lose panel shows", waitForPanel(activity.loseScene, SETTLE));
		// A loss keeps the 5000 coins in storage and writes no toplevel key.
		assertEquals(5000, prefs().getInt("coin", 0));
		assertFalse(prefs().contains("toplevel"));

		// The lose panel's point (166, 481) replays level 1 from its start.
		tap(view, 166, 481);
		idle(0.5);
		assertFalse(game.gameScene.hasChildScene());
		assertTrue(waitFor(game, STATE_TOUCH, SETTLE));
		assertEquals(1, activity.currLevel);
		assertEquals(20, number(game, "moveString"));
	}

	@Test
	public void pauseStopsGameUntilResume() {
		startLevel(1);
		idle(0.5);
		// Scene point (432, 58) pauses at once, stopping the music before the pause panel becomes
		// the child scene.
		tap(view, 432, 58);
		assertTrue(game.gamePaused);
		assertFalse(MainActivity.backMusic.isPlaying());
		idle(0.3);
		assertSame(activity.pauseScene, game.gameScene.getChildScene());
		idle(5);
		assertNotEquals("the game's logic stops", STATE_TOUCH, game.gameState);

		// The pause panel's point (240, 490) resumes play and music.
		tap(view, 240, 490);
		idle(0.5);
		assertFalse(game.gameScene.hasChildScene());
		assertFalse(game.gamePaused);
		assertTrue(MainActivity.backMusic.isPlaying());
		assertTrue(waitFor(game, STATE_TOUCH, SETTLE));

		tapGem(view, game, 0, 0);
		FruitSprite picked = field(game, "firstFruit");
		back();
		assertTrue(game.gamePaused);
		assertSame(activity.pauseScene, game.gameScene.getChildScene());
		assertFalse(MainActivity.backMusic.isPlaying());

		// The pause panel's point (300, 400) restarts the level.
		tap(view, 300, 400);
		idle(0.5);
		assertTrue(waitFor(game, STATE_TOUCH, SETTLE));
		// A horizontal neighbour of the picked gem: column 1 when it sits in column 0, otherwise
		// the column to its left. Had the selection survived the restart, this tap would start a
		// swap instead of picking the neighbour.
		int column = picked.getColumn() == 0 ? 1 : picked.getColumn() - 1;
		tapGem(view, game, picked.getRow(), column);
		assertSame("a restart drops the selection", gem(game, picked.getRow(), column), field(game, "firstFruit"));
		assertEquals(STATE_TOUCH, game.gameState);
	}
}
