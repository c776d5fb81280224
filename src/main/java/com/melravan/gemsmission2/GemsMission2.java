/*
 * Runs one play session of the gem-matching game as an Android activity, built on the AndEngine
 * layout game activity lifecycle. The engine calls onCreateEngineOptions, then onCreateResources
 * (textures, sounds, level-file parsers and sprite pools), then onCreateScene, which builds the
 * pause, win and lose overlays and hands the main scene to a Game object that is updated every
 * frame. Game and this activity share state both ways: Game reads level data, sprite pools, sounds
 * and overlay sprites through the public fields and getters, and this activity writes touch
 * coordinates and pause flags straight into Game's fields. Overlay buttons play a short press
 * animation and only then act on the engine's update thread, and ads are driven through a
 * main-thread Handler.
 */
package com.melravan.gemsmission2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melravan.gemsmission2.util.Constant;
import com.melravan.gemsmission2.util.FruitSprite;
import com.melravan.gemsmission2.util.MultiSprite;
import com.melravan.gemsmission2.util.SingleSprite;
import com.ralvator.util.ShakeCamera;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.SAXUtils;
import org.andengine.util.level.IEntityLoader;
import org.andengine.util.level.LevelLoader;
import org.xml.sax.Attributes;

/**
 * Receives raw scene touches itself and turns them into grid cells for Game; overlay buttons get
 * their touches through their own registered touch areas instead.
 */
public class GemsMission2 extends LayoutGameActivity implements IOnSceneTouchListener {
	/**
	 * Static so other classes can read the camera size; both fields are overwritten from
	 * MainActivity in onCreateEngineOptions before the camera is built.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;
	private BuildableBitmapTextureAtlas mBuildableTexture;
	/**
	 * Shake-capable camera shared by the engine and all three MenuScene overlays.
	 */
	public ShakeCamera mCamera;
	
	//AD 
	private AdView adView;
	/**
	 * Interstitial ad that is only created in onCreate and then loaded or shown through the
	 * handler, never called directly from engine threads.
	 */
	private InterstitialAd interstitial;
	private AdRequest interAdRequest;
	/**
	 * Level being played, taken from the launching intent and advanced by the next button; it
	 * wraps to 1 after Constant.LEVELS.
	 */
	public int currLevel;
	
	public Game game;
	/**
	 * Sound and music switches read from preferences in loadSounds; the overlay buttons and music
	 * handling check MainActivity's static flags instead.
	 */
	public boolean effectState;
	public boolean musicState;
	
	public TextureRegion bgRegion;
	public TextureRegion topRegion;
	public TextureRegion downRegion;
	public TextureRegion[] backRegions;
	/**
	 * Tiled strip of gem images, 6 columns by 3 rows, so 18 frames shared by every pooled
	 * FruitSprite through deep copies.
	 */
	public TiledTextureRegion fruitRegion;
	public TextureRegion selectedRegion;
	public TiledTextureRegion[] fontRegions;
	public TextureRegion bottomRegion;
	public TextureRegion targetOkRegion;
	public TextureRegion OkCellRegion;
	public TiledTextureRegion multipleRegion;
	public TiledTextureRegion crossHRegion;
	public TiledTextureRegion crossVRegion;
	public TextureRegion bonusMultipleRegion;
	public TextureRegion tipRegion;
	public TextureRegion goalRegion;
	public TextureRegion goalCompleteRegion;
	public TiledTextureRegion coinRegion;
	public TextureRegion smallStarRegion;
	public TextureRegion progressRegion;
	public TextureRegion progressBgRegion;
	public TextureRegion noMovesRegion;
	public TextureRegion[] comboRegions;
	public TextureRegion notEnoughRegion;
	public TiledTextureRegion effectRegion;
	public TextureRegion bubbleRegion;
	public TextureRegion levelRegion;
	public TextureRegion pauseBgRegion;
	public TiledTextureRegion resumeRegion;
	public TiledTextureRegion pauseRegion;
	public TextureRegion winBgRegion;
	public TiledTextureRegion nextRegion;
	public ITextureRegion[] starRegions;
	public TextureRegion loseBgRegion;
	public TiledTextureRegion menuRegion;
	public TiledTextureRegion resetRegion;
	
	public Sound gemSound;
	public Sound buttonDisSound;
	public Sound itemSound;
	public Sound[] starOKSounds;
	public Sound loseSound;
	public Sound winSound;
	public Sound crossSound;
	public Sound shuffleSound;
	public Sound bubbleSound;
	public Sound swapBackSound;
	public Sound swapSound;
	
