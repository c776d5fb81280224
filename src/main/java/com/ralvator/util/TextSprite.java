/*
 * Shows a non-negative integer as a row of digit sprites grouped under one Entity, which callers
 * attach, move and hide. The width is split evenly among a fixed number of slots. setNumber gives
 * each slot the tile of its digit, hides unused slots, and, when centring, shifts the digits to
 * the middle.
 */
package com.ralvator.util;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class TextSprite {

	private Entity textEntity;
	private AnimatedSprite[] digitSprites;
	private Scene scene;
	private float digitWidth;
	private boolean center;
	private int number;

	public TextSprite(int digits, float width, float height, boolean center,
			TiledTextureRegion fontRegion, Scene scene, BaseGameActivity activity) {
		this.scene = scene;
		this.center = center;
		digitWidth = width/digits;
		textEntity = new Entity();
		digitSprites = new AnimatedSprite[digits];
		for(int i=0; i<digits; i++){
			digitSprites[i] = new AnimatedSprite(0, 0, digitWidth, height,
					fontRegion.deepCopy(), activity.getVertexBufferObjectManager());
			textEntity.attachChild(digitSprites[i]);
		}
		setNumber(0);
	}
	
	public void attach(IEntity parent){
		parent.attachChild(textEntity);
	}
	
	/**
	 * Attaches under the scene's child at this index.
	 */
	public void attach(int layer){
		attach(scene.getChildByIndex(layer));
	}
	
	public void setPosition(float x, float y){
		textEntity.setPosition(x, y);
	}
	
	public void setVisible(boolean visible){
		textEntity.setVisible(visible);
	}
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		if(number < 0)
			number = 0;
		this.number = number;
		String text = String.valueOf(number);
		int length = Math.min(text.length(), digitSprites.length);
		// Only the last digits that fit are kept; for example, 12345 in 3 slots shows 345.
		text = text.substring(text.length()-length);
		// With 4 slots each 20 wide, 57 centred gives length 2 and left = (4-2)*20/2 = 20, so its
		// digits sit at x 20 and 40.
		float left = center ? (digitSprites.length-length)*digitWidth/2 : 0;
		for(int i=0; i<digitSprites.length; i++){
			if(i < length){
				digitSprites[i].setVisible(true);
				// Tile n of the font region must be the digit n.
				digitSprites[i].setCurrentTileIndex(text.charAt(i)-'0');
				digitSprites[i].setPosition(left+i*digitWidth, 0);
			}else
				digitSprites[i].setVisible(false);
		}
	}

}
