/*
 * Runs the game's start screen: an AndEngine scene with a title, an animated play button and
 * music, sound and help toggles, laid over a standard Android level-select grid in the same
 * layout. AndEngine's lifecycle drives setup in order: engine options and camera size, then sounds
 * and textures, then the scene, then populate, which starts the music. The static musicState and
 * effectState flags are read from and written back to the "data" preferences, and every click
 * sound and music call checks them. currentScene records which of the two views is showing, and
 * switchScene flips between them on the UI thread.
 */
package com.melravan.gemsmission2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravan.gemsmission2.util.Constant;
import com.ralvator.util.ButtonSprite;
import com.ralvator.util.TransparentBitmapTextureAtlas;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.math.MathUtils;

public class MainActivity extends LayoutGameActivity {

    /**
     * Camera size in world units; calScreenSize may raise the height before the camera is built,
     * and every sprite position below is computed from these values.
     */
    public static int CAMERA_WIDTH = 480;
    public static int CAMERA_HEIGHT = 720;

    public static final int MAIN_SCENE = 1;
    public static final int OPTION_SCENE = 2;
    /**
     * 0 until onSetContentView sets MAIN_SCENE, -1 while switchScene is waiting to run on the UI
     * thread, otherwise whichever view is visible; onKeyDown and onResumeGame branch on it.
     */
    private int currentScene = 0;


    public static Music backMusic;
    public static Sound buttonSound;

    /**
     * Shared on/off flags for click sounds and background music, loaded in loadSounds and changed
     * by the two toggle sprites.
     */
    public static boolean effectState;
    public static boolean musicState;

    private BuildableBitmapTextureAtlas mBuildableTexture;

    public TextureRegion bgRegion;
    public TextureRegion titleRegion;
    public TiledTextureRegion classicRegion;
    public TiledTextureRegion moreRegion;
    public TiledTextureRegion helpRegion;

    public TextureRegion musicRegion;
    public TextureRegion effectRegion;

    public TransparentBitmapTextureAtlas musicTexture;
    public TransparentBitmapTextureAtlas effectTexture;

	private Scene mainScene;

	/**
	 * Indices of the child entities that onCreateScene attaches in this order, so the background
	 * layer is drawn below the buttons; LAYER_COUNT (2) is how many are created.
	 */
	private static final int LAYER_BACK = 0;
	private static final int LAYER_BUTTON = LAYER_BACK + 1;
	private static final int LAYER_COUNT = LAYER_BUTTON + 1;
	
	private Camera mCamera;

