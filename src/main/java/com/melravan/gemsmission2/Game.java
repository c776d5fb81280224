/*
 * Runs one match-three board on an AndEngine scene. It builds the top and bottom bars and the
 * board layers, loads a level into parallel grids of cell codes and sprites, and advances a state
 * machine once per frame from update(). Touch input arrives through touchDownRowColumn and
 * touchMoveXY, which only pick fruits and set gameState; the per-state logic methods start
 * animations whose completion callbacks set the next state, parking at -1 meanwhile. A move flows
 * through swap, match check, clearing with special-fruit effects, falling and refilling, and
 * repeated cascade checks until the board settles into touch, shuffle, bonus, win or lose. grids
 * and fruitSprites must stay in step, and the scratch lists, maps and path fields are shared by
 * these steps, so the order of calls matters.
 */
package com.melravan.gemsmission2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Log;

import com.melravan.gemsmission2.util.CoinSprite;
import com.melravan.gemsmission2.util.CombSprite;
import com.melravan.gemsmission2.util.Constant;
import com.melravan.gemsmission2.util.FruitSprite;
import com.melravan.gemsmission2.util.MultiSprite;
import com.melravan.gemsmission2.util.ProgressBar;
import com.melravan.gemsmission2.util.SingleSprite;
import com.ralvator.util.ButtonSprite;
import com.ralvator.util.MyAnimationListener;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseElasticOut;
import org.andengine.util.modifier.ease.EaseStrongIn;

/**
 * Layer indices, state codes, board limits and sizes used throughout come from Constant.
 */
public class Game implements Constant{
	public Scene gameScene;
	/**
	 * Checkerboard tile sprites for every cell up to MAX_ROWS by MAX_COLUMNS; only the cells of
	 * the current level are made visible.
	 */
	private Sprite[][] backBlocks;
	/**
	 * Sprite in each cell, kept in step with grids; null where a cell has no fruit or has just
	 * been cleared.
	 */
	private FruitSprite[][] fruitSprites;
	/**
	 * Bubble covering a cell, or null. A covered fruit cannot be selected or swapped and does not
	 * fall, and when it is matched it loses the bubble instead of being removed.
	 */
	private SingleSprite[][] bubbleSprites;
	
	/**
	 * Top-left drawing position of a fruit in each cell, inset by MARGIN from its tile; filled by
	 * calculatePoints for every cell of the maximum board.
	 */
	private Point[][] points;
	/**
	 * Cell codes that matching and falling read: -1 for a cell outside the level shape, 0 for
	 * empty, 1 to FRUIT_NUM for a normal fruit type, higher for special pieces.
	 */
	private int[][] grids;
	/**
	 * Level layout from the activity; -1 marks a missing cell, and values above FRUIT_NUM seed
	 * special pieces.
	 */
	private int[][] blocks;

	
	/**
	 * Size of the current level, at most MAX_ROWS by MAX_COLUMNS; loops over the board use these,
	 * not the array lengths.
	 */
	public int ROWS, COLUMNS;
	/**
	 * Top-left corner of the centred board, set by calculatePoints and also used to centre the
	 * beam effects.
	 */
	public int offsetX, offsetY;

	
	/**
	 * Goal widgets in the top bar, up to four: target fruit icon, remaining count, tick cell and
	 * tick.
	 */
	private Sprite[] targetOks;
	private TextSprite[] targetNeeds;
	private FruitSprite[] targetFruits;
	/**
	 * Full-screen black rectangle whose alpha is raised to 0.6 behind banners.
	 */
	private Rectangle grayBg;
	private Sprite targetCompleteSprite;
	private Sprite noMoveSprite;
	private Sprite targetSprite;
	private Sprite[] OkCells;
	/**
	 * Copies of the goals shown on the start-of-level banner targetSprite.
	 */
	private FruitSprite[] readyTargets;
	private TextSprite[] readyNeeds;
	private Sprite notEnoughSprite;
	
	private TextSprite moveString;
	private TextSprite coinString;
	private TextSprite levelString;
	/**
	 * Number of normal fruits cleared this level; it drives the progress bar and the star rating
	 * against threeStars.
	 */
	private int starProgress;
	private ProgressBar progressSprite;
	
	/**
	 * Current state code read by update(); -1 matches no handler, so nothing runs until an
	 * animation callback or timer sets the next state.
	 */
	public int gameState = -1;
	private boolean loadComplete = false;
	public boolean gamePaused;

	/**
	 * Time since a clear started and the longest removal animation of that clear; logicFall waits
	 * until waitTime reaches waitInterval so fruits fall only after removed ones are gone.
	 */
	private float waitTime = 0f;
	private float waitInterval = 0.4f;
	/**
	 * Settling delay of 0.26 s, counted only once every fruit has stopped moving, before
	 * logicCheckFall looks for new matches.
	 */
	private float waitCheckTime = 0f;
	private float waitCheckInterval = 0.26f;
	/**
	 * Scratch outputs of the fall path search: the cell a falling fruit ends in and how many cells
	 * it travels, which sets the fall duration.
	 */
	private int finalRow;
	private int finalColumn;
	private float fallDistance;

	/**
	 * Pulsing box drawn around firstFruit while it is selected.
	 */
	private Sprite selectedSprite;
	/**
	 * The selected fruit and the neighbour it is swapped with; both go back to null when a swap
	 * ends or is rejected.
	 */
	private FruitSprite firstFruit, secondFruit;
	
	/**
	 * comboSprite is the armed power-up button, or null; while it is set, the next fruit tap
	 * applies it instead of selecting.
	 */
	private CoinSprite coinSprite;
	private CombSprite comboSprite;
	
	private final GemsMission2 gameActivity;

	/**
	 * Touch-down point set by the caller, compared with drag points in touchMoveXY.
	 */
	public int downX, downY;
	
	/**
	 * Number of targets in the current level, taken from the target string in showTargets; the
	 * layouts there cover 1 to 4.
	 */
	private int targetNum;
	
	/**
	 * Fruits to remove in the current clear, keyed by getKey so a cell found by both a row and a
	 * column run is held once.
	 */
	private HashMap<String, FruitSprite> fruitClears;
	/**
	 * Results of the last checkHorizontal and checkVertical call; each call clears and refills its
	 * own list.
	 */
	private ArrayList<FruitSprite> horiList;
	private ArrayList<FruitSprite> vertList;
	/**
	 * Waypoints of the fall being computed, consumed and emptied by fallFruitByPath.
	 */
	private Queue<Point> fruitPath;
	/**
	 * Fruits currently carrying a raised multiple; a multiple adds that many extra counts when the
	 * fruit later reaches a goal or the coin counter.
	 */
	private HashMap<String, FruitSprite> fruitMultiples;
	/**
	 * Target-type fruits picked during one clear to gain a multiple; applied and emptied by
	 * reCalculateFruitMultiple.
	 */
	private HashMap<String, FruitSprite> fruitTempMultiples;
	private int fruitMaxNum;
	/**
	 * Parallel pools used by logicRearrange so each sprite is shuffled together with its grid
	 * code.
	 */
	private ArrayList<FruitSprite> fruitArranges;
	private ArrayList<Integer> gridArranges;
	/**
	 * Special pieces found beside cleared cells, handled by clearSpecialFruit at the end of each
	 * clear.
	 */
	private HashMap<String, FruitSprite> specialFruitClears;

	/**
	 * Progress values used for the star thresholds, computed in showTargets: the goal total, then
	 * the two-star and three-star thresholds.
	 */
	private int[] threeStars;