	public TextSprite coinString;
	public TextSprite loseCoinString;
	public Sprite winSprite;
	public Sprite loseSprite;
	
	public MultiSprite star1Effect;
	public Sprite star1Sprite;
	public MultiSprite star2Effect;
	public Sprite star2Sprite;
	public MultiSprite star3Effect;
	public Sprite star3Sprite;
	
	public AnimatedSprite nextButton;
	public AnimatedSprite menuButton;
	public AnimatedSprite resetButton;
	
	/**
	 * Reuse pools: each getter hands back the first member not in use, or grows the list by one,
	 * so the lists only ever grow during the activity's life.
	 */
	private ArrayList<FruitSprite> fruits;
	private ArrayList<MultiSprite> crossHs;
	private ArrayList<MultiSprite> crossVs;
	private ArrayList<SingleSprite> bonusMultiples;
	private ArrayList<SingleSprite> bubbles;
	/**
	 * Overlays shown as child scenes of Game's scene; while any of them is attached,
	 * onSceneTouchEvent and the back key ignore board input.
	 */
	public MenuScene pauseScene;
	public MenuScene winScene;
	public MenuScene loseScene;
	
	// ===========================================================
	// Levels
	// ===========================================================
	private LevelLoader levelLoader;
	/**
	 * Values of the most recently parsed level entity; they keep their defaults (0 or null) until
	 * loadLevel has run once.
	 */
	private int levelRow;
	private int levelColumn;
	private int moveNum;
	private int maxFruit; 
	private String targetArray;
	/**
	 * Reused output buffer of size MAX_ROWS by MAX_COLUMNS, overwritten by each getLevel call, so
	 * callers must not keep a reference across levels.
	 */
	private int[][] levelArray;
	/**
	 * Space-separated cell codes for the whole board in row-major order, decoded by getLevel.
	 */
	private String dataArray;
	