	private ButtonSprite classicButton;

	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// The engine is told population is finished before the music starts, so playback begins
		// only once resources and the scene exist.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		
		if(musicState)
			backMusic.play();
	}

    /**
     * Chooses a taller camera for elongated screens, in either orientation. For example, 1080x1920
     * gives 1.78, so 480x854; 720x1200 gives 1.67, so 480x800; 768x1024 gives 1.33, so neither
     * branch runs and the current values stay (480x720 at start).
     */
    private void calScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if(width/(float)height >= 1.7f || height/(float)width >= 1.7f){
            CAMERA_WIDTH = 480;
            CAMERA_HEIGHT = 854;
        }else if(width/(float)height >= 1.6f || height/(float)width >= 1.6f){
            CAMERA_WIDTH = 480;
            CAMERA_HEIGHT = 800;
        }
    }

	@Override
	public EngineOptions onCreateEngineOptions() {
        // Must run before the Camera is built, because the camera reads the static size fields.
        calScreenSize();
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// FillResolutionPolicy stretches the fixed camera to fill the whole surface, so the
		// aspect-based camera size keeps the distortion small.
		EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				mCamera);

		engineOptions.getAudioOptions().setNeedsSound(true)
				.setNeedsMusic(true);

        return engineOptions;
	}

	@Override
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// Sounds load first because loadSounds also reads the saved music and effect flags, which
		// loadTextures uses to choose the on or off icon images.
		loadSounds();
		loadTextures();

		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Reads the saved toggles, defaulting both to on, and then creates the looping background
	 * music and the click sound. If asset loading throws, the exception is only printed and the
	 * field stays unset, which is why onResumeGame and onPauseGame check backMusic for null.
	 */
	private void loadSounds() {
	    SharedPreferences sharedPre= getSharedPreferences("data", MODE_APPEND);
	    effectState = sharedPre.getBoolean("effect", true);
	    musicState = sharedPre.getBoolean("music", true);

		try {
			MusicFactory.setAssetBasePath("audio/");
            // Picks one of three background tracks at random, index 0 through 2, each time
            // resources are created.
            backMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "back" + MathUtils.random(0, 2) + ".ogg");
			backMusic.setLooping(true);

			SoundFactory.setAssetBasePath("audio/");
            buttonSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this, "button.ogg");

		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packs the background, title and three tiled button images into one 1024x1024 buildable
	 * atlas. The toggle icons each get their own 128x128 atlas, so they can be cleared and
	 * refilled at runtime without rebuilding the shared one.
	 */
	private void loadTextures() {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

  		mBuildableTexture = new BuildableBitmapTextureAtlas(
  				mEngine.getTextureManager(), 1024, 1024,TextureOptions.BILINEAR);

  		bgRegion = BitmapTextureAtlasTextureRegionFactory
  				.createFromAsset(mBuildableTexture, this, "mainbg.onejoy");

  		titleRegion = BitmapTextureAtlasTextureRegionFactory
  				.createFromAsset(mBuildableTexture, this, "title.onejoy");

  		// Two-frame strips: classic and more are 1 column by 2 rows, help is 2 columns by 1 row;
  		// frame 1 is the pressed look shown by animate in the button handlers.
  		classicRegion = BitmapTextureAtlasTextureRegionFactory
  				.createTiledFromAsset(mBuildableTexture, this, "classic.onejoy",1 ,2);

  		moreRegion = BitmapTextureAtlasTextureRegionFactory
  				.createTiledFromAsset(mBuildableTexture, this, "more.onejoy",1 ,2);

  		helpRegion = BitmapTextureAtlasTextureRegionFactory
  				.createTiledFromAsset(mBuildableTexture, this, "help.onejoy",2 ,1);


        // The builder arguments give no border and one pixel of spacing and padding around each
        // source, so bilinear filtering does not sample a neighbouring image. The regions only get
        // usable coordinates after build and load.
        try {
  			mBuildableTexture
  					.build(new BlackPawnTextureAtlasBuilder<>(
  							0, 1, 1));
  		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
  			e.printStackTrace();
  		}
  		mBuildableTexture.load();

  		musicTexture = new TransparentBitmapTextureAtlas(this.getTextureManager(), 128, 128,
                TextureOptions.BILINEAR);
  		// The region is placed at the atlas origin; the toggle handlers later place the other icon
  		// image at the same 0,0 spot so this region shows the new picture.
  		musicRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(musicTexture, this,
                musicState?"musicon.onejoy":"musicoff.onejoy",0, 0);
  		musicTexture.load();

         effectTexture = new TransparentBitmapTextureAtlas(this.getTextureManager(), 128, 128,
                 TextureOptions.BILINEAR);
         effectRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(effectTexture, this,
                 effectState?"effecton.onejoy":"effectoff.onejoy",0, 0);
         effectTexture.load();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		mainScene = new Scene();

		// One empty Entity per layer, addressed later by getChildByIndex with the LAYER_
		// constants.
		for (int i = 0; i < LAYER_COUNT; i++) {
			mainScene.attachChild(new Entity());
		}
		// The full-screen background sprite covers the whole camera, so the scene's clear colour
		// is not needed.
		mainScene.setBackgroundEnabled(false);

		mainScene.getChildByIndex(LAYER_BACK).attachChild(
				new Sprite(0, 0,CAMERA_WIDTH, CAMERA_HEIGHT, bgRegion,
						getVertexBufferObjectManager()));

        initButton();
        initMusicButton();
		// Once a touch area receives ACTION_DOWN, the rest of that gesture keeps going to it even
		// if the finger leaves its bounds.
		mainScene.setTouchAreaBindingOnActionDownEnabled(true);

        pOnCreateSceneCallback.onCreateSceneFinished(mainScene);
	}

    /**
     * Returns true when the package manager knows the given package; NameNotFoundException is
     * caught and printed, leaving the result false.
     */
    private boolean isAvailable(String pkgName) {
        boolean result = false;

        PackageManager pManager = this.getPackageManager();
        try {
            PackageInfo pInfo = pManager
                    .getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            if (pInfo != null)
                result = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears existing modifiers first, so repeated calls from onResumeGame do not stack loops.
     * Each cycle stretches x from 1 to 1.1 while squashing y from 1 to 0.85 over 1.5 s and then
     * reverses, a 3 s pulse repeated without end because the loop count is -1.
     */
    private void buttonAnimate(ButtonSprite button){
        button.clearEntityModifiers();
        button.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new ScaleModifier(1.5f, 1, 1.1f, 1, 0.85f),
                new ScaleModifier(1.5f, 1.1f, 1, 0.85f, 1))
                ,-1));
    }

    /**
     * The current view is captured and currentScene set to -1 at once, so back presses that arrive
     * before the UI-thread runnable runs fall through to the default key handling. From the main
     * view it reloads level progress into the grid and shows the option view; from any other value
     * it shows the engine view again.
     */
    private void switchScene(){
        final int curr = currentScene;
        currentScene = -1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(curr == MAIN_SCENE){
                    getLevelInfos();
                    arrayAdapter.notifyDataSetChanged();
                    engineView.setVisibility(View.GONE);
                    optionView.setVisibility(View.VISIBLE);
                    currentScene = OPTION_SCENE;
                }else{
                    engineView.setVisibility(View.VISIBLE);
                    optionView.setVisibility(View.GONE);
                    currentScene = MAIN_SCENE;
                }
            }
        });
    }

	private void initButton() {
        Sprite title = new Sprite(0, 0,
                titleRegion,  getVertexBufferObjectManager());
        mainScene.getChildByIndex(LAYER_BACK).attachChild(title);
        // Centred horizontally, 50 units from the top; the play button is then placed 80 units
        // below the title's bottom edge.
        title.setPosition((CAMERA_WIDTH - title.getWidthScaled()) / 2, 50);



         classicButton = new ButtonSprite(0, 0, classicRegion,  getVertexBufferObjectManager()) {
             @Override
             public void buttonAction() {
                 if(effectState)
                     buttonSound.play();

                 // Plays frames 0, 1, 0 for 50, 200 and 50 ms, once because the loop count is 0,
                 // so the press shows for 300 ms before onAnimationFinished acts.
                 animate(new long[]{50, 200, 50}, new int[]{0, 1, 0}, 0, new IAnimationListener() {
                     @Override
                     public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                     }

                     @Override
                     public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

                     }

                     @Override
                     public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

                     }

                     @Override
                     public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                         // If the package is found the view switches to level select; otherwise
                         // the store search opens instead.
                         if(isAvailable("com.melravan.gemsmission2"))
                             switchScene();
                         else
                             showMoreApp();

                     }
                 });
             }
         };

         classicButton.setPosition((CAMERA_WIDTH - classicButton.getWidthScaled()) / 2,
                 title.getY() + title.getHeightScaled() + 80);
         mainScene.getChildByIndex(LAYER_BUTTON).attachChild(classicButton);
         mainScene.registerTouchArea(classicButton);
         // Starts the endless pulse on the play button; onResumeGame restarts it through the same
         // field.
         buttonAnimate(classicButton);

        ButtonSprite moreButton = new ButtonSprite(0, 0, moreRegion,  getVertexBufferObjectManager()) {

            @Override
            public void buttonAction() {
                if(effectState)
                    buttonSound.play();
                animate(new long[]{50, 200, 50}, new int[]{0, 1, 0}, 0, new IAnimationListener() {
                    @Override
                    public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

                    }

                    @Override
                    public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

                    }

                    @Override
                    public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

                    }

                    @Override
                    public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                        showMoreApp();
                    }
                });

            }
		};
	}

    /**
     * Dialog work is posted to the UI thread because the button handlers run on the engine's
     * update thread. The close button is looked up only after show(), once the dialog's content
     * view exists.
     */
    private void showHelpDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final HelpDialog dialog = new HelpDialog(MainActivity.this, R.style.customdialog);
                dialog.show();
                Button closeButton = (Button)dialog.findViewById(R.id.clbutton);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if(effectState)
                            buttonSound.play();
                    }
                });
            }
        });
    }

    public void showMoreApp(){
        // Opens a store search through a market: URI, with the publisher query in one of two
        // capitalisations chosen at random.
        Intent intent = new Intent("android.intent.action.VIEW",Uri.parse("market://search?q=pub:"+(MathUtils.random(0, 1) == 0?"bubbleSoft":"BubbleSoft")));
        startActivity(intent);
    }

    /**
     * Builds the bottom-left row: music toggle, effect toggle and help button, each 10 units
     * apart, with the music toggle 20 units above the bottom edge.
     */
    private void initMusicButton(){
        Sprite musicButton = new Sprite(0, 0, musicRegion, this
                .getVertexBufferObjectManager()) {
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX,
                                         final float pTouchAreaLocalY) {
                // Acts only on ACTION_DOWN but returns true for every action, so a whole gesture
                // on the icon is consumed and one press toggles once.
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    if(effectState)
                        buttonSound.play();
                    musicState = !musicState;
                    // Empties the icon atlas and puts the other image at the same 0,0 origin; the
                    // returned region is not kept because musicRegion already covers that area.
                    musicTexture.clearTextureAtlasSources();
                    BitmapTextureAtlasTextureRegionFactory.createFromAsset(musicTexture, MainActivity.this,
                            musicState?"musicon.onejoy":"musicoff.onejoy",0, 0);

                    // The new value is committed right away, so loadSounds reads it on the next
                    // start.
                    SharedPreferences sharedPre= getSharedPreferences("data", MODE_APPEND);
                    SharedPreferences.Editor edit = sharedPre.edit();
                    edit.putBoolean("music", musicState);
                    edit.commit();
                    if(musicState)
                        backMusic.play();
                    else
                        backMusic.pause();
                }
                return true;
            };
        };

        musicButton.setPosition(10, CAMERA_HEIGHT - musicButton .getHeightScaled() - 20);
        mainScene.getChildByIndex(LAYER_BUTTON).attachChild(musicButton);
        mainScene.registerTouchArea(musicButton);

        Sprite effectButton = new Sprite(0, 0, effectRegion, this
                .getVertexBufferObjectManager()) {
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX,
                                         final float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    // The click is played before the flag flips, so turning effects off still
                    // clicks, while turning them back on is silent.
                    if(effectState)
                        buttonSound.play();
                    effectState = !effectState;
                    effectTexture.clearTextureAtlasSources();
                    BitmapTextureAtlasTextureRegionFactory.createFromAsset(effectTexture, MainActivity.this,
                            effectState?"effecton.onejoy":"effectoff.onejoy",0, 0);
                    SharedPreferences sharedPre= getSharedPreferences("data", MODE_APPEND);
                    SharedPreferences.Editor edit = sharedPre.edit();
                    edit.putBoolean("effect", effectState);
                    edit.commit();
                }
                return true;
            };
        };

        // Placed right of the music icon with a 10-unit gap and on the same row.
        effectButton.setPosition(musicButton.getX() + musicButton.getWidthScaled() + 10, musicButton.getY());
        mainScene.getChildByIndex(LAYER_BUTTON).attachChild(effectButton);
        mainScene.registerTouchArea(effectButton);

        ButtonSprite helpButton = new ButtonSprite(0, 0, helpRegion,  getVertexBufferObjectManager()) {

            @Override
            public void buttonAction() {
                if(effectState)
                    buttonSound.play();
                // Same 300 ms press animation as the other buttons, after which the help dialog
                // opens.
                animate(new long[]{50, 200, 50}, new int[]{0, 1, 0}, 0, new IAnimationListener() {
                    @Override
                    public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

                    }

                    @Override
                    public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

                    }

                    @Override
                    public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

                    }

                    @Override
                    public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                        showHelpDialog();
                    }
                });

            }
        };

        helpButton.setPosition(effectButton.getX() + effectButton.getWidthScaled() + 10, effectButton.getY());
        mainScene.getChildByIndex(LAYER_BUTTON).attachChild(helpButton);
        mainScene.registerTouchArea(helpButton);
    }

    private RenderSurfaceView engineView;
    private FrameLayout optionView;

    @Override
    protected int getLayoutID() {
        return R.layout.main;
    }

    @Override
    protected int getRenderSurfaceViewID() {
        return R.id.main_surface;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = true;
        // Back on level select returns to the main view, with a click if effects are on; back on
        // the main view asks before exiting. During a pending switch (-1) or before setup (0), and
        // for every other key, the default handling runs and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(currentScene == OPTION_SCENE){
                if(effectState)
                    buttonSound.play();
                switchScene();
            }else if(currentScene == MAIN_SCENE){
               showExitDialog();
            }else{
                isDown = super.onKeyDown(keyCode, event);
            }
        }else{
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    private void showExitDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ExitDialog(MainActivity.this, R.style.customdialog).show();
            }
        });
    }
    private LevelAdapter arrayAdapter;
    private ArrayList<LevelInfo> mlevelList;
    private int topLevel;
    /**
     * Runs when the layout is set: marks the main view as current, hides the option view, loads
     * level progress and wires the grid and back button. mlevelList must be created before
     * getLevelInfos, because getLevelInfos fills it in place.
     */
    @Override
    protected void onSetContentView() {
        super.onSetContentView();
        currentScene = MAIN_SCENE;
        engineView = (RenderSurfaceView) findViewById(R.id.main_surface);
        optionView = (FrameLayout)findViewById(R.id.optionview);
        engineView.setVisibility(View.VISIBLE);
        optionView.setVisibility(View.GONE);
        // The option view's background is decoded directly from an asset stream, not from a
        // drawable resource.
        optionView.setBackgroundDrawable(new BitmapDrawable(getBitmap()));

        mlevelList = new ArrayList<LevelInfo>();
        getLevelInfos();

        GridView levelLayout = (GridView)findViewById(R.id.gridview);
        levelLayout.setAdapter(new LevelAdapter());
        // The adapter is read back from the grid, so switchScene and onResumeGame refresh the same
        // instance the grid uses.
        arrayAdapter = (LevelAdapter)levelLayout.getAdapter();
        levelLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only unlocked cells respond. For example, with topLevel 3, positions 0 to 2
                // start the game with the extra "level" set to 1 to 3, while taps on later cells
                // are ignored with no sound.
                if(position < topLevel){
                    if(effectState)
                        buttonSound.play();
                    Intent intent = new Intent();
                    intent.putExtra("level", position + 1);
                    intent.setClass(getApplicationContext(), GemsMission2.class);
                    startActivity(intent);
                }
            }
        });

        ImageButton backButton = (ImageButton)findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(effectState)
                    buttonSound.play();
                switchScene();
            }
        });
    }

    /**
     * Fills the list with Constant.LEVELS entries on the first call only, then on every call
     * refreshes each entry's number (position + 1) and its star count from the "starnum<level>"
     * key, defaulting to 0. topLevel defaults to 1, so on a fresh install only the first cell is
     * unlocked.
     */
    private void getLevelInfos(){
        SharedPreferences sharedPre= getSharedPreferences("data", MODE_APPEND);
        if(mlevelList.size() == 0){
            for(int i = 0; i < Constant.LEVELS; i++){
                mlevelList.add(new LevelInfo());
            }
        }
        for(int i = 0; i < Constant.LEVELS; i++){
            LevelInfo levelInfo = mlevelList.get(i);
            levelInfo.level = i + 1;
            levelInfo.starNum = sharedPre.getInt("starnum" + levelInfo.level, 0);
        }
        topLevel = sharedPre.getInt("toplevel", 1);
    }

    private Bitmap getBitmap(){
        InputStream is = null;
        AssetManager am = this.getAssets();
        try {
            is = am.open("gfx/levelbg.onejoy");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(is);
    }

    /**
     * View holder cached in each cell's tag, so recycled cells skip the findViewById lookups.
     */
    private class LevelHolder{
        ImageView image;
        ImageView starImage;
        TextView levelView;
    }

    private class LevelInfo{
        int level;
        int starNum;
    }
    /**
     * Supplies Constant.LEVELS cells to the level grid, drawing locked or unlocked cells by
     * comparing position with topLevel. The typeface is loaded once per adapter instance and
     * shared by every cell.
     */
    class LevelAdapter extends BaseAdapter{
        private int[] imageIds = {R.drawable.star0, R.drawable.star1, R.drawable.star2, R.drawable.star3};
        private LayoutInflater flater;
        Typeface typeFace =Typeface.createFromAsset(getAssets(), "level.ttf");

        public LevelAdapter() {
            flater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return Constant.LEVELS;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LevelHolder itemView;
            // Read before the recycle check because both branches below need the same entry from
            // mlevelList.
            LevelInfo levelInfo = mlevelList.get(position);
            if(convertView == null){
                itemView = new LevelHolder();
                convertView = flater.inflate(R.layout.levelitem, parent, false);
                itemView.image = (ImageView)convertView.findViewById(R.id.levelimage);
                itemView.levelView = (TextView)convertView.findViewById(R.id.level);
                itemView.levelView.setTypeface(typeFace);
                itemView.starImage = (ImageView)convertView.findViewById(R.id.starimage);
                convertView.setTag(itemView);
            }else{
                itemView = (LevelHolder)convertView.getTag();
            }
            // Each branch sets every view's visibility and background, because a recycled cell may
            // carry the other state from its previous position.
            if(position >= topLevel){
                itemView.image.setBackgroundResource(R.drawable.lock);
                itemView.levelView.setVisibility(View.GONE);
                itemView.starImage.setVisibility(View.GONE);
            }else{
                itemView.image.setBackgroundResource(R.drawable.unlock);
                itemView.levelView.setVisibility(View.VISIBLE);
                itemView.levelView.setText(levelInfo.level + "");
                itemView.starImage.setVisibility(View.VISIBLE);
                // The star count indexes the four star drawables, so stored values must stay
                // within 0 to 3; for example 2 shows star2.
                itemView.starImage.setBackgroundResource(imageIds[levelInfo.starNum]);
            }
            return convertView;
        }
    }

    @Override
    public void onResumeGame() {
        super.onResumeGame();
        // Progress may have changed in the game activity, so the grid is reloaded when returning
        // to level select.
        if(currentScene == OPTION_SCENE){
            getLevelInfos();
            arrayAdapter.notifyDataSetChanged();
        }
        buttonAnimate(classicButton);
        // Resumes the music only if it is enabled, was created and is not already playing, which
        // avoids restarting a track that is playing.
        if(musicState && backMusic != null && !backMusic.isPlaying()){
            backMusic.play();
        }
    }

    @Override
    public void onPauseGame() {
        super.onPauseGame();
        // Pauses instead of stopping, so onResumeGame can continue the same track from where it
        // stopped.
        if(musicState && backMusic != null && backMusic.isPlaying()){
            backMusic.pause();
        }
    }
}