	/**
	 * Adds LAYER_COUNT empty entities as draw layers, so later code reaches each layer by index,
	 * then builds the background, both bars and the selection box. The board itself waits for
	 * init().
	 */
	public Game(Scene scene, GemsMission2 activity) {
		gameScene = scene;
		gameActivity = activity;
		
		for(int i=0; i<LAYER_COUNT; i++){
			gameScene.attachChild(new Entity());//0 background, 1 tiles, 2 fruits, 3 overlay
		}
		gameScene.setBackgroundEnabled(false);
		// The background is 6 pixels larger than the camera and shifted by 3, so it overhangs
		// every edge by 3 pixels.
		gameScene.getChildByIndex(LAYER_BACK).attachChild(
				new Sprite(-3, -3, GemsMission2.CAMERA_WIDTH+6, GemsMission2.CAMERA_HEIGHT+6, gameActivity.bgRegion, gameActivity.getVertexBufferObjectManager()));
		initTop();
		initBottom();
		
		// Endless pulse between 0.98 and 1.1 scale, 0.8 s each way, for the selection box.
		LoopEntityModifier selectBoxAnimate = new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleModifier(0.8f, 0.98f, 1.1f),
						new ScaleModifier(0.8f, 1.1f, 0.98f))
						);
		selectedSprite = new Sprite(0, 0, gameActivity.selectedRegion, gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(LAYER_TOP).attachChild(selectedSprite);
		selectedSprite.registerEntityModifier(selectBoxAnimate.deepCopy());
		
		// Scratch collections reused by every move; the methods that fill them clear them first
		// rather than replacing them.
		fruitClears = new HashMap<String, FruitSprite>();
		horiList = new ArrayList<FruitSprite>();
		vertList = new ArrayList<FruitSprite>();
		fruitPath = new LinkedList<Point>();
		fruitMultiples = new HashMap<String, FruitSprite>();
		fruitTempMultiples = new HashMap<String, FruitSprite>();
		fruitArranges = new ArrayList<FruitSprite>();
		gridArranges = new ArrayList<Integer>();
		specialFruitClears = new HashMap<String, FruitSprite>();
	}
	
	/**
	 * Builds the top bar: pause button, move counter, level label and the star progress bar with
	 * its three star marks.
	 */
	private void initTop(){
		Sprite topSprite = new Sprite(0, 0, 
				gameActivity.topRegion, gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(LAYER_TOP).attachChild(topSprite);
		
		ButtonSprite pauseButton = new ButtonSprite(0, 0, 
				gameActivity.pauseRegion, gameActivity.getVertexBufferObjectManager()){
			@Override
			public void buttonAction() {
				// Pause acts only when no child scene is shown, so it cannot open over the pause,
				// win or lose scenes.
				if(!gameScene.hasChildScene()){
					if(gameActivity.effectState)
						MainActivity.buttonSound.play();
					// gamePaused is set at once, stopping update() logic, while the pause scene is
					// attached only when the three-frame press animation of 150 ms ends.
					gamePaused = true;
					if(MainActivity.musicState && MainActivity.backMusic != null)
						MainActivity.backMusic.pause();
					animate(new long[]{50, 50, 50}, new int[]{0, 1, 0},  0,
							new AnimatedSprite.IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,int pInitialLoopCount) {
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
										int pNewFrameIndex) {
								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									gameScene.setChildScene(gameActivity.pauseScene);
								}
			        	
			        });
					gameActivity.showIMAd();
				}
			}
		};
		pauseButton.setPosition(GemsMission2.CAMERA_WIDTH - pauseButton.getWidthScaled()- 8, 28);
		topSprite.attachChild(pauseButton);
		gameScene.registerTouchArea(pauseButton);
		
		moveString = new TextSprite(3, 72, 29, true,
				gameActivity.fontRegions[2], gameScene, gameActivity);
		moveString.attach(topSprite);
		moveString.setPosition(18, 48);
		
		Sprite levelSprite = new Sprite(0, 0, 
				gameActivity.levelRegion, gameActivity.getVertexBufferObjectManager());
		topSprite.attachChild(levelSprite);
		levelSprite.setPosition(116, 64);
		
		Sprite progressBg = new Sprite(0, 0, 
				gameActivity.progressBgRegion, gameActivity.getVertexBufferObjectManager());
		topSprite.attachChild(progressBg);
		progressBg.setPosition(110, 78);
		
		progressSprite = new ProgressBar(0, 0, 
				gameActivity.progressRegion, gameActivity.getVertexBufferObjectManager());
		progressBg.attachChild(progressSprite);
		progressSprite.setPosition(66, 6);
		
		// Star marks sit at 40%, 70% and 100% of the bar width, i.e. (4+i*3)/10. Since the bar
		// maximum is threeStars[2], which is 2.5 times the goal total, these match threeStars[0],
		// threeStars[1] and threeStars[2] apart from integer rounding.
		for(int i=0; i<3; i++){
			Sprite smallStar = new Sprite(0, 0,
					gameActivity.smallStarRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
			progressBg.attachChild(smallStar);
			smallStar.setPosition(
					progressSprite.getX()+progressSprite.getWidthScaled()/10.f*(4+i*3)-smallStar.getWidthScaled()/2.f, 
					progressSprite.getY()+(progressSprite.getHeightScaled()-smallStar.getHeightScaled())/2.f);
		}
		
		levelString = new TextSprite(3, 48, 20, true, gameActivity.fontRegions[0], gameScene, gameActivity);
		levelString.attach(topSprite);
		levelString.setPosition(120, 80);
	}

	/**
	 * Builds the bottom bar with the coin counter and four paid power-up buttons, and schedules a
	 * one-off check of the installed package.
	 */
	private void initBottom(){
		// After a random 15 to 25 seconds, reads the CRC of the classes.dex entry in the app's own
		// package file and compares it with a number parsed from a string resource; on a mismatch,
		// once the current level is 4 or higher, the process exits. The handler unregisters itself
		// so it runs once.
		gameScene.registerUpdateHandler(new TimerHandler(MathUtils.random(15, 25),
				new ITimerCallback() {

					@Override
					public void onTimePassed(final TimerHandler timerHandler) {
						gameScene.unregisterUpdateHandler(timerHandler);
						String apkPath = gameActivity.getPackageCodePath();
						Long dexCrc = Long.parseLong(gameActivity.getString(R.string.str_str));
						ZipFile zipFile;
						try {
							zipFile = new ZipFile(apkPath);
							ZipEntry dexEntry = zipFile.getEntry("classes.dex");
							Log.i("verification", "classes.dexcrc=" + dexEntry.getCrc());
							if (dexEntry.getCrc() != dexCrc && gameActivity.currLevel >= 4) {
								System.exit(0);
							}
							zipFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}));

		Sprite downSprite = new Sprite(0, 0, 
				gameActivity.downRegion, gameActivity.getVertexBufferObjectManager());
		coinSprite = new CoinSprite(0, 0, 40, 40, 
				gameActivity.coinRegion, gameActivity.getVertexBufferObjectManager());
		
		// On 854-pixel tall screens the bar's bottom edge is placed at 770 instead of 715, paired
		// with the 27-pixel board shift in calculatePoints.
		if(GemsMission2.CAMERA_HEIGHT == 854)
			downSprite.setPosition((GemsMission2.CAMERA_WIDTH-downSprite.getWidthScaled())/2.f, 770.f-downSprite.getHeightScaled());
		else
			downSprite.setPosition((GemsMission2.CAMERA_WIDTH-downSprite.getWidthScaled())/2.f, 715.f-downSprite.getHeightScaled());
		coinSprite.setPosition(downSprite.getX()+350f, downSprite.getY()+35f);
		
		gameScene.getChildByIndex(LAYER_TOP).attachChild(downSprite);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(coinSprite);
		
		coinString = new TextSprite(6, 90, 18, true,
				gameActivity.fontRegions[1], gameScene, gameActivity);
		coinString.attach(downSprite);
		coinString.setPosition(372, 46);
		
		final CombSprite combSprites[] = new CombSprite[4];
		final TextSprite itemNeeds[] = new TextSprite[4];
		for(int i=0; i<combSprites.length; i++){
			combSprites[i] = new CombSprite(0, 0,
					gameActivity.comboRegions[i], gameActivity.getVertexBufferObjectManager()){
				// Arms or disarms this power-up, acting only while waiting for a touch with no
				// child scene. Any pending selection is dropped first. Pressing the armed button
				// again disarms it; another button replaces it only if the coin counter covers its
				// cost, otherwise the not-enough notice shows. Coins are spent later, in
				// comboFruit.
				public void buttonAction(){
					if(!gameScene.hasChildScene()){
						if(gameState == STATE_TOUCH){
							if(firstFruit != null){
								firstFruit.setCurrentTileIndex(firstFruit.getType()-1);
								selectedSprite.setVisible(false);
								firstFruit = null;
							}
							
							if(comboSprite == this){
								comboSprite.stopAnimated();
								comboSprite = null;
							}else{
								if(comboSprite != null){
									comboSprite.stopAnimated();
									comboSprite = null;
								}

								if(coinString.getNumber() < getCoinNeed()){
									showCoinNotEnough();
									if(gameActivity.effectState)
										gameActivity.buttonDisSound.play();
								}else{
									if(gameActivity.effectState)
										gameActivity.itemSound.play();
									comboSprite = this;
									comboSprite.comboAnimated();
								}
							}
						}
					}
				}
			};
			// Type selects the effect in comboFruit: 0 one fruit, 1 its row, 3 all fruits of its
			// type, and 2 its row and column.
			combSprites[i].setType(i);
			downSprite.attachChild(combSprites[i]);
			gameScene.registerTouchArea(combSprites[i]);
			itemNeeds[i] = new TextSprite(4, 56, 18, true, 
					gameActivity.fontRegions[3], gameScene, gameActivity);
			itemNeeds[i].attach(downSprite);
		}
		
		combSprites[0].setPosition(30, 18);
		combSprites[1].setPosition(118, 18);
		combSprites[2].setPosition(200, 18);
		combSprites[3].setPosition(276, 18);
		
		itemNeeds[0].setPosition(20, 66);
		itemNeeds[1].setPosition(110, 66);
		itemNeeds[2].setPosition(192, 66);
		itemNeeds[3].setPosition(276, 66);
		
		// Prices shown under the buttons; the same numbers become each button's coin cost, so
		// changing one place changes both.
		itemNeeds[0].setNumber(200);
		itemNeeds[1].setNumber(500);
		itemNeeds[2].setNumber(1000);
		itemNeeds[3].setNumber(1500);
		
		combSprites[0].setCoinNeed(itemNeeds[0].getNumber());
		combSprites[1].setCoinNeed(itemNeeds[1].getNumber());
		combSprites[2].setCoinNeed(itemNeeds[2].getNumber());
		combSprites[3].setCoinNeed(itemNeeds[3].getNumber());
	}
	
	
	/**
	 * Allocates the board arrays at maximum size once, builds tile, goal and banner sprites, then
	 * loads the current level. It must run before update() drives any state.
	 */
	public void init() {
		backBlocks = new Sprite[MAX_ROWS][MAX_COLUMNS];
		points = new Point[MAX_ROWS][MAX_COLUMNS];
		blocks = new int[MAX_ROWS][MAX_COLUMNS];
		grids = new int[MAX_ROWS][MAX_COLUMNS];
		fruitSprites = new FruitSprite[MAX_ROWS][MAX_COLUMNS];
		bubbleSprites = new SingleSprite[MAX_ROWS][MAX_COLUMNS];
		
		for(int i=0; i<points.length; i++){
			for(int j=0; j<points[i].length; j++){
				points[i][j] = new Point();
			}
		}
		
		// Picks the tile image by the parity of row plus column, giving a checkerboard: cell (0,0)
		// uses image 0, cells (0,1) and (1,0) use image 1.
		for(int i=0; i<MAX_ROWS; i++){
			for(int j=0; j<MAX_COLUMNS; j++){
				if(i%2 == 0)
					backBlocks[i][j] = new Sprite(0, 0, gameActivity.backRegions[j%2 == 0 ? 0 : 1], 
							gameActivity.getVertexBufferObjectManager());
				else
					backBlocks[i][j] = new Sprite(0, 0, gameActivity.backRegions[j%2 == 0 ? 1 : 0], 
							gameActivity.getVertexBufferObjectManager());
				backBlocks[i][j].setVisible(false); //background of tiles
				gameScene.getChildByIndex(LAYER_BLOCK).attachChild(backBlocks[i][j]);
			}
		}
	
		
		
		targetFruits = new FruitSprite[4];
		targetNeeds = new TextSprite[4];
		targetOks = new Sprite[4];
		OkCells = new Sprite[4];
		
		readyTargets = new FruitSprite[4];
		readyNeeds = new TextSprite[4];
		
		targetSprite = new Sprite(0, -100, gameActivity.tipRegion.deepCopy(), 
				gameActivity.getVertexBufferObjectManager());
		
		// Four of each goal widget are created once and reused; showTargets shows only as many as
		// the level has.
		for(int i=0; i<4; i++){
			targetFruits[i] = gameActivity.getFruitSprite(1);
			targetFruits[i].setInUse(true);
			gameScene.getChildByIndex(LAYER_TOP).attachChild(targetFruits[i]);
			targetFruits[i].setScale(0.6f);
			targetFruits[i].setVisible(false);
			
			targetNeeds[i] = new TextSprite(3, 42, 18, true, 
					gameActivity.fontRegions[3], gameScene, gameActivity);
			targetNeeds[i].attach(LAYER_TOP);
			targetNeeds[i].setVisible(false);
			
			OkCells[i] = new Sprite(0, 0, gameActivity.OkCellRegion.deepCopy(),
					gameActivity.getVertexBufferObjectManager());
			gameScene.getChildByIndex(LAYER_TOP).attachChild(OkCells[i]);
			OkCells[i].setVisible(false);
			
			targetOks[i] = new Sprite(0, 0, gameActivity.targetOkRegion.deepCopy(), 
					gameActivity.getVertexBufferObjectManager());
			gameScene.getChildByIndex(LAYER_TOP).attachChild(targetOks[i]);
			targetOks[i].setVisible(false);
			
			readyTargets[i] = gameActivity.getFruitSprite(1);
			readyTargets[i].setInUse(true);
			targetSprite.attachChild(readyTargets[i]);
			readyTargets[i].setScale(0.8f);
			readyTargets[i].setVisible(false);
			
			readyNeeds[i] = new TextSprite(3, 60, 24, true, 
					gameActivity.fontRegions[2], gameScene, gameActivity);
			readyNeeds[i].attach(targetSprite);
			readyNeeds[i].setVisible(false);
		}
		
		// Alpha blending makes the black rectangle a dimming veil once later code animates its
		// alpha up to 0.6.
		grayBg = new Rectangle(0, 0, GemsMission2.CAMERA_WIDTH, GemsMission2.CAMERA_HEIGHT, gameActivity.getVertexBufferObjectManager());
		grayBg.setColor(0, 0, 0);
		grayBg.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(grayBg);
		grayBg.setAlpha(0);
		
		Sprite goalSprite = new Sprite(0, 0, gameActivity.goalRegion.deepCopy(), 
				gameActivity.getVertexBufferObjectManager());
		targetSprite.attachChild(goalSprite);
		goalSprite.setPosition((targetSprite.getWidthScaled()-goalSprite.getWidthScaled())/2.f, 8);
	
		gameScene.getChildByIndex(LAYER_TOP).attachChild(targetSprite);
		

		targetCompleteSprite = new Sprite(0, -100, gameActivity.tipRegion.deepCopy(), 
				gameActivity.getVertexBufferObjectManager());
		Sprite completeSprite = new Sprite(0, 0, gameActivity.goalCompleteRegion.deepCopy(), 
				gameActivity.getVertexBufferObjectManager());
		targetCompleteSprite.attachChild(completeSprite);
		completeSprite.setPosition((targetCompleteSprite.getWidthScaled()-completeSprite.getWidthScaled())/2.f, 
				(targetCompleteSprite.getHeightScaled()-completeSprite.getHeightScaled())/2.f);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(targetCompleteSprite);
		

		threeStars = new int[3];
		

		// Centred within a 464-pixel tall area starting at INIT_Y, the same centring used for the
		// banners.
		noMoveSprite = new Sprite(0, 0, gameActivity.noMovesRegion, 
				gameActivity.getVertexBufferObjectManager());
		noMoveSprite.setPosition((GemsMission2.CAMERA_WIDTH-noMoveSprite.getWidthScaled())/2.f, 
				INIT_Y+(464-noMoveSprite.getHeightScaled())/2.f);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(noMoveSprite);
		
		notEnoughSprite = new Sprite(0, -100, gameActivity.tipRegion.deepCopy(), 
				gameActivity.getVertexBufferObjectManager());
		Sprite notSprite = new Sprite(0, 0, gameActivity.notEnoughRegion.deepCopy(), 
				gameActivity.getVertexBufferObjectManager());
		notEnoughSprite.attachChild(notSprite);
		notSprite.setPosition((notEnoughSprite.getWidthScaled()-notSprite.getWidthScaled())/2.f, 
				(notEnoughSprite.getHeightScaled()-notSprite.getHeightScaled())/2.f);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(notEnoughSprite);
		
		initLevel();
	}
	
	/**
	 * Centres the level inside the maximum board and fills every point, including those beyond
	 * ROWS and COLUMNS. Example: a level two columns narrower than MAX_COLUMNS gets offsetX =
	 * BLOCK_SIZE + INIT_X, one cell in from the left edge of the full board.
	 */
	private void calculatePoints(){
		offsetX = (MAX_COLUMNS-COLUMNS)*BLOCK_SIZE/2 + INIT_X;
		if (GemsMission2.CAMERA_HEIGHT == 854)
			offsetY = (MAX_ROWS-ROWS)*BLOCK_SIZE/2 + INIT_Y + 27;
		else
			offsetY = (MAX_ROWS-ROWS)*BLOCK_SIZE/2 + INIT_Y;
		
		for(int i=0; i<points.length; i++){
			for(int j=0; j<points[i].length; j++){
				points[i][j].x = offsetX+j*BLOCK_SIZE+MARGIN;
				points[i][j].y = offsetY+i*BLOCK_SIZE+MARGIN;
			}
		}
	}
	
	/**
	 * Chooses the starting code for a cell. Cells are filled row by row, left to right, so the two
	 * cells above and to the left are already set. A random type is redrawn while it equals both
	 * cells above or both cells to the left, so the board starts without a run of three; e.g. with
	 * the two left neighbours both 4, a draw of 4 is rejected. Cells in the first two rows or
	 * columns check only the direction that has room.
	 */
	private int getGridsNum(int i, int j){
		int gridsNum;
		// Layout values above FRUIT_NUM are kept as special pieces, stored one higher than the
		// layout value.
		if(blocks[i][j] > FRUIT_NUM)
			gridsNum = blocks[i][j]+1;
		else{
			gridsNum = MathUtils.random(1, fruitMaxNum);
			if(i>= 2 && j>=2)
				while((gridsNum == grids[i-1][j] && gridsNum == grids[i-2][j]) ||
						(gridsNum == grids[i][j-1] && gridsNum == grids[i][j-2])) 
					gridsNum = MathUtils.random(1, fruitMaxNum);
			else if(i>=2 && j<2){
				while(gridsNum == grids[i-1][j] && gridsNum == grids[i-2][j])
					gridsNum = MathUtils.random(1, fruitMaxNum);
			}else if(i<2 && j>=2){
				while(gridsNum == grids[i][j-1] && gridsNum == grids[i][j-2])
					gridsNum = MathUtils.random(1, fruitMaxNum);
			}
		}
		
		return gridsNum;
	}
	
	/**
	 * Loads level data, places tiles, fruits and bubbles invisible for the entrance animation, and
	 * resets every per-level counter and overlay. Called by init and gotoLevel; gotoLevel detaches
	 * the previous level's sprites first.
	 */
	private void initLevel(){
		System.gc();
		
		gameActivity.loadLevel(gameActivity.currLevel);

		ROWS = gameActivity.getLevelRow();
		COLUMNS = gameActivity.getLevelColumn();

		blocks = gameActivity.getLevel(gameActivity.currLevel);

		fruitMaxNum = gameActivity.getFruitMax();
		
		int[][] bubbleGrids = gameActivity.getBubbleArray();
		
		// Points depend on ROWS and COLUMNS, so they are recalculated before any sprite is placed.
		calculatePoints();
		for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				//init block

				if(blocks[i][j] != -1){
					backBlocks[i][j].setVisible(true);
					backBlocks[i][j].setPosition(points[i][j].x-MARGIN, points[i][j].y-MARGIN);
					grids[i][j] = getGridsNum(i, j);
					fruitSprites[i][j] = gameActivity.getFruitSprite(grids[i][j]);
					fruitSprites[i][j].setPosition(points[i][j].x, points[i][j].y);
					fruitSprites[i][j].setInUse(true);
					fruitSprites[i][j].setRowColumn(i, j);
					gameScene.getChildByIndex(LAYER_FRUIT).attachChild(fruitSprites[i][j]);
					// Starts transparent; logicReady fades and scales it in.
					fruitSprites[i][j].setAlpha(0);
				}else{ 
					grids[i][j] = -1;
					backBlocks[i][j].setVisible(false);
				}
				
				//init bubble
				if(bubbleGrids[i][j] != 0){
					bubbleSprites[i][j] = gameActivity.getBubbleSprite();
					bubbleSprites[i][j].setInUse(true);
					bubbleSprites[i][j].setPosition(points[i][j].x-MARGIN, points[i][j].y-MARGIN);
					gameScene.getChildByIndex(LAYER_FRUIT).attachChild(bubbleSprites[i][j]);
					bubbleSprites[i][j].clearEntityModifiers();
					bubbleSprites[i][j].setAlpha(0);
				}else
					bubbleSprites[i][j] = null;
			}
		}
		// Parks the tile layer two screen widths to the left; logicReady slides it back to x = 0.
		gameScene.getChildByIndex(LAYER_BLOCK).setPosition(-GemsMission2.CAMERA_WIDTH*2, 0);
		grayBg.setVisible(true);
		grayBg.setAlpha(0);
		showTargets();
		gamePaused = false;
		selectedSprite.setVisible(false);
		
		levelString.setNumber(gameActivity.currLevel);
		moveString.setNumber(gameActivity.getMoveNum());
		fruitMultiples.clear();
		fruitTempMultiples.clear();
		specialFruitClears.clear();
		// Resets the bonus marker so target fruits fly to their goals again rather than to the
		// coin counter.
		lastGameState = -1;
		
		noMoveSprite.setVisible(false);
		if(comboSprite != null){
			comboSprite.stopAnimated();
			comboSprite = null;
		}
		targetSprite.setVisible(false);
		targetCompleteSprite.setVisible(false);
		notEnoughSprite.setVisible(false);

		// The coin balance persists across levels in the data preferences and starts at 5000 when
		// never saved.
		final SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", 
				Context.MODE_APPEND);
		coinString.setNumber(sharedPre.getInt("coin", 5000));
		gameActivity.loadAd();
	}
	
	/**
	 * Parses the target string: entries separated by commas, each a fruit type and a count
	 * separated by a space, so "3 20,5 15" gives 20 of type 3 and 15 of type 5. The layout
	 * branches differ only in start x and spacing, keeping icons centred in the bar and on the
	 * banner. The sum of counts sets the star thresholds.
	 */
	private void showTargets(){
		threeStars[0] = 0;
		String[] strNeeds = gameActivity.getTargetArray().split(",");
		targetNum = strNeeds.length;
		
		for(int i=0; i<4; i++){
			if(i<targetNum){
				targetFruits[i].setVisible(true);
				targetNeeds[i].setVisible(true);
				OkCells[i].setVisible(true);
				targetOks[i].setVisible(false);
				
				readyTargets[i].setVisible(true);
				readyNeeds[i].setVisible(true);
			}else{
				targetFruits[i].setVisible(false);
				targetNeeds[i].setVisible(false);
				OkCells[i].setVisible(false);
				targetOks[i].setVisible(false);
				
				readyTargets[i].setVisible(false);
				readyNeeds[i].setVisible(false);
			}
		}
		// Four targets use 60-pixel spacing in the bar; three or fewer use 76 pixels. The banner
		// copies use 96 pixels in every case.
		if(targetNum == 4){//114 174 234 294
			for(int i=0; i<targetNum; i++){
				String[] tars = strNeeds[i].split(" ");
				
				targetFruits[i].setPosition(114+i*60, 0);
				targetFruits[i].setType(Integer.parseInt(tars[0]));
				
				targetNeeds[i].setPosition(114+i*60+10, 45);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				
				OkCells[i].setPosition(114+46+i*60, 20);
				targetOks[i].setPosition(OkCells[i].getX()+1, OkCells[i].getY()+3);
				
				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(50+i*96, 38);
				
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(88+i*96, 56);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}else if(targetNum == 3){//130,206,282,358
			for(int i=0; i<targetNum; i++){
				String[] tars = strNeeds[i].split(" ");
				
				targetFruits[i].setPosition(130+i*76, 0);
				targetFruits[i].setType(Integer.parseInt(tars[0]));
				
				targetNeeds[i].setPosition(130+i*76+10, 45);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				
				OkCells[i].setPosition(130+50+i*76, 20);
				targetOks[i].setPosition(OkCells[i].getX()+1, OkCells[i].getY()+3);
				
				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(100+i*96, 38);
				
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(138+i*96, 56);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}else if(targetNum == 2){//160,236
			for(int i=0; i<targetNum; i++){
				String[] tars = strNeeds[i].split(" ");
				
				targetFruits[i].setPosition(160+i*76, 0);
				targetFruits[i].setType(Integer.parseInt(tars[0]));
				
				targetNeeds[i].setPosition(160+i*76+10, 45);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				
				OkCells[i].setPosition(160+50+i*76, 20);
				targetOks[i].setPosition(OkCells[i].getX()+1, OkCells[i].getY()+3);
				
				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(150+i*96, 38);
				
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(188+i*96, 56);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}else{//190
			for(int i=0; i<targetNum; i++){
				String[] tars = strNeeds[i].split(" ");
				
				targetFruits[i].setPosition(190+i*76, 0);
				targetFruits[i].setType(Integer.parseInt(tars[0]));
				
				targetNeeds[i].setPosition(190+i*76+10, 45);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				
				OkCells[i].setPosition(190+50+i*76, 20);
				targetOks[i].setPosition(OkCells[i].getX()+1, OkCells[i].getY()+3);
				
				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(200+i*96, 38);
				
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(238+i*96, 56);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}
		
		// threeStars[1] is 1.75 times and threeStars[2] 2.5 times the goal total, each forced at
		// least one above the previous. Example: total 22 gives 38 and 55; total 1 gives 7/4 = 1,
		// bumped to 2, then 10/4 = 2, bumped to 3.
		threeStars[1] = threeStars[0]*7/4;
		if(threeStars[0] == threeStars[1]) 
			threeStars[1] = threeStars[0]+1;
		
		threeStars[2] = threeStars[0]*10/4;
		if(threeStars[1] == threeStars[2]) 
			threeStars[2] = threeStars[1]+1;
		
		// The bar's maximum is the three-star threshold, so it is full exactly when three stars
		// are earned.
		progressSprite.setTotalMax(threeStars[2]);
		starProgress = 0;
		progressSprite.setProgress(starProgress);
	}
	
	/**
	 * Per-frame entry called with the frame time. The first call marks loading done and starts the
	 * ready state. Most handlers set gameState to -1 at once so they run for a single frame, and
	 * an animation callback or timer sets the next state; STATE_TOUCH and -1 have no handler and
	 * just wait. Nothing runs while paused.
	 */
	public void update(float secondsElapsed) {
		if(!loadComplete){
			loadComplete = true;
			gameActivity.hideLoadingImage();
			gameState = STATE_READY;
		}
		if(!gamePaused){
			switch (gameState) {
			case STATE_READY:
				logicReady();
				break;
				
			case STATE_CHECK:
				logicCheck();
				break;
				
			case STATE_REARRANGE:
				logicRearrange();
				break;
				
			case STATE_SWAP:
				logicSwap();
				break;
				
			case STATE_CHECKSWAP:
				logicCheckSwap();
				break;
				
			case STATE_SWAPBACK:
				logicSwapBack();
				break;
				
			case STATE_FALL:
				logicFall(secondsElapsed);
				break;
				
			case STATE_CHECK_FALL:
				logicCheckFall(secondsElapsed);
				break;
				
			case STATE_SHOWWIN:
				logicShowWin();
				break;
				
			case STATE_SHOWLOSE:
				logicShowLose();
				break;
				
			case STATE_BONUSTIME:
				logicBonusTime();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Plays the level intro. Tiles slide in over 0.9 s; fruits then pop in, bubbles fade in and
	 * wobble forever, and the veil fades to 0.6. The goal banner drops in at 1.3 s, holds 0.5 s
	 * and drops out, about 3 s in all. Only the banner's end moves on to STATE_CHECK. Win-screen
	 * stars, effects and buttons are hidden for the coming level.
	 */
	private void logicReady(){
		gameState = -1;
		gameScene.getChildByIndex(LAYER_BLOCK).clearEntityModifiers();
		gameScene.getChildByIndex(LAYER_BLOCK).registerEntityModifier(
				new MoveModifier(0.9f, -GemsMission2.CAMERA_WIDTH*2, 0, 0, 0));
		SequenceEntityModifier fruitIn = new SequenceEntityModifier(
				new DelayModifier(0.9f),
				new ParallelEntityModifier(
						new AlphaModifier(0.26f, 0, 1),
						new ScaleModifier(0.3f, 0.2f, 1.14f)),
						new ScaleModifier(0.11f, 1.14f, 1f));
		SequenceEntityModifier bubbleIn = new SequenceEntityModifier(
				new DelayModifier(0.9f),
				new ParallelEntityModifier(
						new AlphaModifier(0.4f, 0, 1),
						new LoopEntityModifier(new SequenceEntityModifier(
								new ScaleModifier(1.5f, 0.9f, 1.15f, 1.05f, 0.85f),
								new ScaleModifier(1.5f, 1.15f, 0.9f, 0.85f, 1.05f)), -1))); // bubble coming
		for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				if(fruitSprites[i][j] != null){
					fruitSprites[i][j].clearEntityModifiers();
					// Sets the vertical scale centre to the middle of the fruit, so the pop-in
					// grows from its centre line.
					fruitSprites[i][j].setScaleCenterY(fruitSprites[i][j].getHeightScaled()/2);
					fruitSprites[i][j].registerEntityModifier(fruitIn.deepCopy());
				}
				
				if(bubbleSprites[i][j] != null){
					bubbleSprites[i][j].clearEntityModifiers();
					bubbleSprites[i][j].registerEntityModifier(bubbleIn.deepCopy());
				}
			}
		}
		
		grayBg.clearEntityModifiers();
		grayBg.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.9f),
				new AlphaModifier(0.8f, 0, 0.6f)));
		
		targetSprite.setVisible(true);
		targetSprite.clearEntityModifiers();
		final float centerY = INIT_Y+(464-targetSprite.getHeightScaled())/2.f;
		targetSprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				grayBg.setVisible(false);
				targetSprite.setVisible(false);
				gameState = STATE_CHECK;
			}
		}, new DelayModifier(0.4f+0.9f),
						new MoveModifier(0.6f, targetSprite.getX(), targetSprite.getX(), 
								-targetSprite.getHeightScaled(), centerY, EaseStrongIn.getInstance()),
								new DelayModifier(0.5f),
								new MoveModifier(0.6f, targetSprite.getX(), targetSprite.getX(), 
										centerY, GemsMission2.CAMERA_HEIGHT, EaseStrongIn.getInstance())));
		
		gameActivity.star1Sprite.setVisible(false);
		gameActivity.star2Sprite.setVisible(false);
		gameActivity.star3Sprite.setVisible(false);
		gameActivity.star1Sprite.setAlpha(0);
		gameActivity.star2Sprite.setAlpha(0);
		gameActivity.star3Sprite.setAlpha(0);
		
		gameActivity.menuButton.setVisible(false);
		gameActivity.resetButton.setVisible(false);
		gameActivity.nextButton.setVisible(false);
		
		gameActivity.star1Effect.setVisible(false);
		gameActivity.star2Effect.setVisible(false);
		gameActivity.star3Effect.setVisible(false);
	}
	
	/**
	 * Lets the player act only if some swap can make a match; otherwise shows the no-moves notice,
	 * which leads to a shuffle.
	 */
	private void logicCheck(){
		if(checkMove())
			gameState = STATE_TOUCH;
		else{ 
			gameState = -1;
			showNoMoveSprite();
		}
	}
	
	/**
	 * Bounces the notice in over 1.2 s and out over 0.4 s, then switches to STATE_REARRANGE.
	 */
	private void showNoMoveSprite(){
		noMoveSprite.setScale(0.6f);
		noMoveSprite.setVisible(true);
		
		noMoveSprite.clearEntityModifiers();
		noMoveSprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				noMoveSprite.setVisible(false);
				gameState = STATE_REARRANGE;
			}
		}, new ScaleModifier(1.2f, 0.6f, 1.2f, EaseElasticOut.getInstance()),
				new ScaleModifier(0.4f, 1.2f, 0.6f)));
	}
	
	/**
	 * Returns at the first cell that has a matching swap to its right or below; checking only
	 * these two directions still covers every adjacent pair.
	 */
	private boolean checkMove(){
		for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				if(testRowColumn(i, j)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Tests whether swapping a normal, uncovered fruit with its right or lower neighbour makes a
	 * run of three at either cell. The swap is made on grids only and undone before returning, so
	 * the board is unchanged. The sprite lists filled meanwhile may hold sprites from the
	 * unswapped layout, but only their sizes are read.
	 */
	private boolean testRowColumn(int i, int j){
		if(fruitSprites[i][j] == null || 
				fruitSprites[i][j] != null && fruitSprites[i][j].getType() > FRUIT_NUM ||
				bubbleSprites[i][j] != null) 
			return false;
		boolean canSwap = false;
		int tempType;
		
		// The neighbour must hold a fruit (code above 0), have no bubble and be of normal type.
		if(j+1 < COLUMNS && 
				grids[i][j+1] > 0 &&  bubbleSprites[i][j+1] == null){
			if(fruitSprites[i][j+1].getType() <= FRUIT_NUM){
				tempType = grids[i][j];
				
				grids[i][j] = grids[i][j+1];
				grids[i][j+1] = tempType;
				
				checkHorizontal(i, j);
				if(horiList.size() >= 3)
					canSwap = true;
				if(!canSwap){
					checkVertical(i, j);
					if(vertList.size() >= 3)
						canSwap = true;
				}
				
				if(!canSwap){
					checkHorizontal(i, j+1);
					if(horiList.size() >= 3)
						canSwap = true;
				}
				
				if(!canSwap){
					checkVertical(i, j+1);
					if(vertList.size() >= 3)
						canSwap = true;
				}
				
				// The trial swap is undone before any return; otherwise later checks would see a
				// swapped board.
				tempType = grids[i][j];
				
				grids[i][j] = grids[i][j+1];
				grids[i][j+1] = tempType;
				
				if(canSwap) 
					return true;
			}
		}
		
		if(i+1 < ROWS && 
				grids[i+1][j] > 0 && 
				bubbleSprites[i+1][j] == null){
			if(fruitSprites[i+1][j].getType() <= FRUIT_NUM){
				tempType = grids[i][j];
				
				grids[i][j] = grids[i+1][j];
				grids[i+1][j] = tempType;
				
				checkHorizontal(i, j);
				if(horiList.size() >= 3)
					canSwap = true;
				if(!canSwap){
					checkVertical(i, j);
					if(vertList.size() >= 3)
						canSwap = true;
				}
				
				if(!canSwap){
					checkHorizontal(i+1, j);
					if(horiList.size() >= 3)
						canSwap = true;
				}
				
				if(!canSwap){
					checkVertical(i+1, j);
					if(vertList.size() >= 3)
						canSwap = true;
				}
				
				tempType = grids[i][j];
				
				grids[i][j] = grids[i+1][j];
				grids[i+1][j] = tempType;
				
				if(canSwap) 
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Collects the run of equal codes through cell (i,j) in its row, scanning right then left
	 * until a different code, and adds the cell itself last. Example: a row 2,2,2,3 checked at
	 * column 1 gives columns 2, 0 and 1, size 3. An empty, missing or special centre cell leaves
	 * the list empty.
	 */
	private void checkHorizontal(int i, int j){
		horiList.clear();
		if(grids[i][j] <= 0 || fruitSprites[i][j].getType() > FRUIT_NUM)	return;
		for(int k=j+1; k<COLUMNS; k++){
			if(grids[i][j] == grids[i][k])
				horiList.add(fruitSprites[i][k]);
			else break;
		}
		for(int k=j-1; k>=0; k--){
			if(grids[i][j] == grids[i][k])
				horiList.add(fruitSprites[i][k]);
			else break;
		}
		horiList.add(fruitSprites[i][j]);
	}
	
	/**
	 * Same as checkHorizontal along the column, scanning down then up.
	 */
	private void checkVertical(int i, int j){
		vertList.clear();
		if(grids[i][j] <= 0 || fruitSprites[i][j].getType() > FRUIT_NUM) return;
		for(int k=i+1; k<ROWS; k++){
			if(grids[i][j] == grids[k][j])
				vertList.add(fruitSprites[k][j]);
			else break;
		}
		for(int k=i-1; k>=0; k--){
			if(grids[i][j] == grids[k][j])
				vertList.add(fruitSprites[k][j]);
			else break;
		}
		vertList.add(fruitSprites[i][j]);
	}
	
	/**
	 * Queues the detach onto the engine's update thread, since callers are often modifier
	 * callbacks running during the scene update, and marks the sprite as no longer in use.
	 */
	private void removeFruitSprite(final FruitSprite fruitSprite){
		gameActivity.runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				fruitSprite.detachSelf();
				fruitSprite.setInUse(false);
			}
			
		});
	}
	
	/**
	 * Begins a player swap. The selected fruit is replaced by a fresh sprite of the same code that
	 * keeps its multiple, the old one is removed, and the new one shows the alternate frame at its
	 * index plus FRUIT_NUM. The state stays at -1 until the swap animation ends.
	 */
	private void logicSwap(){
		gameState = -1;

		int i = firstFruit.getRow();
		int j = firstFruit.getColumn();
		//new fruit sprite
		fruitSprites[i][j] = gameActivity.getFruitSprite(grids[i][j]);
		fruitSprites[i][j].setPosition(points[i][j].x, points[i][j].y);
		fruitSprites[i][j].setInUse(true);
		fruitSprites[i][j].setRowColumn(i, j);
		fruitSprites[i][j].setMultiple(firstFruit.getMultiple());
		gameScene.getChildByIndex(LAYER_FRUIT).attachChild(fruitSprites[i][j]);
		removeFruitSprite(firstFruit);
		firstFruit = fruitSprites[i][j];
		firstFruit.setCurrentTileIndex(firstFruit.getCurrentTileIndex()+FRUIT_NUM);
		
		swapFirstAndSecondFruit(true);
		if(gameActivity.effectState)
			gameActivity.swapSound.play();
	}
	
	/**
	 * Reverses a swap that made no match by animating the same pair back; the animation's end
	 * restores the model and returns to STATE_TOUCH.
	 */
	private void logicSwapBack(){
		gameState = -1;

		swapFirstAndSecondFruit(false);
		if(gameActivity.effectState)
			gameActivity.swapBackSound.play();
	}
	
	/**
	 * Moves the two fruits into each other's places over 0.2 s, the first with a brief pulse to
	 * 1.5 scale. Only the second fruit's modifier has the listener; since both last 0.2 s, its end
	 * means both arrived, and it then commits the exchange through swapFruitGrid. With swap true
	 * this leads to STATE_CHECKSWAP; with false the model is put back, the selection cleared and
	 * input allowed again.
	 */
	private void swapFirstAndSecondFruit(final boolean swap){
		SequenceEntityModifier firstEntityModifier = new SequenceEntityModifier(new ParallelEntityModifier(
						new SequenceEntityModifier(new ScaleModifier(0.1f, 1, 1.5f), new ScaleModifier(0.1f, 1.5f, 1)),
						new MoveModifier(0.2f, firstFruit.getX(), secondFruit.getX(), 
								firstFruit.getY(), secondFruit.getY())));

		SequenceEntityModifier secondEntityModifier = new SequenceEntityModifier(new IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				swapFruitGrid();
				if(swap)
					gameState = STATE_CHECKSWAP;
				else{
					firstFruit.swapBackAnimated();
					secondFruit.swapBackAnimated();
					firstFruit = null;
					secondFruit = null;
					gameState = STATE_TOUCH;
				}
			}
		}, new MoveModifier(0.2f, secondFruit.getX(), firstFruit.getX(), 
				secondFruit.getY(), firstFruit.getY()));
		

		firstFruit.clearEntityModifiers();
		firstFruit.registerEntityModifier(firstEntityModifier);
		firstEntityModifier.setAutoUnregisterWhenFinished(true);
		
		secondFruit.clearEntityModifiers();
		secondFruit.registerEntityModifier(secondEntityModifier);
		secondEntityModifier.setAutoUnregisterWhenFinished(true);
	}
	
	/**
	 * Commits an exchange in the model: snaps both sprites to exact cell points, swaps them in
	 * fruitSprites and their codes in grids, and updates each sprite's row and column. Rows and
	 * columns are read first, since setRowColumn changes them; calling it twice on the same pair
	 * restores the original state.
	 */
	private void swapFruitGrid(){
		final int i1 = firstFruit.getRow();
		final int j1 = firstFruit.getColumn();
		final int i2 = secondFruit.getRow();
		final int j2 = secondFruit.getColumn();
		
		//set position
		firstFruit.setPosition(points[i2][j2].x, points[i2][j2].y);
		secondFruit.setPosition(points[i1][j1].x, points[i1][j1].y);
		//swap fruit
		fruitSprites[i1][j1] = secondFruit;
		fruitSprites[i2][j2] = firstFruit;
		//set row, column
		fruitSprites[i1][j1].setRowColumn(i1, j1);
		fruitSprites[i2][j2].setRowColumn(i2, j2);
		//swap grid
		int temp = grids[i1][j1];
		grids[i1][j1] = grids[i2][j2];
		grids[i2][j2] = temp;
	}
	
	/**
	 * Map key made by writing the row digits then the column digits, e.g. row 3, column 5 gives
	 * "35".
	 */
	private String getKey(int i, int j){
		return String.valueOf(i) + j;
	}
	
	/**
	 * Decides a finished swap. Runs through both moved fruits are merged into fruitClears, and a
	 * moved fruit that completes a shape gets a category: runs of three both ways give
	 * FRUIT_CROSS, a run of five FRUIT_ALL, a horizontal four FRUIT_V, a vertical four FRUIT_H.
	 * With nothing to clear the swap is reversed; otherwise the clear starts and one move is
	 * spent.
	 */
	private void logicCheckSwap(){
		//reset fruit frame
		firstFruit.setCurrentTileIndex(firstFruit.getType()-1);
		// Frame index type minus one is the plain frame, replacing the alternate frame set in
		// logicSwap.
		secondFruit.setCurrentTileIndex(secondFruit.getType()-1);
		
		fruitClears.clear();
		FruitSprite fruit;
		//check match for first fruit
		checkHorizontal(firstFruit.getRow(), firstFruit.getColumn());
		checkVertical(firstFruit.getRow(), firstFruit.getColumn());
		if(horiList.size() >= 3){
			for(int i=0; i<horiList.size(); i++){
				fruit = horiList.get(i);
				fruitClears.put(getKey(fruit.getRow(), fruit.getColumn()), fruit);
			}
		}
		if(vertList.size() >= 3){
			for(int i=0; i<vertList.size(); i++){
				fruit = vertList.get(i);
				fruitClears.put(getKey(fruit.getRow(), fruit.getColumn()), fruit);
			}
		}
		
		// The order of tests makes a cross win over five and five over four, so an L shape with a
		// four-long arm still becomes a cross.
		if(horiList.size() >= 3 && vertList.size() >= 3)
			firstFruit.setFruitCate(FruitSprite.FRUIT_CROSS);
		else if(horiList.size() >= 5 || vertList.size() >= 5)
			firstFruit.setFruitCate(FruitSprite.FRUIT_ALL);
		else if(horiList.size() >= 4)
			firstFruit.setFruitCate(FruitSprite.FRUIT_V);
		else if(vertList.size() >= 4)
			firstFruit.setFruitCate(FruitSprite.FRUIT_H);
		
		//check match for second fruit
		checkHorizontal(secondFruit.getRow(), secondFruit.getColumn());
		checkVertical(secondFruit.getRow(), secondFruit.getColumn());
		if(horiList.size() >= 3){
			for(int i=0; i<horiList.size(); i++){
				fruit = horiList.get(i);
				fruitClears.put(getKey(fruit.getRow(), fruit.getColumn()), fruit);
			}
		}
		if(vertList.size() >= 3){
			for(int i=0; i<vertList.size(); i++){
				fruit = vertList.get(i);
				fruitClears.put(getKey(fruit.getRow(), fruit.getColumn()), fruit);
			}
		}
		
		if(horiList.size() >= 3 && vertList.size() >= 3)
			secondFruit.setFruitCate(FruitSprite.FRUIT_CROSS);
		else if(horiList.size() >= 5 || vertList.size() >= 5)
			secondFruit.setFruitCate(FruitSprite.FRUIT_ALL);
		else if(horiList.size() >= 4)
			secondFruit.setFruitCate(FruitSprite.FRUIT_V);
		else if(vertList.size() >= 4)
			secondFruit.setFruitCate(FruitSprite.FRUIT_H);
		
		if(fruitClears.size() == 0){ //Can't swap
			gameState = STATE_SWAPBACK;
		}else{ // swap good
			//swap back invalid fruit
			if(!fruitClears.containsKey(getKey(
						firstFruit.getRow(), firstFruit.getColumn()))){ // First fruit is invalid
				// A moved fruit that is not part of any run plays the swap-back effect but stays
				// in its new cell.
				firstFruit.swapBackAnimated();
			}
			
			if(!fruitClears.containsKey(getKey(
						secondFruit.getRow(), secondFruit.getColumn()))){ // Second fruit is invalid
				secondFruit.swapBackAnimated();
			}

			// true makes reCalculateFruitMultiple reset multiples from earlier moves that this
			// clear does not refresh.
			fruitClearBombs(true);

			moveString.setNumber(moveString.getNumber()-1);
			firstFruit = null;
			secondFruit = null;
		}
		
	}
	
	/**
	 * Called for each fruit removed by a clear: drops its cell from both multiple maps, then
	 * examines its four orthogonal neighbours.
	 */
	private void addAroundFruitMultiple(int i, int j, boolean reCalculate){
		fruitMultiples.remove(getKey(i, j));
		fruitTempMultiples.remove(getKey(i, j));

		addAroundFruit(i+1, j);
		addAroundFruit(i-1, j);
		addAroundFruit(i, j+1);
		addAroundFruit(i, j-1);
	}
	
	/**
	 * Classifies one neighbour of a cleared cell. Cells off the board, empty, covered by a bubble
	 * or being cleared themselves are skipped. A normal fruit gains a pending multiple only if its
	 * type is one of the targets; a special piece is queued in specialFruitClears for
	 * clearSpecialFruit.
	 */
	private void addAroundFruit(int i, int j){
		if(i >= ROWS || i< 0 || j >= COLUMNS || j < 0)
			return;
		if(fruitSprites[i][j] == null || 
				fruitSprites[i][j] != null && bubbleSprites[i][j] != null)
			return ;
		if(fruitClears.containsKey(getKey(i, j)))
			return ;

		if(fruitSprites[i][j].getType() <= FRUIT_NUM){
			for(int k=0; k<targetNum; k++){
				if(targetFruits[k].getType() == fruitSprites[i][j].getType()){
					fruitTempMultiples.put(getKey(i, j), fruitSprites[i][j]);
					break;
				}
			}
		}
		else
			specialFruitClears.put(getKey(i, j), fruitSprites[i][j]);

	}
	

	/**
	 * Applies the multiples gathered during one clear. With reCalculate true, fruits that held a
	 * multiple but were neither picked again nor cleared drop back to 0 and the record starts
	 * over; cascades pass false and keep them. Each picked fruit not itself being cleared then
	 * gains one, animates and is recorded. It must run before fruitClears is emptied, since both
	 * loops consult it.
	 */
	private void reCalculateFruitMultiple(boolean reCalculate){
		FruitSprite temFruit;
		int temI, temJ;
		
		Iterator<Map.Entry<String, FruitSprite>> iter =
				fruitMultiples.entrySet().iterator();
		if(reCalculate){
			while(iter.hasNext()){
				Map.Entry<String, FruitSprite> entry = iter.next();
				temFruit = fruitMultiples.get(entry.getKey());
				if(temFruit != null){
					temI = temFruit.getRow();
					temJ = temFruit.getColumn();
					if(!fruitTempMultiples.containsKey(getKey(temI, temJ)) &&
							!fruitClears.containsKey(getKey(temI, temJ)))
					temFruit.setMultiple(0);
				}
			}

			fruitMultiples.clear();
		}
		
		Iterator<Map.Entry<String, FruitSprite>> tempIter = 
				fruitTempMultiples.entrySet().iterator();
		while(tempIter.hasNext()){
			Map.Entry<String, FruitSprite> entry = tempIter.next();
			temFruit = fruitTempMultiples.get(entry.getKey());
			temI = temFruit.getRow();
			temJ = temFruit.getColumn();
			if(!fruitClears.containsKey(getKey(temI, temJ))){
				temFruit.setMultiple(temFruit.getMultiple()+1);
				temFruit.multipleAnimated();
				fruitMultiples.put(getKey(temI, temJ), temFruit);
			}
		}
		
		fruitTempMultiples.clear();
	}
	
	/**
	 * Performs a clear of everything in fruitClears. Each normal fruit first fires its category
	 * effect, which only marks target fruits for extra multiples; then a covered fruit loses its
	 * bubble and stays, while an uncovered one is removed, its neighbours examined, its cell
	 * emptied and progress advanced. Multiples and special neighbours are handled afterwards, and
	 * the state moves to STATE_FALL.
	 */
	private void fruitClearBombs(boolean reCalculate){
		FruitSprite fruit;
		int i, j;
		float time;
		SingleSprite temSingle;
		
		// The pending sets start empty for this clear; fruitClears itself is filled by the caller.
		fruitTempMultiples.clear();
		specialFruitClears.clear();
		Iterator<Map.Entry<String, FruitSprite>> iter = fruitClears.entrySet().iterator();
		// Reset to 0 so waitInterval ends up as the longest removal time of this clear alone.
		waitInterval = 0;
		while(iter.hasNext()){
			Map.Entry<String, FruitSprite> entry = iter.next();
			fruit = fruitClears.get(entry.getKey());
			i = fruit.getRow();
			j = fruit.getColumn();
			
			if(fruit.getType() <= FRUIT_NUM){

				if(fruit.getFruitCate() == FruitSprite.FRUIT_CROSS) 
					crossFruit(fruit);
				else if(fruit.getFruitCate() == FruitSprite.FRUIT_ALL) 
					spatterFruit(fruit);
				else if(fruit.getFruitCate() == FruitSprite.FRUIT_H) 
					spatterFruitHorizontal(fruit);
				else if(fruit.getFruitCate() == FruitSprite.FRUIT_V) 
					spatterFruitVertical(fruit);
				
				if(bubbleSprites[i][j] != null){ //clear bubble
					if(gameActivity.effectState){
						gameActivity.bubbleSound.stop();
						gameActivity.bubbleSound.play();
					}
					// A separate bubble sprite on the top layer plays the burst, copying the
					// current wobble scale, while the cell's own bubble is detached and the cell
					// uncovered.
					temSingle = gameActivity.getBubbleSprite();
					temSingle.setInUse(true);
					temSingle.setPosition(points[i][j].x-MARGIN, points[i][j].y-MARGIN);
					temSingle.setScale(bubbleSprites[i][j].getScaleX(), bubbleSprites[i][j].getScaleY());
					gameScene.getChildByIndex(LAYER_TOP).attachChild(temSingle);
					time = removeBubbleSpriteAnimated(temSingle);
					removeBubbleSprite(bubbleSprites[i][j]);
					bubbleSprites[i][j] = null;
				}else{// clear fruit sprite
					if(gameActivity.effectState){
						gameActivity.gemSound.stop();
						gameActivity.gemSound.play();
					}
					addAroundFruitMultiple(i, j, reCalculate);
					
					time = removeFruitSpriteAnimated(fruit);
					// The model cell is emptied now; the animating sprite is no longer referenced
					// by the board.
					grids[i][j] = 0; //clear fruit grids
					fruitSprites[i][j] = null;
					starProgress ++;
					progressSprite.setProgress(starProgress);
				}
				
				if(waitInterval < time)
					waitInterval = time;
			}
		}
		
		reCalculateFruitMultiple(reCalculate);
		clearSpecialFruit();
		fruitClears.clear();
		waitTime = 0;
		gameState = STATE_FALL;
	}
	
	/**
	 * Same deferred detach as removeFruitSprite, used for beam animations.
	 */
	private void removeMultiSprite(final MultiSprite multiSprite){
		gameActivity.runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				multiSprite.detachSelf();
				multiSprite.setInUse(false);
			}
			
		});
	}
	
	/**
	 * Effect of a cross fruit: plays a horizontal beam across its row and a vertical one down its
	 * column, and marks every uncovered, normal, target-type fruit on both lines that is not
	 * already being cleared for an extra multiple. Its category is reset to -1 afterwards.
	 */
	private void crossFruit(final FruitSprite fruit){
		final MultiSprite crossH = gameActivity.getCrossH();
		// The beam is centred horizontally on the board and vertically on the fruit's row.
		crossH.setPosition(offsetX+(COLUMNS*BLOCK_SIZE-crossH.getWidthScaled())/2,
				points[fruit.getRow()][0].y+(FRUIT_SIZE-crossH.getHeightScaled())/2);
		crossH.setInUse(true);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(crossH);
		crossH.animate(60, false, new MyAnimationListener() {
			
			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeMultiSprite(crossH);
			}
		});
		
		int i, j;
		for(j=0; j<COLUMNS; j++){
			i = fruit.getRow();
			if(fruitSprites[i][j] != null &&
					!fruitClears.containsKey(getKey(i, j)) &&
					fruitSprites[i][j].getType() <= FRUIT_NUM && 
					bubbleSprites[i][j] == null){
			//if not already being cleared
				for(int k=0; k<targetNum; k++){
					if(targetFruits[k].getType() == fruitSprites[i][j].getType()){
						fruitTempMultiples.put(getKey(i, j), fruitSprites[i][j]);
						break;
					}
				}
			}
		}
		
		final MultiSprite crossV = gameActivity.getCrossV();
		crossV.setPosition(points[0][fruit.getColumn()].x+(FRUIT_SIZE-crossV.getWidthScaled())/2, 
				offsetY+(ROWS*BLOCK_SIZE-crossV.getHeightScaled())/2);
		crossV.setInUse(true);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(crossV);
		crossV.animate(60, false, new MyAnimationListener() {

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				removeMultiSprite(crossV);
			}
		});
		
		for(i=0; i<ROWS; i++){
			j = fruit.getColumn();
			if(fruitSprites[i][j] != null &&
					!fruitClears.containsKey(getKey(i, j)) &&
					fruitSprites[i][j].getType() <= FRUIT_NUM &&
					bubbleSprites[i][j] == null){
				for(int k=0; k<targetNum; k++){
					if(targetFruits[k].getType() == fruitSprites[i][j].getType()){
						fruitTempMultiples.put(getKey(i, j), fruitSprites[i][j]);
						break;
					}
				}
			}
		}
		
		fruit.setFruitCate(-1);

		if(gameActivity.effectState)
			gameActivity.crossSound.play();
	}
	
	/**
	 * Deferred detach for single-image effects such as the flying multiple marker.
	 */
	private void removeSingleSprite(final SingleSprite temSingle){
		gameActivity.runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				temSingle.detachSelf();
				temSingle.setInUse(false);
			}
			
		});
	}
	
	/**
	 * Effect of a five-run fruit: picks a random target of normal type, then marks every uncovered
	 * fruit of that type on the board that is not already being cleared, sending a marker flying
	 * from this fruit to each one.
	 */
	private void spatterFruit(final FruitSprite fruit){
		int target;
		// Redraws the target index until one of normal type turns up.
		for(target = MathUtils.random(0, targetNum-1); 
				targetFruits[target].getType() > FRUIT_NUM;
				target = MathUtils.random(0, targetNum-1));
		for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				if(fruitSprites[i][j] != null &&
						!fruitClears.containsKey(getKey(i, j)) &&
						bubbleSprites[i][j] == null &&
						targetFruits[target].getType() == fruitSprites[i][j].getType()){
					fruitTempMultiples.put(getKey(i, j), fruitSprites[i][j]);
					spatterMultiple(fruit.getRow(), fruit.getColumn(), i, j);
				}
			}
		}
		
		fruit.setFruitCate(-1);

	}
	
	/**
	 * Effect of a FRUIT_H fruit: in its own row, each uncovered normal fruit of a target type that
	 * is not being cleared is marked for a multiple and gets a flying marker.
	 */
	private void spatterFruitHorizontal(final FruitSprite fruit){
		int i, j;
		i = fruit.getRow();
		
		for(j=0; j<COLUMNS; j++){
			if(fruitSprites[i][j] != null && 
					!fruitClears.containsKey(getKey(i, j)) &&
					fruitSprites[i][j].getType() <= FRUIT_NUM &&
					bubbleSprites[i][j] == null){
			//if not already being cleared
				for(int k=0; k<targetNum; k++){
					if(targetFruits[k].getType() == fruitSprites[i][j].getType()){
						fruitTempMultiples.put(getKey(i, j), fruitSprites[i][j]);
						spatterMultiple(fruit.getRow(), fruit.getColumn(), i, j);
						break;
					}
				}
			}
		}
		fruit.setFruitCate(-1);
	}
	
	/**
	 * Effect of a FRUIT_V fruit: the same as spatterFruitHorizontal, applied to the fruit's
	 * column.
	 */
	private void spatterFruitVertical(final FruitSprite fruit){
		int i, j;
		j=fruit.getColumn();
		for(i=0; i<ROWS; i++){
			if(fruitSprites[i][j] != null &&
					!fruitClears.containsKey(getKey(i, j)) &&
					fruitSprites[i][j].getType() <= FRUIT_NUM &&
					bubbleSprites[i][j] == null){
				for(int k=0; k<targetNum; k++){
					if(targetFruits[k].getType() == fruitSprites[i][j].getType()){
						fruitTempMultiples.put(getKey(i, j), fruitSprites[i][j]);
						spatterMultiple(fruit.getRow(), fruit.getColumn(), i, j);
						break;
					}
				}
			}
		}
		
		fruit.setFruitCate(-1);
	}
	
	/**
	 * Flies a multiple marker from the centre of cell (row, column) to the centre of cell
	 * (finalRow, finalColumn) in 0.24 s while it grows from 0.4 to 0.7, then detaches it. It is
	 * only visual; the caller records the multiple. The parameters shadow the fall-search fields
	 * of the same names.
	 */
	private void spatterMultiple(int row, int column, final int finalRow, final int finalColumn){
		final SingleSprite tempSprite = gameActivity.getBonusMultiple();
		tempSprite.setPosition(points[row][column].x+(FRUIT_SIZE-tempSprite.getWidthScaled())/2, 
				points[row][column].y+(FRUIT_SIZE-tempSprite.getHeightScaled())/2);
		tempSprite.setInUse(true);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(tempSprite);
		
		PathModifier.Path path = new PathModifier.Path(2);
		path.to(tempSprite.getX(), tempSprite.getY());
		path.to(points[finalRow][finalColumn].x+(FRUIT_SIZE-tempSprite.getWidthScaled())/2, 
				points[finalRow][finalColumn].y+(FRUIT_SIZE-tempSprite.getHeightScaled())/2);
		
		tempSprite.clearEntityModifiers();
		tempSprite.registerEntityModifier(new ParallelEntityModifier(new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						removeSingleSprite(tempSprite);
					}
				},
				new ScaleModifier(0.24f, 0.4f, 0.7f),
				new PathModifier(0.24f, path)
				));
	}
	
	/**
	 * Index of the first target whose type equals the fruit's type, or -1 when the fruit is not a
	 * target.
	 */
	private int compareWithTarget(FruitSprite fruit){
		for(int i=0; i<targetNum; i++){
			if(targetFruits[i].getType() == fruit.getType())
				return i;
		}
		return -1;
	}
	
	/**
	 * Animates a cleared fruit away and returns how long to wait before falling. A non-target
	 * fruit has its type raised past FRUIT_NUM, then pops and is removed, taking 0.46 s. A target
	 * fruit is replaced by a fresh top-layer sprite carrying its multiple, which flies at 800
	 * pixels per second to its goal icon, or to the coin counter in bonus time, updating that
	 * counter on arrival. Example: 400 pixels away takes 0.5 s, returning 0.7.
	 */
	private float removeFruitSpriteAnimated(final FruitSprite fruit){
		final int targetIndex = compareWithTarget(fruit);
		
		float time;
		if(targetIndex == -1){
			fruit.setType(fruit.getType()+FRUIT_NUM);
			fruit.setScaleCenterY(fruit.getHeightScaled()/2);
			fruit.clearEntityModifiers();
			fruit.registerEntityModifier(new SequenceEntityModifier(
					new IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							removeFruitSprite(fruit);
						}
					},
					new DelayModifier(0.2f), 
					new ScaleModifier(0.08f, 1, 1.4f),
					new ScaleModifier(0.14f, 1.4f, 0.3f)));
			time = 0.2f+0.26f;
		}else{
			int i = fruit.getRow();
			int j = fruit.getColumn();
			
			//new fruit sprite
			fruitSprites[i][j] = gameActivity.getFruitSprite(grids[i][j]);
			// The replacement stays in fruitSprites only briefly; both callers null the cell right
			// after this returns.
			fruitSprites[i][j].setPosition(points[i][j].x, points[i][j].y);
			fruitSprites[i][j].setInUse(true);
			fruitSprites[i][j].setRowColumn(i, j);
			fruitSprites[i][j].setMultiple(fruit.getMultiple());
			gameScene.getChildByIndex(LAYER_TOP).attachChild(fruitSprites[i][j]);
			removeFruitSprite(fruit);
			final FruitSprite tempFruit = fruitSprites[i][j];
			
			// Raised past FRUIT_NUM unless already special, so normal-fruit checks ignore it while
			// it flies.
			if(tempFruit.getType() <= FRUIT_NUM) 
				tempFruit.setType(tempFruit.getType()+FRUIT_NUM);
			tempFruit.setScaleCenterY(tempFruit.getHeightScaled()/2);
			tempFruit.clearEntityModifiers();

			float moveTime;
			if(lastGameState == STATE_BONUSTIME){
				moveTime = MathUtils.distance(tempFruit.getX(), tempFruit.getY(), coinSprite.getX(), coinSprite.getY())/800;
				tempFruit.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								recalculateCoin(tempFruit.getMultiple());
								removeFruitSprite(tempFruit);	
							}
						},
						new DelayModifier(0.2f),
						new ScaleModifier(0.08f, 1, 1.4f),
						new ParallelEntityModifier(
								new ScaleModifier(moveTime, 1.4f, 0.6f),
								new MoveModifier(moveTime, tempFruit.getX(), coinSprite.getX(), 
										tempFruit.getY(), coinSprite.getY()))));
			}else{
				moveTime = MathUtils.distance(tempFruit.getX(), tempFruit.getY(), 
						targetFruits[targetIndex].getX(), targetFruits[targetIndex].getY())/800;
				tempFruit.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								recalculateTarget(targetIndex, tempFruit.getMultiple());
								removeFruitSprite(tempFruit);	
							}
						},
						new DelayModifier(0.2f),
						new ScaleModifier(0.08f, 1, 1.4f),
						new ParallelEntityModifier(
								new ScaleModifier(moveTime, 1.4f, 0.6f),
								new MoveModifier(moveTime, tempFruit.getX(), targetFruits[targetIndex].getX(), 
										tempFruit.getY(), targetFruits[targetIndex].getY()))));
			}
			time = 0.2f+moveTime;
		}

		return time;
	}
	
	/**
	 * Lowers a goal count by one plus the arriving fruit's multiple, so multiple 2 takes 3 off.
	 * The tick appears once, when the count is exactly 0; the goal icon pulses on every arrival.
	 */
	private synchronized void recalculateTarget(final int index, final int multiple){
		targetNeeds[index].setNumber(targetNeeds[index].getNumber()-1-multiple);
		
		if(targetNeeds[index].getNumber() == 0 && !targetOks[index].isVisible()){
			targetOks[index].setVisible(true);
			targetOks[index].clearEntityModifiers();
			targetOks[index].registerEntityModifier(new SequenceEntityModifier(
							new ScaleModifier(0.1f, 1.0f, 1.8f),
							new ScaleModifier(0.1f, 1.8f, 1.0f)));
		}
		targetFruits[index].clearEntityModifiers();
		targetFruits[index].registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.1f, 0.6f, 0.8f),
				new ScaleModifier(0.1f, 0.8f, 0.6f)));
		
	}
	
	/**
	 * Adds one plus the fruit's multiple to the coin counter and animates the coin icon.
	 */
	private synchronized void recalculateCoin(int multiple){
		coinSprite.animate();
		coinString.setNumber(coinString.getNumber()+multiple+1);
	}
	
	/**
	 * Grows the burst sprite sixfold while fading it over 0.5 s, then detaches it; returns that
	 * duration for waitInterval.
	 */
	private float removeBubbleSpriteAnimated(final SingleSprite bubbleSprite){
		bubbleSprite.clearEntityModifiers();
		bubbleSprite.registerEntityModifier(new ParallelEntityModifier(
				new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						removeBubbleSprite(bubbleSprite);
					}
				},
				new ScaleModifier(0.5f, bubbleSprite.getScaleX(), bubbleSprite.getScaleX()*6, bubbleSprite.getScaleY(), bubbleSprite.getScaleY()*6),
				new AlphaModifier(0.5f, 1, 0)));
		
		return 0.5f;
	}
	
	/**
	 * Deferred detach for bubble sprites, as in removeFruitSprite.
	 */
	private void removeBubbleSprite(final SingleSprite bubbleSprite){
		gameActivity.runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				bubbleSprite.detachSelf();
				bubbleSprite.setInUse(false);
			}
		});
	}
	
	/**
	 * Handles special pieces next to cleared cells. A piece whose type is not a target advances
	 * one step, its code and type both going up by one, and stays on the board. A piece whose type
	 * is a target is removed like a target fruit, flying to its goal, and its cell emptied,
	 * extending waitInterval if needed.
	 */
	private void clearSpecialFruit(){
		int i, j;
		FruitSprite fruitSprite;
		float time;
		
		Iterator<Map.Entry<String, FruitSprite>> iter = specialFruitClears.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, FruitSprite> entry = iter.next();
			fruitSprite = specialFruitClears.get(entry.getKey());
			i = fruitSprite.getRow();
			j = fruitSprite.getColumn();
			if(compareWithTarget(fruitSprite) == -1){ 
				fruitSprite.multipleAnimated();
				grids[i][j] = grids[i][j]+1;
				fruitSprite.setType(fruitSprite.getType()+1);
			}else{
				time = removeFruitSpriteAnimated(fruitSprite);
				if(waitInterval < time)
					waitInterval = time;
				grids[i][j] = 0; //clear fruit grids
				fruitSprites[i][j] = null;
			}
		}
		
		specialFruitClears.clear();
	}
	
	/**
	 * Once the removal animations are over, drops fruits into gaps and refills from the top, then
	 * hands off to STATE_CHECK_FALL. Each fall updates grids and fruitSprites at once, so cells
	 * scanned later already see the new layout.
	 */
	private void logicFall(float secondsElapsed){
		waitTime += secondsElapsed;
		if(waitTime < waitInterval) return;
		waitTime = 0;
		
		int i, j;
		// Rows are processed from the bottom up so lower fruits vacate cells before the fruits
		// above look for room.
		for(i=ROWS-1; i>=0; i--){
			for(j=0; j<COLUMNS; j++){
				fallFruitSprite(fruitSprites[i][j], false);
			}
		}
		
		// A second identical pass lets a fruit move into cells that were emptied after it was
		// visited in the first pass.
		for(i=ROWS-1; i>=0; i--){
			for(j=0; j<COLUMNS; j++){
				fallFruitSprite(fruitSprites[i][j], false);
			}
		}
		
		FruitSprite newFruit;
		int blanks;
		// Refill: while a column's top cell is empty, a new random fruit is created above the
		// board, two cells higher for each one already added, and falls as far as it can, which
		// empties the top cell again until a new fruit stays there. A top cell holding -1 or a
		// fruit gets none.
		for(j=0; j<COLUMNS; j++){
			blanks = 0;
			while(grids[0][j] == 0){
				blanks++;
				grids[0][j] = MathUtils.random(1, fruitMaxNum);

				newFruit = gameActivity.getFruitSprite(grids[0][j]);
				newFruit.setPosition(points[0][j].x, points[0][j].y-blanks*BLOCK_SIZE*2);
				newFruit.setInUse(true);
				newFruit.setRowColumn(0, j);
				gameScene.getChildByIndex(LAYER_FRUIT).attachChild(newFruit);
				fruitSprites[0][j] = newFruit;
				fruitSprites[0][j].clearEntityModifiers();
				fallFruitSprite(fruitSprites[0][j], true);
			}
		}
		
		waitCheckTime = 0;
		gameState = STATE_CHECK_FALL;
	}
	
	/**
	 * Computes and starts the fall of one fruit; empty cells, special pieces and covered fruits do
	 * not fall. A new fruit starts above the board, so its path first enters the top cell and its
	 * distance counts two cells per stacked new fruit plus 10 pixels, since each is spawned
	 * 2*BLOCK_SIZE higher.
	 */
	private void fallFruitSprite(final FruitSprite fruit, boolean isNewFruit){
		if(fruit == null) return;
		if(fruit.getType() > FRUIT_NUM) return;
		if(bubbleSprites[fruit.getRow()][fruit.getColumn()] != null)
			return;
		
		fruitPath.clear();
		fallDistance = 0;
		if(isNewFruit){
			fruitPath.add(points[0][fruit.getColumn()]);
			finalRow = 0;
			finalColumn = fruit.getColumn();
			fallDistance += (points[0][fruit.getColumn()].y-fruit.getY()+10)/BLOCK_SIZE;
		}
		findFruitPath(fruit.getRow(), fruit.getColumn());
		fallFruitByPath(fruit, isNewFruit);
	}
	
	/**
	 * Extends the path one leg at a time from the last landing cell: straight down as far as
	 * possible first, else one step diagonally down-left, else down-right, until no leg is
	 * possible. Each leg sets finalRow and finalColumn, where the next call starts.
	 */
	private void findFruitPath(int rowOld, int columnOld){
		if(downPath(rowOld, columnOld))
			findFruitPath(finalRow, finalColumn);
		else if(leftPath(rowOld, columnOld))
			findFruitPath(finalRow, finalColumn);
		else if(rightPath(rowOld, columnOld))
			findFruitPath(finalRow, finalColumn);
	}
	
	/**
	 * Moves down through empty cells, stopping at the board edge, at a non-empty cell, or just
	 * after entering an empty cell with a bubble. Example: from row 2 with rows 3 and 4 empty and
	 * row 5 filled, the leg ends at row 4 and adds 2 to the distance.
	 */
	private boolean downPath(int rowOld, int columnOld){
		boolean flag = false;
		int i=rowOld+1;
		int j=columnOld;
		while(i<ROWS && grids[i][j] == 0){
			flag = true;
			i++;
			if(bubbleSprites[i-1][j] != null)
				break;
		}
		
		if(flag){
			i--;
			fruitPath.add(points[i][j]);
			finalRow = i;
			finalColumn = j;
			fallDistance += finalRow-rowOld;
		}
		
		return flag;
	}
	
	/**
	 * True when cell (i,j) is empty and nothing above it in the column can drop straight in, so a
	 * diagonal slide may fill it. Scanning up from the cell itself, a special piece, a bubble or a
	 * missing cell blocks supply and gives true; a normal fruit will fall in and gives false; an
	 * empty column up to row 0 is refilled from the top and gives false.
	 */
	private boolean isBlankNoTop(int i, int j){
		boolean flag = false;
		if(grids[i][j] != 0)
			return flag;
		
		for(int k=i; k>=0; k--){
			if(grids[k][j] > FRUIT_NUM) return true;
			if(bubbleSprites[k][j] != null) return true;
			else if(grids[k][j] > 0) return flag;
			else if(grids[k][j] < 0) return true;
			else if(grids[k][j] == 0 && k == 0) return flag;
		}
		return true;
	}
	
	/**
	 * Diagonal step down-left, allowed only into a cell that nothing above will fill; adds one
	 * cell to the distance.
	 */
	private boolean leftPath(int rowOld, int columnOld){
		boolean flag = false;
		
		int i = rowOld+1;
		int j = columnOld-1;
		if(i<ROWS && j>=0 && isBlankNoTop(i, j)){
			fruitPath.add(points[i][j]);
			finalRow = i;
			finalColumn = j;
			fallDistance += 1;
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * Mirror of leftPath to the lower right.
	 */
	private boolean rightPath(int rowOld, int columnOld){
		boolean flag = false;
		
		int i = rowOld+1;
		int j = columnOld+1;
		if(i<ROWS && j<COLUMNS && isBlankNoTop(i, j)){
			fruitPath.add(points[i][j]);
			finalRow = i;
			finalColumn = j;
			fallDistance += 1;
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * Starts the fall along the collected waypoints, lasting 0.08 s per cell of distance, and
	 * marks the fruit moving until it lands. The model changes at once: the fruit's code and
	 * sprite are swapped with the landing cell's, which leaves the old cell empty when the landing
	 * cell was empty. An empty path does nothing.
	 */
	private void fallFruitByPath(final FruitSprite fruit,boolean isNewFruit){
		if(fruitPath.size() == 0) return;
		
		int row = fruit.getRow();
		int column = fruit.getColumn();
		PathModifier.Path path;
		// One more point than waypoints, for the current position as the start.
		path = new PathModifier.Path(fruitPath.size()+1);
		path.to(fruit.getX(), fruit.getY());
		while(fruitPath.size() != 0){
			Point temPoint = fruitPath.remove();
			path.to(temPoint.x, temPoint.y);
		}
		
		fruit.clearEntityModifiers();
		// isAllNormal waits on this state, so logicCheckFall looks for matches only after every
		// fall has ended.
		fruit.setFruitState(FruitSprite.FRUIT_MOVING);
		fruit.registerEntityModifier(new PathModifier(0.08f*fallDistance, path, new IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				fruit.fallAnimated();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				fruit.setFruitState(FruitSprite.FRUIT_NORMAL);
				fruit.fallDownAnimated();
			}
		}));
		
		int temSwapGrid = grids[finalRow][finalColumn];
		grids[finalRow][finalColumn] = grids[row][column];
		grids[row][column] = temSwapGrid;
		
		FruitSprite tempFruit = fruitSprites[finalRow][finalColumn];
		fruitSprites[finalRow][finalColumn] = fruitSprites[row][column];
		if(fruitSprites[finalRow][finalColumn] != null)
			fruitSprites[finalRow][finalColumn].setRowColumn(finalRow, finalColumn);
		fruitSprites[row][column] = tempFruit;
		if(fruitSprites[row][column] != null)
			fruitSprites[row][column].setRowColumn(row, column);
	}
	
	/**
	 * False while any fruit on the board is still in the moving state set by fallFruitByPath.
	 */
	private boolean isAllNormal(){
		for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				if(fruitSprites[i][j] != null)
					if(fruitSprites[i][j].getFruitState() ==
					FruitSprite.FRUIT_MOVING)
						return false;
			}
		}
		return true;
	}
	
	/**
	 * Scans the whole board after a fall and gathers every run of three or more into fruitClears,
	 * assigning categories as in logicCheckSwap. For a four or five run only the cell with no
	 * equal neighbour to its left, or above, gets the category, so one special forms per run; a
	 * horizontal five at columns 2 to 6 marks only column 2 as FRUIT_ALL.
	 */
	private void getAllCanRemoveFruit(){
		int i, j;
		FruitSprite fruit;
		
		fruitClears.clear();
		for(i=0; i<ROWS; i++){
			for(j=0; j<COLUMNS; j++){
				checkHorizontal(i, j);
				checkVertical(i, j);
				if(horiList.size() >= 3){
					for(int k=0; k<horiList.size(); k++){
						fruit = horiList.get(k);
						fruitClears.put(getKey(fruit.getRow(), fruit.getColumn()), fruit);
					}
				}
				if(vertList.size() >= 3){
					for(int k=0; k<vertList.size(); k++){
						fruit = vertList.get(k);
						fruitClears.put(getKey(fruit.getRow(), fruit.getColumn()), fruit);
					}
				}
				
				if(horiList.size() >= 3 && vertList.size() >= 3)
					fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_CROSS);
				else if(horiList.size() >= 5){
					if(j == 0 || j > 0 && (fruitSprites[i][j-1] == null ||
							fruitSprites[i][j-1] != null && fruitSprites[i][j-1].getType() != fruitSprites[i][j].getType())
							)
					fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_ALL);
				}else if(vertList.size() >= 5){
					if(i == 0 || i > 0 && (fruitSprites[i-1][j] == null ||
							fruitSprites[i-1][j] != null && fruitSprites[i-1][j].getType() != fruitSprites[i][j].getType())
							)
					fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_ALL);
				}else if(horiList.size() >= 4){
					if(j == 0 || j > 0 && (fruitSprites[i][j-1] == null ||
							fruitSprites[i][j-1] != null && fruitSprites[i][j-1].getType() != fruitSprites[i][j].getType())
							)
					fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_V);
				}else if(vertList.size() >= 4){
					if(i == 0 || i > 0 && (fruitSprites[i-1][j] == null ||
							fruitSprites[i-1][j] != null && fruitSprites[i-1][j].getType() != fruitSprites[i][j].getType())
							)
					fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_H);
				}
			}
		}
	}
	
	/**
	 * True when every goal count is exactly 0.
	 */
	private boolean winGame(){
		for(int i=0; i<targetNum; i++){
			if(targetNeeds[i].getNumber() != 0) 
				return false;
		}
		return true;
	}
	
	/**
	 * Set to STATE_BONUSTIME when bonus time starts and reset only by initLevel; it skips the
	 * completion banner on later rounds and sends target fruits to the coin counter.
	 */
	private int lastGameState = -1;
	
    /**
     * Runs after falls, once every fruit has stopped and 0.26 s more have passed. New runs start
     * another clear with false so the move's multiples are kept. When settled with goals met, no
     * moves left means the win screen; otherwise the first time shows a completion banner before
     * bonus time. With goals unmet, no moves left loses, a board with no swap is shuffled, and
     * otherwise the player moves again.
     */
    private void logicCheckFall(float secondsElapsed) {
    	if(!isAllNormal()) return;
		
    	waitCheckTime += secondsElapsed;
    	if(waitCheckTime < waitCheckInterval)
    		return ;
    	waitCheckTime = 0;

    	getAllCanRemoveFruit();
    	if(fruitClears.size() != 0) //There are still fruit to be cleared
    		fruitClearBombs(false);
    	else if(winGame()){ //No fruit can clear and win.
    		if(moveString.getNumber() == 0){
    			gameState = STATE_SHOWWIN;
    		}else{
    			if(lastGameState != STATE_BONUSTIME){
    				if(gameActivity.effectState)
    					gameActivity.winSound.play();
    				gameState = -1;
    				
    				// Staggers each fruit's celebration animation by 0.06 s per row, top row
    				// first.
    				for(int i=0; i<ROWS; i++){
    					for(int j=0; j<COLUMNS; j++){
    						if(fruitSprites[i][j] != null)
    							fruitSprites[i][j].showAnimated(i*0.06f);
    					}
    				}
    				
    				grayBg.clearEntityModifiers();
    				grayBg.setAlpha(0);
    				grayBg.setVisible(true);
    				grayBg.registerEntityModifier(new AlphaModifier(0.8f, 0, 0.6f));
    				
    				targetCompleteSprite.setVisible(true);
    				targetCompleteSprite.clearEntityModifiers();
    				final float centerY = INIT_Y+(464-targetCompleteSprite.getHeightScaled())/2.f;
    				targetCompleteSprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifierListener() {
    					
    					@Override
    					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
    						
    					}
    					
    					@Override
    					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
    						grayBg.setVisible(false);
    						targetCompleteSprite.setVisible(false);
    						gameState = STATE_BONUSTIME;
    					}
    				},
    						new MoveModifier(0.6f, targetCompleteSprite.getX(), targetCompleteSprite.getX(), 
    								-targetCompleteSprite.getHeightScaled(), centerY, EaseStrongIn.getInstance()),
    								new DelayModifier(0.5f),
    								new MoveModifier(0.6f, targetCompleteSprite.getX(), targetCompleteSprite.getX(), 
    										centerY, GemsMission2.CAMERA_HEIGHT, EaseStrongIn.getInstance())));
    			}else
    				gameState = STATE_BONUSTIME;
    		}
    	}else{			//No fruit can clear but can't win
        	if(moveString.getNumber() <= 0)
        		gameState = STATE_SHOWLOSE;
        	else if(!checkMove()){
        		gameState = -1;
        		showNoMoveSprite();
        	}
        	else gameState = STATE_TOUCH;
    	}
	}
    
    /**
     * One bonus round per remaining move: spends the move, picks a random normal fruit by its
     * 1-based position in row order, and flies a marker to it from near the top-left corner in 0.3
     * s. On arrival bonusFruit clears lines through it, which runs the usual fall and check cycle
     * and returns here until no moves remain.
     */
    private void logicBonusTime(){
    	gameState = -1;
    	moveString.setNumber(moveString.getNumber()-1);
    	
    	int totalFruit = getFruitNum();
    	final FruitSprite fruit = getFruitByIndex(MathUtils.random(1, totalFruit));
    	
    	final SingleSprite tempSprite = gameActivity.getBonusMultiple();
		tempSprite.setPosition(5+9f, 9+11f);
		tempSprite.setInUse(true);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(tempSprite);
		
		PathModifier.Path path = new PathModifier.Path(2);
		path.to(tempSprite.getX(), tempSprite.getY());
		path.to(points[fruit.getRow()][fruit.getColumn()].x+(FRUIT_SIZE-tempSprite.getWidthScaled())/2, 
				points[fruit.getRow()][fruit.getColumn()].y+(FRUIT_SIZE-tempSprite.getHeightScaled())/2);
		
		tempSprite.clearEntityModifiers();
		tempSprite.registerEntityModifier(new ParallelEntityModifier(new IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						lastGameState = STATE_BONUSTIME;
						bonusFruit(fruit);
						
						removeSingleSprite(tempSprite);
					}
				},
				new ScaleModifier(0.24f, 0.6f, 1f),
				new PathModifier(0.3f, path)
				));
    }
    
    /**
     * Draws 1, 2 or 3: 1 clears the fruit's row, 2 its column and 3 both, each with its beam
     * animation. Every normal fruit on those lines is cleared, and since lastGameState is bonus
     * time, target fruits fly to the coin counter.
     */
    private void bonusFruit(final FruitSprite fruit){
    	int type = MathUtils.random(1, 3);
    	int i, j;

    	if(type == 1 || type == 3){
    		final MultiSprite crossH = gameActivity.getCrossH();
    		crossH.setPosition(offsetX+(COLUMNS*BLOCK_SIZE-crossH.getWidthScaled())/2,
    				points[fruit.getRow()][0].y+(FRUIT_SIZE-crossH.getHeightScaled())/2);
    		crossH.setInUse(true);
    		gameScene.getChildByIndex(LAYER_TOP).attachChild(crossH);
    		crossH.animate(60, false, new MyAnimationListener() {

    			@Override
    			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
    				removeMultiSprite(crossH);
    			}
    		});
    		
    		for(j=0; j<COLUMNS; j++){
    			i = fruit.getRow();
    			if(fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= FRUIT_NUM)
    				fruitClears.put(getKey(i, j), fruitSprites[i][j]);
    		}
    	}
    	
    	if(type == 2 || type == 3){
    		final MultiSprite crossV = gameActivity.getCrossV();
    		crossV.setPosition(points[0][fruit.getColumn()].x+(FRUIT_SIZE-crossV.getWidthScaled())/2, 
    				offsetY+(ROWS*BLOCK_SIZE-crossV.getHeightScaled())/2);
    		crossV.setInUse(true);
    		gameScene.getChildByIndex(LAYER_TOP).attachChild(crossV);
    		crossV.animate(60, false, new MyAnimationListener() {

    			@Override
    			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
    				removeMultiSprite(crossV);
    			}
    		});
    		
    		for(i=0; i<ROWS; i++){
    			j = fruit.getColumn();
    			if(fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= FRUIT_NUM)
    				fruitClears.put(getKey(i, j), fruitSprites[i][j]);
    		}
    	}
    	
    	fruitClearBombs(true);
    	
    	if(gameActivity.effectState)
			gameActivity.crossSound.play();
    }
    
    /**
     * Counts fruits of normal type on the board, covered ones included.
     */
    private int getFruitNum(){
    	int num = 0;
    	
    	for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				if(fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= FRUIT_NUM)
					num ++;
			}
		}
    	
    	return num;
    }
    
    /**
     * Returns the index-th normal fruit counting from 1 in row order; an index past the count
     * returns the last one found, and null when there is none.
     */
    private FruitSprite getFruitByIndex(int index){
    	int num = 0;
    	FruitSprite fruit = null;
    	
    	for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				if(fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= FRUIT_NUM){
					num ++;
					fruit = fruitSprites[i][j];
					if(num == index)
						return fruit;
				}
			}
		}
    	
    	return fruit;
    }
	
	/**
	 * Shows the win scene and saves progress. Stars: 3 at threeStars[2] cleared fruits, 2 at
	 * threeStars[1], else 1; thresholds 22, 38, 55 with 40 cleared give 2. The next level unlocks
	 * only when this level is at least the highest saved, the star record is kept only if better,
	 * and coins are always saved.
	 */
	private void logicShowWin(){
		gameState = -1;

		gameActivity.winSprite.setScale(0.4f);
        gameActivity.winSprite.clearEntityModifiers();
        gameActivity.winSprite.registerEntityModifier(new ScaleModifier(0.2f, 0.4f, 1f));
        gameScene.setChildScene(gameActivity.winScene);
        gameActivity.coinString.setNumber(coinString.getNumber());
        
        int star_num;
        if(starProgress >= threeStars[2]) star_num = 3;
        else if(starProgress >= threeStars[1]) star_num = 2;
        else star_num = 1;
        
        //Record level and star number
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", 
				Context.MODE_APPEND);
        SharedPreferences.Editor edit = sharedPre.edit();
        // toplevel defaults to 1 when never saved.
        if(gameActivity.currLevel >= sharedPre.getInt("toplevel", 1))
        	edit.putInt("toplevel", gameActivity.currLevel+1);
        int stars = sharedPre.getInt("starnum"+gameActivity.currLevel, 0);
        if(star_num > stars)
        	edit.putInt("starnum"+gameActivity.currLevel, star_num);
        edit.putInt("coin", coinString.getNumber());
        edit.commit();
        
        showStar(star_num, 1);
        if (star_num >= 2) {
			showStar(star_num, 2);
        }
        if (star_num >= 3) {
        	showStar(star_num, 3);
        }
        
        if(MainActivity.musicState && MainActivity.backMusic != null)
        	MainActivity.backMusic.pause();
	}
	
	/**
	 * Brings star index 1 to 3 in from 20 times scale while fading in, after 0.2, 0.8 or 1.4 s.
	 * When the last earned star lands, the menu, reset and next buttons appear and an ad is shown;
	 * each star plays its own sound and sparkle.
	 */
	private void showStar(final int starNum, final int index){
		Sprite starSprite;
		final MultiSprite starEffect;
		float delayTime;
		if(index == 1){
			starSprite = gameActivity.star1Sprite;
			starEffect = gameActivity.star1Effect;
			delayTime = 0.2f;
		}else if(index == 2){
			starSprite = gameActivity.star2Sprite;
			starEffect = gameActivity.star2Effect;
			delayTime = 0.8f;
		}else{
			starSprite = gameActivity.star3Sprite;
			starEffect = gameActivity.star3Effect;
			delayTime = 1.4f;
		}
		starSprite.clearEntityModifiers();
		starSprite.setVisible(true);
		starSprite.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						if(index == starNum){
							gameActivity.menuButton.setVisible(true);
							gameActivity.resetButton.setVisible(true);
							gameActivity.nextButton.setVisible(true);
							
							gameActivity.showIMAd();
						}
						if(gameActivity.effectState)
							gameActivity.starOKSounds[index-1].play();
						starEffect.setVisible(true);
						starEffect.effectAnimated(50);
					}
				},
				new DelayModifier(delayTime),
				new ParallelEntityModifier(
						new ScaleModifier(0.6f, 20, 1),
						new AlphaModifier(0.6f, 0, 1))));
	}
	
	/**
	 * Shows the lose scene with the current coin total, saves coins, plays the lose sound, pauses
	 * music and shows an ad.
	 */
	private void logicShowLose(){
		gameState = -1;
		
		gameActivity.loseSprite.setScale(0.4f);
		gameActivity.loseSprite.clearEntityModifiers();
		gameActivity.loseSprite.registerEntityModifier(new ScaleModifier(0.2f, 0.4f, 1f));
		gameScene.setChildScene(gameActivity.loseScene);
		gameActivity.loseCoinString.setNumber(coinString.getNumber());
		
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", 
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sharedPre.edit();
		edit.putInt("coin", coinString.getNumber());
		edit.commit();

		if(gameActivity.effectState)
			gameActivity.loseSound.play();
		if(MainActivity.musicState && MainActivity.backMusic != null)
        	MainActivity.backMusic.pause();
		
		gameActivity.showIMAd();
	}
	
	/**
	 * Shuffles the board: every uncovered normal fruit is taken out with its code, then each of
	 * those cells draws one at random without replacement. Fruits glide to their new cells over 1
	 * s, and a 1 s timer then sets STATE_CHECK_FALL, which clears any runs formed or, if no swap
	 * is possible, shows the notice and shuffles again.
	 */
	private void logicRearrange(){
		gameState = -1;
		
		fruitArranges.clear();
		gridArranges.clear();
		for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				if(fruitSprites[i][j] != null &&
						fruitSprites[i][j].getType() <= FRUIT_NUM &&
						bubbleSprites[i][j] == null){
					fruitArranges.add(fruitSprites[i][j]);
					gridArranges.add(grids[i][j]);
				}
			}
		}
		
		int index;
		for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				if(fruitSprites[i][j] != null &&
						fruitSprites[i][j].getType() <= FRUIT_NUM &&
						bubbleSprites[i][j] == null){
					// The index is drawn from what is left, and both lists drop the same index so
					// codes stay paired with their sprites.
					index = MathUtils.random(0, fruitArranges.size()-1);
					fruitSprites[i][j] = fruitArranges.remove(index);
					grids[i][j] = gridArranges.remove(index);
					fruitSprites[i][j].setRowColumn(i, j);
					fruitSprites[i][j].clearEntityModifiers();
					fruitSprites[i][j].registerEntityModifier(new MoveModifier(1f, 
							fruitSprites[i][j].getX(), points[i][j].x,
							fruitSprites[i][j].getY(), points[i][j].y));
				}
			}
		}
		
		gameScene.registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				gameScene.unregisterUpdateHandler(pTimerHandler);
				gameState = STATE_CHECK_FALL;
			}
		}));
		
		if(gameActivity.effectState)
			gameActivity.shuffleSound.play();
	}
	
	/**
	 * Handles a tap on cell (i,j); empty cells and special pieces are ignored. With a power-up
	 * armed it is applied to the tapped fruit. Otherwise the first tap selects an uncovered fruit;
	 * a second tap on an orthogonal neighbour requests a swap, and any other tap, including the
	 * same fruit again, moves the selection to the tapped fruit.
	 */
	public void touchDownRowColumn(int i, int j){
		//if the fruit is invalid, return directly
		if(fruitSprites[i][j] == null || fruitSprites[i][j].getType() > FRUIT_NUM) return;
		
		if(comboSprite != null) {
			comboFruit(fruitSprites[i][j]);
		}else {
			if(bubbleSprites[i][j] != null) return;
	
			if(firstFruit == null){
				firstFruit = fruitSprites[i][j];
				selectedSprite.setVisible(true);
				selectedSprite.setScale(1);
				selectedSprite.setPosition(
						firstFruit.getX()+(firstFruit.getWidthScaled()-selectedSprite.getWidthScaled())/2,
						firstFruit.getY()+(firstFruit.getHeightScaled()-selectedSprite.getHeightScaled())/2);
				firstFruit.touchAnimated();
			}else{
				secondFruit = fruitSprites[i][j];
				int i1 = firstFruit.getRow();
				int j1 = firstFruit.getColumn();
				int i2 = secondFruit.getRow();
				int j2 = secondFruit.getColumn();
				
				selectedSprite.setVisible(false);
				if(i1 == i2){//two fruits in same row
					if(j1 == j2 + 1 || j1 == j2 - 1)
						gameState = STATE_SWAP;
					else {
						// The old fruit's highlight frame is dropped before the selection moves.
						firstFruit.setCurrentTileIndex(firstFruit.getType()-1);
						firstFruit = fruitSprites[i][j];
						selectedSprite.setVisible(true);
						selectedSprite.setScale(1);
						selectedSprite.setPosition(
								firstFruit.getX()+(firstFruit.getWidthScaled()-selectedSprite.getWidthScaled())/2,
								firstFruit.getY()+(firstFruit.getHeightScaled()-selectedSprite.getHeightScaled())/2);
						secondFruit = null;
						firstFruit.touchAnimated();
					}
				}else if(j1 == j2){//two fruits in same column
					if(i1 == i2 + 1 || i1 == i2 - 1)
						gameState = STATE_SWAP;
					else{
						firstFruit.setCurrentTileIndex(firstFruit.getType()-1);
						firstFruit = fruitSprites[i][j];
						selectedSprite.setVisible(true);
						selectedSprite.setScale(1);
						selectedSprite.setPosition(
								firstFruit.getX()+(firstFruit.getWidthScaled()-selectedSprite.getWidthScaled())/2,
								firstFruit.getY()+(firstFruit.getHeightScaled()-selectedSprite.getHeightScaled())/2);
						secondFruit = null;
						firstFruit.touchAnimated();
					}
				}else{
					firstFruit.setCurrentTileIndex(firstFruit.getType()-1);
					firstFruit = fruitSprites[i][j];
					selectedSprite.setVisible(true);
					selectedSprite.setScale(1);
					selectedSprite.setPosition(
							firstFruit.getX()+(firstFruit.getWidthScaled()-selectedSprite.getWidthScaled())/2,
							firstFruit.getY()+(firstFruit.getHeightScaled()-selectedSprite.getHeightScaled())/2);
					secondFruit = null;
					firstFruit.touchAnimated();
				}
			}
		}
	}
	
	/**
	 * Applies the armed power-up at the tapped fruit, even one under a bubble, which then only
	 * loses its bubble. Type 0 takes that fruit, 1 its row, 3 every fruit of its type, and any
	 * other its row and column. The clear runs like a player move without spending a move; the
	 * price is then taken from the coin counter and the power-up disarmed.
	 */
	private void comboFruit(final FruitSprite fruit){
		gameState = -1;

		int i, j;

		if(comboSprite.getType() == 0){ //single combo
			fruitClears.put(getKey(fruit.getRow(), fruit.getColumn()), fruit);
		}else{ 
			if(comboSprite.getType() == 1){ //double combo H
				for(j=0; j<COLUMNS; j++){
					i = fruit.getRow();
					if(fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= FRUIT_NUM)
						fruitClears.put(getKey(i, j), fruitSprites[i][j]);
				}
				comboH(fruit);
				if(gameActivity.effectState)
					gameActivity.crossSound.play();
			}else if(comboSprite.getType() == 3){ //all fruits of the same type
				for(i=0; i<ROWS; i++){
					for(j=0; j<COLUMNS; j++){
						if(fruitSprites[i][j] != null &&
								fruitSprites[i][j].getType() == fruit.getType())
							fruitClears.put(getKey(i, j), fruitSprites[i][j]);
					}
				}
				if(gameActivity.effectState)
					gameActivity.crossSound.play();
			}else{ //double combo VH
				for(j=0; j<COLUMNS; j++){
					i = fruit.getRow();
					if(fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= FRUIT_NUM)
						fruitClears.put(getKey(i, j), fruitSprites[i][j]);
				}
				
				for(i=0; i<ROWS; i++){
					j = fruit.getColumn();
					if(fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= FRUIT_NUM)
						fruitClears.put(getKey(i, j), fruitSprites[i][j]);
				}
				
				comboH(fruit);
				comboV(fruit);
				if(gameActivity.effectState)
					gameActivity.crossSound.play();
			}
		}
		
		fruitClearBombs(true);
		coinString.setNumber(coinString.getNumber()-comboSprite.getCoinNeed());
		comboSprite.stopAnimated();
		comboSprite = null;
	}
	
	/**
	 * Plays the row beam for a power-up; the setup is queued onto the update thread.
	 */
	private void comboH(final FruitSprite fruit){
		gameActivity.runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				final MultiSprite crossH = gameActivity.getCrossH();
				crossH.setPosition(offsetX+(COLUMNS*BLOCK_SIZE-crossH.getWidthScaled())/2,
						points[fruit.getRow()][0].y+(FRUIT_SIZE-crossH.getHeightScaled())/2);
				crossH.setInUse(true);
				gameScene.getChildByIndex(LAYER_TOP).attachChild(crossH);
				crossH.animate(60, false, new MyAnimationListener() {
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						removeMultiSprite(crossH);
					}
				});
			}
			
		});
	}
	
	/**
	 * Plays the column beam for a power-up; the setup is queued onto the update thread.
	 */
	private void comboV(final FruitSprite fruit){
		gameActivity.runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				final MultiSprite crossV = gameActivity.getCrossV();
				crossV.setPosition(points[0][fruit.getColumn()].x+(FRUIT_SIZE-crossV.getWidthScaled())/2, 
						offsetY+(ROWS*BLOCK_SIZE-crossV.getHeightScaled())/2);
				crossV.setInUse(true);
				gameScene.getChildByIndex(LAYER_TOP).attachChild(crossV);
				crossV.animate(60, false, new MyAnimationListener() {

					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						removeMultiSprite(crossV);
					}
				});
			}
			
		});
	}
	
	/**
	 * Holds input at -1 with the veil while the not-enough banner drops in, holds 0.6 s and drops
	 * out, then returns to STATE_TOUCH.
	 */
	private void showCoinNotEnough(){
		gameState = -1;
		grayBg.clearEntityModifiers();
		grayBg.setAlpha(0);
		grayBg.setVisible(true);
		grayBg.registerEntityModifier(new AlphaModifier(0.8f, 0, 0.6f));
		
		notEnoughSprite.setVisible(true);
		notEnoughSprite.clearEntityModifiers();
		final float centerY = INIT_Y+(464-notEnoughSprite.getHeightScaled())/2.f;
		notEnoughSprite.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						grayBg.setVisible(false);
						notEnoughSprite.setVisible(false);
						gameState = STATE_TOUCH;
					}
				},
				new MoveModifier(0.6f, notEnoughSprite.getX(), notEnoughSprite.getX(), 
						-notEnoughSprite.getHeightScaled(), centerY, EaseStrongIn.getInstance()),
						new DelayModifier(0.6f),
						new MoveModifier(0.6f, notEnoughSprite.getX(), notEnoughSprite.getX(), 
								centerY, GemsMission2.CAMERA_HEIGHT, EaseStrongIn.getInstance())));
	}
	
	/**
	 * Turns a drag that began on the selected fruit into a swap. Once the finger is more than 10
	 * pixels from the touch-down point on either axis, the larger axis gives the direction, and
	 * the neighbour that way is chosen if it exists, holds a fruit, has no bubble and is normal.
	 * Example: moving 30 pixels left and 8 down picks the left neighbour.
	 */
	public void touchMoveXY(float x, float y){
		// contains tests the touch-down point, so a drag that started elsewhere does nothing.
		if(firstFruit != null && firstFruit.contains(downX, downY)){
			
			int dx = (int) Math.abs(x-downX);
			int dy = (int) Math.abs(y-downY);
			if(dx > 10 || dy > 10){
				int row = firstFruit.getRow();
				int column = firstFruit.getColumn();
				if(dx > dy){
					if(x < downX){
						if(column > 0 && grids[row][column-1] > 0 &&
								bubbleSprites[row][column-1] == null){
							secondFruit = fruitSprites[row][column-1];
							if(secondFruit.getType() <= FRUIT_NUM){
								selectedSprite.setVisible(false);
								gameState = STATE_SWAP;
							}
						}
					}else{
						if(column < COLUMNS-1 && grids[row][column+1] > 0 &&
								bubbleSprites[row][column+1] == null){
							secondFruit = fruitSprites[row][column+1];
							if(secondFruit.getType() <= FRUIT_NUM){
								selectedSprite.setVisible(false);
								gameState = STATE_SWAP;
							}
						}
					}
				}else{
					if(y < downY){
						if(row > 0 && grids[row-1][column] > 0 &&
								bubbleSprites[row-1][column] == null){
							secondFruit = fruitSprites[row-1][column];
							if(secondFruit.getType() <= FRUIT_NUM){
								selectedSprite.setVisible(false);
								gameState = STATE_SWAP;
							}
						}
					}else{
						if(row < ROWS-1 && grids[row+1][column] > 0 &&
								bubbleSprites[row+1][column] == null){
							secondFruit = fruitSprites[row+1][column];
							if(secondFruit.getType() <= FRUIT_NUM){
								selectedSprite.setVisible(false);
								gameState = STATE_SWAP;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Closes the pause scene, resumes music if enabled, lets update() run again and reloads the
	 * ad.
	 */
	public void resumeGame(){
		gameScene.clearChildScene();
		if(MainActivity.musicState && MainActivity.backMusic != null)
			MainActivity.backMusic.play();
		gamePaused = false;
		
		gameActivity.loadAd();
	}
	
	/**
	 * Restarts at gameActivity.currLevel: detaches all fruit and bubble sprites of the old board
	 * and marks them not in use, clears the selection, loads the level, closes any child scene and
	 * replays the intro. The cleanup loop uses the old ROWS and COLUMNS, so it must come before
	 * initLevel replaces them; music restarts only if it is not already playing.
	 */
	public void gotoLevel(){
		for(int i=0; i<ROWS; i++){
			for(int j=0; j<COLUMNS; j++){
				backBlocks[i][j].setVisible(false);
				if(fruitSprites[i][j] != null){
					fruitSprites[i][j].detachSelf();
					fruitSprites[i][j].setInUse(false);
					fruitSprites[i][j] = null;
				}
				
				if(bubbleSprites[i][j] != null){
					bubbleSprites[i][j].detachSelf();
					bubbleSprites[i][j].setInUse(false);
					bubbleSprites[i][j] = null;
				}
			}
		}
		
		firstFruit = null;
		initLevel();
		gameScene.clearChildScene();
		gameState = STATE_READY;
		
		if(MainActivity.musicState && MainActivity.backMusic != null)
			if(!MainActivity.backMusic.isPlaying())
				MainActivity.backMusic.play();
		
	}
}
