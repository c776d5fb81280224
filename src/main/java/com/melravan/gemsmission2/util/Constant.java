/*
 * Shared constants: state codes 1 to 12, tile and block sizes, an 8 by 8 grid with an origin and
 * margin, a level count, four layer indices and short string tags.
 */
package com.melravan.gemsmission2.util;

public interface Constant {
	
	
	/**
	 * The state codes are distinct values from 1 to 12, so each one can be its own case in a
	 * switch.
	 */
	static final int STATE_READY 		= 							1;
	static final int STATE_CHECK 		= 							2;
	static final int STATE_TOUCH 		= 							3;
	static final int STATE_REARRANGE 	= 							4;
	static final int STATE_SWAP 		= 							5;
	static final int STATE_CHECKSWAP 	= 							6;
	static final int STATE_SWAPBACK 	= 							7;
	static final int STATE_FALL 		= 							8;
	static final int STATE_CHECK_FALL 	= 							9;
	static final int STATE_SHOWWIN 		= 							10;
	static final int STATE_SHOWLOSE 	= 							11;
	static final int STATE_BONUSTIME 	= 							12;

	/**
	 * BLOCK_SIZE is 2 larger than FRUIT_SIZE. Eight 58-unit blocks span 464 units.
	 */
	static final int BLOCK_SIZE 		=							58;
	static final int FRUIT_SIZE 		= 							56;
	/**
	 * FruitSprite also uses FRUIT_NUM as a tile offset: type t shows tile t − 1 normally and tile
	 * t + 5 when touched.
	 */
	static final int FRUIT_NUM 			= 							6;

	static final int MAX_COLUMNS 		= 							8;
	static final int MAX_ROWS 			= 							8;
	static final int INIT_X 			= 							8;
	static final int INIT_Y 			= 							128;
	static final int MARGIN 			= 							1;
	
	static final int LEVELS				= 							180;

	static final int LAYER_BACK 		=  							0;
	static final int LAYER_BLOCK		=  							1;	
	static final int LAYER_FRUIT		=  							2;
	static final int LAYER_TOP			=  							3;	
	
	/**
	 * One more than the highest layer index (3), so it can size an array indexed by the LAYER_
	 * values.
	 */
	static final int LAYER_COUNT 		= 							4;

	static final String TAG_ENTITY 		= 						    "Label";
	
	static final String TAG_DATA 		= 							"data";
	
	static final String TAG_BUBBLE 		= 							"bubble";
	static final String TAG_COLUMN 		= 							"c";
	static final String TAG_ROW 		= 							"r";
	static final String TAG_TARGET 		= 							"target";
	static final String TAG_MOVE 		= 							"m";
	static final String TAG_TOP 		= 							"top";
}
