/*
 * A board-piece sprite that records its grid row and column, type, state, category, in-use flag
 * and multiplier, and plays short squash-and-stretch scale animations. Setting the type selects
 * tile type − 1. A child sprite shows the multiplier's tile whenever the multiplier is nonzero.
 * Each animation registers a deep copy of a prebuilt template modifier, so the templates are never
 * used up and repeated calls start fresh.
 */
package com.melravan.gemsmission2.util;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.ease.EaseBounceOut;

public class FruitSprite extends AnimatedSprite{
	
	private boolean inUse;
	private int row;
	private int column;
	private int type;
	private int multiple;
	private int fruitState;
	private int fruitCate;
	public static int FRUIT_MOVING = 2;
	public static int FRUIT_NORMAL = 1;
	
	public static int FRUIT_CROSS 	= 1;
	public static int FRUIT_ALL 	= 2;
	public static int FRUIT_H 		= 3;
	public static int FRUIT_V 		= 4;
	
	/**
	 * Three steps lasting 0.15, 0.15 and 0.1 seconds, 0.4 seconds in all. The first step eases
	 * with a bounce, and the last step settles both axes at 1.
	 */
	private SequenceEntityModifier touchAnimated = new SequenceEntityModifier( 
    		new ScaleModifier(0.15f,   1.0f,  1.12f, 1f,  0.8f, EaseBounceOut.getInstance()),
	        new ScaleModifier(0.15f,   1.2f,  0.8f,  0.8f,1.15f),
	        new ScaleModifier(0.1f,   0.8f,  1.0f,  1.15f,1.0f));
	/**
	 * A 0.04-second squeeze to x 0.8 and y 1.2.
	 */
	private ScaleModifier fallAnimated = new ScaleModifier(0.04f,   1.0f,  0.8f,  1.0f,1.2f);
	
	/**
	 * Starts at x 0.8 and y 1.2, where fallAnimated ends, then overshoots and settles at 1 over
	 * 0.35 seconds.
	 */
	private SequenceEntityModifier fallDownAnimated = new SequenceEntityModifier( 
    		new ScaleModifier(0.1f,   0.8f,  1.3f,  1.2f,0.75f),
	        new ScaleModifier(0.15f,   1.3f,  0.8f,  0.75f,1.3f),
	        new ScaleModifier(0.1f,   0.8f,  1.0f,  1.3f,1.0f));
	
	private SequenceEntityModifier swapBackAnimated = new SequenceEntityModifier( 
    		new ScaleModifier(0.1f,   1.0f,  1.3f,  1.0f,0.75f),
	        new ScaleModifier(0.15f,   1.3f,  0.8f,  0.75f,1.3f),
	        new ScaleModifier(0.1f,   0.8f,  1.0f,  1.3f,1.0f));
	
	private SequenceEntityModifier multipleAnimated = new SequenceEntityModifier(new
			ScaleModifier(0.11f, 1f, 1.3f),new ScaleModifier(0.1f, 1.3f,1f));
	private AnimatedSprite multipleSprite;
	
	public FruitSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion fruitRegion,
			TiledTextureRegion multipleRegion,
			VertexBufferObjectManager vbo) {
		super(pX, pY, pWidth, pHeight, fruitRegion, vbo);
		// The badge sits at (34, 34) in the fruit's local coordinates and stays hidden until
		// setMultiple receives a nonzero value.
		multipleSprite = new AnimatedSprite(34, 34, multipleRegion.deepCopy(), vbo);
		attachChild(multipleSprite);
		multipleSprite.setVisible(false);
	}
	
	public void setType(int type) {
		this.type = type;
		// Types count from 1, so type 3 shows tile 2.
		setCurrentTileIndex(this.type - 1);
	}
	
	public int getType() {
		return type;
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	
	public boolean isInUse() {
		return inUse;
	}

	public void setRow(int row) {
		this.row = row;
	}
	
	public int getRow() {
		return row;
	}

	public void setColumn(int column) {
		this.column = column;
	}
	
	public int getColumn() {
		return column;
	}
	
	public void setRowColumn(int r, int c) {
		this.row = r;
		this.column = c;
	}
	
	public void touchAnimated(){
    	// The scale center's y is set to the scaled height, one edge of the sprite, so that edge
    	// stays in place while the sprite squashes.
    	setScaleCenterY(getHeightScaled());
    	// Switches to the alternate frame. With FRUIT_NUM at 6, type 2 shows tile 7 instead of
    	// tile 1.
    	setCurrentTileIndex(getType()+Constant.FRUIT_NUM - 1);
    	// Clearing first stops an earlier scale animation from competing with this one.
    	clearEntityModifiers();
		registerEntityModifier(touchAnimated.deepCopy());
	}
	
	public void showAnimated(float delayTime){
    	setScaleCenterY(getHeightScaled());
    	clearEntityModifiers();
		// The delay lets several fruits start the same bounce at staggered times.
		registerEntityModifier(new SequenceEntityModifier(new DelayModifier(delayTime),
				touchAnimated.deepCopy()));
	}
	public void fallDownAnimated(){
		setScaleCenterY(getHeightScaled());
		// This method, fallAnimated and swapBackAnimated do not clear existing modifiers, so their
		// animation runs alongside anything already registered.
		registerEntityModifier(fallDownAnimated.deepCopy());
	}
	public void fallAnimated(){
		setScaleCenterY(getHeightScaled());
		registerEntityModifier(fallAnimated.deepCopy());
	}
	public void swapBackAnimated(){
		setScaleCenterY(getHeightScaled());
		registerEntityModifier(swapBackAnimated.deepCopy());
	}
	
	public void multipleAnimated(){
    	// Scales about the vertical middle instead of the edge, in a 0.21-second pulse up to 1.3
    	// and back.
    	setScaleCenterY(getHeightScaled()/2);
    	clearEntityModifiers();
		registerEntityModifier(multipleAnimated.deepCopy());
	}
	public int getFruitState() {
		return fruitState;
	}
	public void setFruitState(int fruitState) {
		this.fruitState = fruitState;
	}
	public int getMultiple() {
		return multiple;
	}
	public void setMultiple(int number) {
		this.multiple = number;
		// Values above 20 are clamped. For example, 25 becomes 20 and shows tile 19, while 0 hides
		// the badge.
		if(multiple > 20)
			multiple = 20;
		this.multiple = multiple;
		if(multiple == 0)
			multipleSprite.setVisible(false);
		else{
			multipleSprite.setVisible(true);
			multipleSprite.setCurrentTileIndex(multiple-1);
		}
	}
	public int getFruitCate() {
		return fruitCate;
	}
	public void setFruitCate(int fruitCate) {
		this.fruitCate = fruitCate;
	}

}