	/**
	 * Comma-separated "row column" pairs, 1-based, decoded by getBubbleArray; it is empty when the
	 * current level is 131 or lower.
	 */
	private String bubbleString;
	private int[][] bubbleArray;
	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {
		// No entities are added here, because Game builds the scene contents itself in
		// onCreateScene.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Copies the size chosen by MainActivity so that the camera, overlays and the banner check
		// in onCreate all use the same dimensions.
		CAMERA_WIDTH = MainActivity.CAMERA_WIDTH;
		CAMERA_HEIGHT = MainActivity.CAMERA_HEIGHT;

		this.mCamera = new ShakeCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// The arguments are full screen, locked portrait, and a resolution policy that stretches
		// the camera to fill the whole surface without keeping its aspect ratio.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				this.mCamera);
		// Sound and music must be enabled here, before the engine exists, or SoundFactory cannot
		// create the effects in loadSounds.
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// Buffers and pools are allocated before anything else because the getters below fill and
		// reuse them instead of allocating per level.
		levelArray = new int[Constant.MAX_ROWS][Constant.MAX_COLUMNS];
		bubbleArray = new int[Constant.MAX_ROWS][Constant.MAX_COLUMNS];

		fruits = new ArrayList<FruitSprite>();
		crossHs = new ArrayList<MultiSprite>();
		crossVs = new ArrayList<MultiSprite>();
		bonusMultiples = new ArrayList<SingleSprite>();
		bubbles = new ArrayList<SingleSprite>(); 
		
		// Textures load first; sounds and level parsers do not depend on them, but everything in
		// onCreateScene does.
		loadTextures();
		loadSounds();
		// Only registers the XML handlers; no level file is read until loadLevel is called.
		loadLevels();
		
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	private void loadSounds() {
		// Reads the "data" preference file with both switches defaulting to on when never saved.
		SharedPreferences sharedPre = getSharedPreferences("data",
				Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);
		try {
			// Every asset name below is resolved relative to the audio/ folder.
			SoundFactory.setAssetBasePath("audio/");
			gemSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "match.ogg");
			buttonDisSound = SoundFactory.createSoundFromAsset(
					getSoundManager(), this, "buttoninvalid.ogg");
			itemSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "item.ogg");
			// Three effects named star0.ogg, star1.ogg and star2.ogg, one per star index.
			starOKSounds = new Sound[3];
			for (int i = 0; i < starOKSounds.length; i++) {
				starOKSounds[i] = SoundFactory.createSoundFromAsset(
						getSoundManager(), this, "star" + i + ".ogg");
			}
			crossSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "cross.ogg");
			loseSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "lose.ogg");
			winSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "win.ogg");
			shuffleSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "shuffle.ogg");
			bubbleSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "bubbleblast.ogg");
			swapBackSound = SoundFactory.createSoundFromAsset(
					getSoundManager(), this, "swapback.ogg");
			swapSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "swap.ogg");
		} catch (IllegalStateException e) {
			// A failed load is only printed, so this sound and every sound after it in the block
			// stay null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadTextures() {
		// One 2048 by 2048 atlas holds every image; bilinear filtering smooths sprites when they
		// are scaled.
		this.mBuildableTexture = new BuildableBitmapTextureAtlas(
				this.mEngine.getTextureManager(), 2048, 2048,
				TextureOptions.BILINEAR);
		// Asset names below are relative to gfx/; each call only reserves a region, and pixels are
		// placed when build runs.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "bg.onejoy");
		topRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "top.onejoy");
		downRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "down.onejoy");
		bottomRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "bottom.onejoy");
		backRegions = new TextureRegion[2];
		for (int i = 0; i < backRegions.length; i++) {
			backRegions[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.mBuildableTexture, this, "back" + i
							+ ".onejoy");
		}
		// createTiledFromAsset takes columns then rows, so for example crossh is 1 by 7 (seven
		// frames stacked vertically) and crossv is 7 by 1.
		fruitRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"jewels.onejoy", 6, 3);
		selectedRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBuildableTexture, this,
						"selected.onejoy");
		// Four fonts, each a strip of 10 tiles in one row.
		fontRegions = new TiledTextureRegion[4];
		for (int i = 0; i < fontRegions.length; i++) {
			fontRegions[i] = BitmapTextureAtlasTextureRegionFactory
					.createTiledFromAsset(this.mBuildableTexture, this, "font"
							+ i + ".onejoy", 10, 1);
		}
		targetOkRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "targetok.onejoy");
		OkCellRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "okcell.onejoy");
		multipleRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"multiple.onejoy", 10, 2);
		crossHRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"crossh.onejoy", 1, 7);
		crossVRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"crossv.onejoy", 7, 1);
		bonusMultipleRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBuildableTexture, this,
						"bonusmultiple.onejoy");
		tipRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "tip.onejoy");
		goalRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "goal.onejoy");
		goalCompleteRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBuildableTexture, this,
						"goalcomplete.onejoy");
		coinRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"coin.onejoy", 8, 6);
		smallStarRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBuildableTexture, this,
						"smallstar.onejoy");
		progressRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBuildableTexture, this,
						"progress.onejoy");
		progressBgRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBuildableTexture, this,
						"progressbg.onejoy");
		noMovesRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "nomove.onejoy");
		comboRegions = new TextureRegion[4];
		for (int i = 0; i < comboRegions.length; i++) {
			comboRegions[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.mBuildableTexture, this, "combo" + i
							+ ".onejoy");
		}
		notEnoughRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBuildableTexture, this,
						"notenough.onejoy");
		effectRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"effect.onejoy", 5, 4);
		bubbleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "bubble.onejoy");
		levelRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "level.onejoy");
		pauseBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "pausebg.onejoy");
		resumeRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"resume.onejoy", 1, 2);
		menuRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"menu.onejoy", 2, 1);
		resetRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"reset.onejoy", 2, 1);
		pauseRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBuildableTexture, this,
						"pause.onejoy", 2, 1);
		winBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "winbg.onejoy");
		nextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				this.mBuildableTexture, this, "next.onejoy", 2, 1);
		// Typed as ITextureRegion because the win screen deep-copies each star region for its own
		// sprite.
		starRegions = new ITextureRegion[3];
		for (int i = 0; i < starRegions.length; i++) {
			starRegions[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(this.mBuildableTexture, this, "star" + i
							+ ".onejoy");
		}
		loseBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mBuildableTexture, this, "losebg.onejoy");
		try {
			// The Black Pawn packer places all queued regions; its three arguments are the border
			// spacing, the spacing between sources and the padding around each source.
			this.mBuildableTexture
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(
							0, 1, 1));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			// If packing fails the error is only printed and load still runs, so regions that were
			// not placed will not show correct pixels.
			e.printStackTrace();
		}
		// Sends the packed atlas to the GPU; it has to come after build so that every region has
		// its final coordinates.
		this.mBuildableTexture.load();
	}

	private void loadLevels() {
		// Defaults to level 1 when the intent carries no "level" extra.
		currLevel = getIntent().getIntExtra("level", 1);
		levelLoader = new LevelLoader();
		levelLoader.setAssetBasePath("level/");
        // The root "level" element has to be registered so the loader accepts it; it creates
        // nothing.
        levelLoader.registerEntityLoader("level", new IEntityLoader() {
            @Override
            public IEntity onLoadEntity(final String pEntityName, final Attributes pAttributes) {
                // We do not expect anything to be returned here. this will be null
                return null;
            }
        });
        // Each entity element copies its attributes into the shared level fields, so if a file
        // held several entities the last one would win.
        levelLoader.registerEntityLoader(Constant.TAG_ENTITY, new IEntityLoader() {
            @Override
            public IEntity onLoadEntity(final String pEntityName, final Attributes pAttributes) {
                // Missing attributes fall back to an empty string or 0 rather than failing the
                // parse.
                dataArray = SAXUtils.getAttribute(pAttributes, Constant.TAG_DATA, "");
                targetArray = SAXUtils.getAttribute(pAttributes, Constant.TAG_TARGET, "");
                levelRow = SAXUtils.getIntAttribute(pAttributes, Constant.TAG_ROW, 0);
                levelColumn = SAXUtils.getIntAttribute(pAttributes, Constant.TAG_COLUMN, 0);
                maxFruit = SAXUtils.getIntAttribute(pAttributes, Constant.TAG_TOP, 0);
                moveNum = SAXUtils.getIntAttribute(pAttributes, Constant.TAG_MOVE, 0);
                // Bubbles are read only when currLevel is above 131; the check uses currLevel, not
                // the number passed to loadLevel.
                if( currLevel > 131 ){
                	bubbleString = SAXUtils.getAttribute(pAttributes, Constant.TAG_BUBBLE, "");
                }else{
                	bubbleString = "";
                }
                
                // We do not expect anything to be returned here. this will be null
                return null;
            }
        });
	}

	public void loadLevel( int level ){
		try {
			// The file name is built as "levels" plus the number plus ".odx", so level 12 reads
			// levels12.odx from the level/ folder; a read error is only printed and the previous
			// level's values remain.
			levelLoader.loadLevelFromAsset(getAssets(), "levels" + level + ".odx");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getLevelRow(){
		return levelRow;
	}
	public int getLevelColumn(){
		return levelColumn;
	}
	public int getFruitMax(){
		return maxFruit;
	}
	public int getMoveNum(){
		return moveNum;
	}
	public String getTargetArray(){
		return targetArray;
	}
	public int [][] getBubbleArray(){
		// Clears the whole MAX_ROWS by MAX_COLUMNS buffer first so bubbles from the previous level
		// do not carry over.
		for( int i=0;i<bubbleArray.length; i++ ){
			for( int j=0;j<bubbleArray[i].length; j++ ){
				bubbleArray[i][j] = 0;
			}
		}
		// An empty string (every level up to 131) leaves the board with no bubbles.
		if( !bubbleString.equals("") ){
			String [] arrayRCS = bubbleString.split(",");
			for( int i=0; i<arrayRCS.length; i++ ){
				String [] rcS = arrayRCS[i].split(" ");
				// Pairs are 1-based, so "2 3,4 1" marks [1][2] and [3][0] with 1.
				int r = Integer.parseInt(rcS[0]) - 1;
				int c = Integer.parseInt(rcS[1]) - 1;
				bubbleArray[r][c] = 1;
			}
		}
		
		return bubbleArray;
	}
	public int [][] getLevel( int level ){
		// Expects at least game.ROWS times game.COLUMNS numbers separated by single spaces; Game's
		// size must already be set for this level before the call.
		String [] arrayRCS = dataArray.split(" ");
		for( int i=0; i<game.ROWS; i++ ){
			for( int j=0; j<game.COLUMNS; j++ ){
				// Row-major indexing: with 8 columns, cell [2][5] reads token 8*2+5 = 21.
				levelArray[i][j] = Integer.parseInt(arrayRCS[game.COLUMNS*i+j]);
				// Code 0 becomes -1, and any other code n becomes n-1; for example "0 3 1" gives
				// -1, 2, 0.
				levelArray[i][j] = levelArray[i][j] == 0 ? -1 : levelArray[i][j]-1;
			}
		}
		
		return levelArray;
	}
	
	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		Scene scene = new Scene();
		// The win overlay must be built before the lose overlay, because initLoseScene reads
		// winSprite's width to place its panel.
		initWinScene();
		initLoseScene();
		
		initPauseScene();
		
		// The overlays and all resources have to exist before Game is created and initialised,
		// since it reads them from this activity.
		game = new Game(scene,this);
		game.init();
		
		// Advances the game once per engine frame with the elapsed seconds.
		scene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				game.update(pSecondsElapsed);
			}
		});
		
		scene.setOnSceneTouchListener(this);
		// Binds a touch to the area that got ACTION_DOWN, so its later move and up events go to
		// the same button even if the finger drifts off it.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}
	
	private void initWinScene() {
		winScene = new MenuScene(this.mCamera);
		winScene.setBackgroundEnabled(false);
		// Full-screen black rectangle at 60% alpha dims the board behind the panel; alpha blending
		// is needed for the transparency to show.
		final Rectangle rect = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				getVertexBufferObjectManager());
		rect.setPosition(0, 0);
		winScene.attachChild(rect);
		rect.setColor(0, 0, 0);
		rect.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		rect.setAlpha(0.6f);
		
		winSprite = new Sprite(0, 0, this.winBgRegion, getVertexBufferObjectManager());
		// Centres the panel horizontally and centres it vertically within a 464-pixel band
		// starting at Constant.INIT_Y, moved down 27 pixels when the camera height is 854.
		winSprite.setPosition( (CAMERA_WIDTH-winSprite.getWidthScaled())/2 , (CAMERA_HEIGHT==854?27:0)+Constant.INIT_Y+(464-winSprite.getHeightScaled())/2 );
		winScene.attachChild(winSprite);
		
		// Coin count display drawn on the win panel at (110, 206) in panel coordinates.
		this.coinString = new TextSprite(6, 90.f, 18.f, true,
				this.fontRegions[1], winScene, this);
		coinString.attach(this.winSprite);
		coinString.setPosition(110, 206);
		
		star1Effect = new MultiSprite(0, 0, this.effectRegion.deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star1Effect);
		star1Effect.setPosition(-12,70);
		star1Effect.setScale(2);
		
		star1Sprite = new Sprite(0,0,this.starRegions[0].deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star1Sprite);
		star1Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Each star sits 70 right and 60 down from its effect sprite, so moving an effect moves
		// its star with it.
		star1Sprite.setPosition(star1Effect.getX()+70, star1Effect.getY()+60);
		
		star2Effect = new MultiSprite(0, 0,this.effectRegion.deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star2Effect);
		star2Effect.setPosition(47,56);
		star2Effect.setScale(2);
		
		star2Sprite = new Sprite(0,0,this.starRegions[1].deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star2Sprite);
		star2Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star2Sprite.setPosition(star2Effect.getX()+70, star2Effect.getY()+60);
		
		star3Effect = new MultiSprite(0, 0,this.effectRegion.deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star3Effect);
		star3Effect.setPosition(113,67);
		star3Effect.setScale(2);
		
		star3Sprite = new Sprite(0,0,this.starRegions[2].deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star3Sprite);
		star3Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star3Sprite.setPosition(star3Effect.getX()+70, star3Effect.getY()+60);
		
		// The buttons are children of the panel, so their positions are panel-relative; reset,
		// menu and next sit at x 20, 116 and 214 on the same row.
		resetButton = initResetButton();
		resetButton.setPosition(20,256);
		winSprite.attachChild(resetButton);
		winScene.registerTouchArea(resetButton);
		
		menuButton = initBackMenuButton(menuRegion);
		menuButton.setPosition( 20 + 96 , resetButton.getY() );
		winSprite.attachChild(menuButton);
		winScene.registerTouchArea(menuButton);
		
		nextButton = initNextButton(); 
		nextButton.setPosition( 194 + 20 , resetButton.getY() );
		winSprite.attachChild(nextButton);
		winScene.registerTouchArea(nextButton);
	}
	
	private void initLoseScene() {
		loseScene = new MenuScene(this.mCamera);
		loseScene.setBackgroundEnabled(false);
		final Rectangle rect_ = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				getVertexBufferObjectManager());
		rect_.setPosition(0, 0);
		loseScene.attachChild(rect_);
		rect_.setColor(0, 0, 0);
		rect_.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		rect_.setAlpha(0.6f);
		
		loseSprite = new Sprite(0, 0, this.loseBgRegion, getVertexBufferObjectManager());
		// Uses the same vertical formula as the win panel, so both panels open in the same place.
		loseSprite.setPosition( (CAMERA_WIDTH-winSprite.getWidthScaled())/2 , (CAMERA_HEIGHT==854?27:0)+Constant.INIT_Y+(464-loseSprite.getHeightScaled())/2 );
		loseScene.attachChild(loseSprite);
		
		AnimatedSprite loseResetButton = initResetButton();
		// The lose panel has only two buttons, at x 46 and 190.
		loseResetButton.setPosition(46,256);
		loseSprite.attachChild(loseResetButton);
		loseScene.registerTouchArea(loseResetButton);
		
		AnimatedSprite loseMenuButton = initBackMenuButton(menuRegion);
		loseMenuButton.setPosition( 46 + 144 , loseResetButton.getY() );
		loseSprite.attachChild(loseMenuButton);
		loseScene.registerTouchArea(loseMenuButton);
		
		loseCoinString = new TextSprite(6, 90.f, 18.f, true,
				this.fontRegions[1], loseScene, this);
		loseCoinString.attach(this.loseSprite);
		loseCoinString.setPosition(110, 206);
	}
	
	private void initPauseScene() {
		pauseScene = new MenuScene(this.mCamera);
		pauseScene.setBackgroundEnabled(false);
		
		final Rectangle rect = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				getVertexBufferObjectManager());
		rect.setPosition(0, 0);
		pauseScene.attachChild(rect);
		rect.setColor(0, 0, 0);
		rect.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		rect.setAlpha(0.6f);
		
		Sprite sprite = new Sprite(0, 0, this.pauseBgRegion, getVertexBufferObjectManager());
		// Same placement rule as the win and lose panels.
		sprite.setPosition( (CAMERA_WIDTH - sprite.getWidthScaled()) /2 , (CAMERA_HEIGHT==854?27:0)+Constant.INIT_Y + (464 - sprite.getHeightScaled())/2);
		
		pauseScene.attachChild(sprite);
		
		AnimatedSprite resume = initResumeButton();
		AnimatedSprite menu = initBackMenuButton(menuRegion);
		AnimatedSprite reset = initResetButton();
		sprite.attachChild(resume);
		sprite.attachChild(menu);
		sprite.attachChild(reset);
		// Centred horizontally, and set so its vertical centre lies on the panel's bottom edge,
		// leaving half the button hanging below the panel.
		resume.setPosition( (sprite.getWidthScaled() - resume.getWidthScaled())/2 , sprite.getHeightScaled() - resume.getHeightScaled()/2 );
		menu.setPosition( 40 , 140);
		reset.setPosition( 180 , 140 );
		
		pauseScene.registerTouchArea(resume);
		pauseScene.registerTouchArea(menu);
		pauseScene.registerTouchArea(reset);
	}
	
	/**
	 * Builds the pause screen's resume button; it reacts only to ACTION_DOWN and always consumes
	 * the touch.
	 */
	private AnimatedSprite initResumeButton(){
		//	 go to game scene
		final AnimatedSprite sprite = new AnimatedSprite(0, 0,
				this.resumeRegion.deepCopy(),
				getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					// Frames 0, 1, 0 for 50, 100 and 50 ms with loop count 0 play the press once,
					// about 200 ms, before the listener fires.
					this.animate(new long[] { 50, 100, 50 },
							new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex,
										int pNewFrameIndex) {
								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									// The game only resumes after the press animation has
									// finished, never on the touch itself.
									resumeGame();
									
								}
							});
				}
				return true;
			}
		};
		return sprite;
	}
	
	private void resumeGame(){
		// Posts to the engine's update thread so Game changes its scene while no frame is running.
		this.runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				game.resumeGame();
			}
		});
	}
	
	// backMenu button
	private AnimatedSprite initBackMenuButton(TiledTextureRegion backRegion){
		final AnimatedSprite sprite = new AnimatedSprite(0, 0,
				backRegion.deepCopy(), getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The visibility check keeps hidden copies of the button from reacting.
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN && this.isVisible()) {
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					this.animate(new long[] { 50, 100, 50 },
							new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex,
										int pNewFrameIndex) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									// Restarts MainActivity's shared background music before
									// leaving so it keeps playing on the menu.
									if(MainActivity.musicState){
										if(MainActivity.backMusic != null && !MainActivity.backMusic.isPlaying()  ){
											MainActivity.backMusic.play();
										}
									}
									// Closes this activity; nothing is saved here.
									finish();
								}
							});
				}
				return true;
			}
		};
		return sprite;
	}
	
	// reset button
	private AnimatedSprite initResetButton(){
		// Replays the current level: once the press animation ends, gotoLevel runs on the update
		// thread with currLevel unchanged.
		final AnimatedSprite resetGameButton = new AnimatedSprite(0,0,this.resetRegion.deepCopy(), this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN&&this.isVisible()) {
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					this.animate(new long[] { 50, 100, 50 },
							new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex,
										int pNewFrameIndex) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									// The level switch is posted to the update thread so it never
									// overlaps the frame being drawn.
									runOnUpdateThread(new Runnable(){
										@Override
										public void run() {
											game.gotoLevel();
										}
									});
								}
							});
				}
				return true;
			}
		};
		return resetGameButton;
	}
	
	private AnimatedSprite initNextButton(){
		final AnimatedSprite nextGameButton = new AnimatedSprite(0,0,this.nextRegion.deepCopy(), this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN&&this.isVisible()) {
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					this.animate(new long[] { 50, 100, 50 },
							new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex,
										int pNewFrameIndex) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									runOnUpdateThread(new Runnable(){
										@Override
										public void run() {
											// Advances and wraps: with Constant.LEVELS levels, the
											// last level is followed by level 1.
											currLevel++;
											if( currLevel > Constant.LEVELS ){
												currLevel = 1;
											}
											game.gotoLevel();
										}
									});
								}
							});
				}
				return true;
			}
		};
		return nextGameButton;
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Board touches count only while Game is in its touch state and no overlay is attached;
		// every touch is consumed whatever the state.
		if( game.gameState == Constant.STATE_TOUCH && !game.gameScene.hasChildScene() ){
			if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN ) {
				int downX = (int)pSceneTouchEvent.getX();
				int downY = (int)pSceneTouchEvent.getY();
				// The press point is stored even when it falls outside the grid, so Game can
				// measure drag distance from it in touchMoveXY.
				game.downX = downX;
				game.downY = downY;
				// Integer division truncates toward zero, so without this guard a press just left
				// of or above the board (for example -10/60) would map to row or column 0.
				if( downX >= game.offsetX && downY >= game.offsetY ){
					// If offsetY were 100 and BLOCK_SIZE 60, a press at y = 250 gives (250-100)/60
					// = row 2.
					int r = (downY - game.offsetY) / Constant.BLOCK_SIZE;
					int c = (downX - game.offsetX) / Constant.BLOCK_SIZE;
					if( r >= 0 && r < game.ROWS && c >= 0 && c < game.COLUMNS ){
						game.touchDownRowColumn(r,c);
					}
				}
				
			} else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_MOVE) {
				// Moves pass the raw float position; Game decides whether it counts as a swipe.
				float x = pSceneTouchEvent.getX();
				float y = pSceneTouchEvent.getY();
				game.touchMoveXY(x,y);
			}else if( pSceneTouchEvent.getAction() == MotionEvent.ACTION_CANCEL||pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP ){
				
			}
		}

		return true;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.game;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.andengine_surface;
	}

	public void hideLoadingImage() {
		// Views can only be changed on the UI thread, so the loading image is hidden from there;
		// the Thread object is used only as the Runnable.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				ImageView image = (ImageView) findViewById(R.id.loadingImage);
				image.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onResumeGame () {
		super.onResumeGame();
		// Music belongs to MainActivity; it is restarted here only if it is switched on and is not
		// already playing.
		if(MainActivity.musicState){
			if(MainActivity.backMusic != null&& !MainActivity.backMusic.isPlaying()  ){
				MainActivity.backMusic.play();
			}
		}
		
	}

	@Override
	public void onPauseGame () {
		super.onPauseGame();
		// Pauses the shared music when the engine pauses, so it does not keep playing while the
		// activity is in the background.
		if(MainActivity.musicState){
			if(MainActivity.backMusic != null&& MainActivity.backMusic.isPlaying()  ){
				MainActivity.backMusic.pause();
			}
		}
	}

	/**
	 * Returns a gem sprite of the given type, either a reused pool member reset to full alpha,
	 * scale 1, normal state, no multiple and category -1, or a new one set up the same way.
	 */
	public FruitSprite getFruitSprite(int type) {
		for (int i = 0; i < fruits.size(); i++) {
			FruitSprite sprite = fruits.get(i);
			if (!sprite.isInUse()) {
				sprite.clearEntityModifiers();
				sprite.setAlpha(1f);
				sprite.setScale(1.0f);
				sprite.setFruitState(FruitSprite.FRUIT_NORMAL);
				sprite.setType(type);
				sprite.setMultiple(0);
				sprite.setFruitCate(-1);
				return sprite;
			}
		}
		// Each new sprite gets its own copy of the gem strip so it can show a different frame,
		// while the multiple strip is shared.
		FruitSprite sprite = new FruitSprite(0, 0, Constant.FRUIT_SIZE, Constant.FRUIT_SIZE,
				fruitRegion.deepCopy(),multipleRegion,
				getVertexBufferObjectManager());
		sprite.setType(type);
		// A new sprite joins the pool marked not in use, and this method never marks it in use.
		sprite.setInUse(false);
		fruits.add(sprite);
		// Blending is set only at creation; reused sprites keep it.
		sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		sprite.setFruitState(FruitSprite.FRUIT_NORMAL);
		sprite.setMultiple(0);
		sprite.setFruitCate(-1);
		return sprite;
	}
	
	public MultiSprite getCrossV(){
		for (int i = 0; i < crossVs.size(); i++) {
			MultiSprite sprite = crossVs.get(i);
			if (!sprite.isInUse()) {
				// Reused cross sprites get scale 1 back, because an earlier effect may have left
				// them scaled.
				sprite.setScale(1.0f);
				return sprite;
			}
		}
		MultiSprite multi = new MultiSprite(0,0,this.crossVRegion.deepCopy(), this.getVertexBufferObjectManager());
		multi.setInUse(false);
		crossVs.add(multi);
		return multi;
	}
	
	public MultiSprite getCrossH(){
		for (int i = 0; i < crossHs.size(); i++) {
			MultiSprite sprite = crossHs.get(i);
			if (!sprite.isInUse()) {
				sprite.setScale(1.0f);
				return sprite;
			}
		}
		MultiSprite multi = new MultiSprite(0,0,this.crossHRegion.deepCopy(), this.getVertexBufferObjectManager());
		multi.setInUse(false);
		crossHs.add(multi);
		return multi;
	}
	
	public  SingleSprite getBonusMultiple(){
		for (int i = 0; i < bonusMultiples.size(); i++) {
			SingleSprite sprite = bonusMultiples.get(i);
			if (!sprite.isInUse()) {
				return sprite;
			}
		}
		// New bonus sprites are created at 0.6 scale, and reused ones are returned without any
		// reset, so they keep whatever scale they last had.
		SingleSprite sprite = new SingleSprite(0,0,this.bonusMultipleRegion.deepCopy(),this.getVertexBufferObjectManager());
		sprite.setInUse(false);
		bonusMultiples.add(sprite);
		sprite.setScale(0.6f);
		return sprite;
	}
	
	public SingleSprite getBubbleSprite(){
		for (int i = 0; i < bubbles.size(); i++) {
			SingleSprite sprite = bubbles.get(i);
			if (!sprite.isInUse()) {
				sprite.setScale(1.0f);
				return sprite;
			}
		}
		SingleSprite sprite = new SingleSprite(0,0,this.bubbleRegion.deepCopy(),this.getVertexBufferObjectManager());
		sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		sprite.setInUse(false);
		bubbles.add(sprite);
		return sprite;
	}
	
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// The back key is always consumed, and when an overlay is already showing it does nothing
		// at all.
		boolean result = true;
		if (pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if(!game.gameScene.hasChildScene()){
				// Pausing is only a flag on Game; it is Game that reads it to stop play.
				game.gamePaused = true;
				if(MainActivity.musicState){
					if(MainActivity.backMusic!=null){
						MainActivity.backMusic.pause();
					}
				}
				// Attaching the pause overlay as a child scene is what blocks board touches in
				// onSceneTouchEvent.
				game.gameScene.setChildScene(pauseScene);
				// Asks for the interstitial; it only appears if one has already finished loading.
				showIMAd();
			}
		}else{
			// Every other key goes to the activity's default handling.
			result = super.onKeyDown(pKeyCode, pEvent);
		}
		return result;
	}
	
	@Override
	public void onPause() {
		// The banner is paused before the activity pauses and resumed after it resumes, and it is
		// null whenever the banner was skipped in onCreate.
		if (adView != null) {adView.pause();}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {adView.resume();}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {adView.destroy();}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate (Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// super.onCreate has already run onCreateEngineOptions, so this check sees MainActivity's
		// height: a 720-high camera gets no banner, and any other height gets one at the bottom
		// centre.
		if(GemsMission2.CAMERA_HEIGHT!=720){
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, // 定义所要填充布局的宽
					FrameLayout.LayoutParams.WRAP_CONTENT); // 定义所要填充布局的高
			params.bottomMargin = 0;
			params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
			this.addContentView(adView, params);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		
		// Only created and configured here; loading waits for a loadAd call.
		interstitial = new InterstitialAd(this);
		
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interAdRequest = new AdRequest.Builder().build();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 shows the interstitial if it is ready, and any other value starts loading
			// one.
			if (msg.what == 0) {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			} else {
				interstitial.loadAd(interAdRequest);
			}
		};
	};
	
	
	public void showIMAd() {
		// Can be called from any thread, because the work is passed to the main-thread handler.
		handler.sendEmptyMessage(0);
	}

	public void loadAd() {
		// Sends message 1 to start loading an interstitial so that a later showIMAd has one ready.
		handler.sendEmptyMessage(1);
	}

}
