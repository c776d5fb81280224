/*
 * Static helpers shared by the game tests. Time moves only when idle advances Robolectric's main
 * looper. Touches are scaled from scene units to view pixels, and private Game fields are read by
 * name through reflection. setBoard writes each kind into both the grids array and the gem
 * sprite's type.
 */
package com.melravan.gemsmission2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melravan.gemsmission2.util.FruitSprite;
import com.ralvator.util.TextSprite;

import java.lang.reflect.Field;
import java.time.Duration;

/** Plays as a player does: touches on the engine's view at scene positions, and time passing. */
final class Play {

	private Play() {
	}

	static void idle(double seconds) {
		// Truncates to whole milliseconds, e.g. 0.05 s idles 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	static void touch(View view, int action, float sceneX, float sceneY) {
		long now = SystemClock.uptimeMillis();
		// Scales scene coordinates by view size over camera size, e.g. a view twice the camera
		// width maps scene x 100 to pixel 200; down time and event time are both now.
		MotionEvent event = MotionEvent.obtain(now, now, action,
				sceneX * view.getWidth() / MainActivity.CAMERA_WIDTH, sceneY * view.getHeight() / MainActivity.CAMERA_HEIGHT, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, float sceneX, float sceneY) {
		touch(view, MotionEvent.ACTION_DOWN, sceneX, sceneY);
		touch(view, MotionEvent.ACTION_UP, sceneX, sceneY);
	}

	/** Advances the game until it is in the state, for at most the given seconds. */
	static boolean waitFor(Game game, int state, double seconds) {
		// Checks before each 0.05 s step, so a state already held returns at once without idling;
		// one last check follows the final step.
		for (double t = 0; t < seconds; t += 0.05) {
			if (game.gameState == state)
				return true;
			idle(0.05);
		}
		return game.gameState == state;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField sees only fields declared on the owner's own class, not inherited
			// ones; a missing name fails the test with AssertionError.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads the number shown by the named TextSprite field, such as moves, level or coins.
	 */
	static int number(Game game, String textSprite) {
		return Play.<TextSprite>field(game, textSprite).getNumber();
	}

	static int target(Game game, int index) {
		return Play.<TextSprite[]>field(game, "targetNeeds")[index].getNumber();
	}

	static FruitSprite gem(Game game, int row, int column) {
		return Play.<FruitSprite[][]>field(game, "fruitSprites")[row][column];
	}

	/** Lays a board with no line and no move ((row + 2 column) mod 5 + 1), then the given {row, column, kind}s. */
	static void setBoard(Game game, int[]... kinds) {
		int[][] grids = field(game, "grids");
		for (int i = 0; i < game.ROWS; i++)
			for (int j = 0; j < game.COLUMNS; j++)
				setGem(game, grids, i, j, (i + 2 * j) % 5 + 1);
		for (int[] kind : kinds)
			setGem(game, grids, kind[0], kind[1], kind[2]);
	}

	private static void setGem(Game game, int[][] grids, int row, int column, int kind) {
		// The logic grid and the sprite are written together, so the kind the game checks matches
		// the kind the tests read back through gem.
		grids[row][column] = kind;
		gem(game, row, column).setType(kind);
	}

	static float gemX(Game game, int column) {
		// Cells are 58 scene units wide, so the centre of column 2 is offsetX + 145.
		return game.offsetX + column * 58 + 29;
	}

	static float gemY(Game game, int row) {
		return game.offsetY + row * 58 + 29;
	}

	static void tapGem(View view, Game game, int row, int column) {
		tap(view, gemX(game, column), gemY(game, row));
	}
}
