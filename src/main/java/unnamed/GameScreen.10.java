package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameScreen implements PlayerListener{ 
	
	private Image continueGameImg, backMenuImg, arrowIcon, cursorImg;
	private Image barTile;
	private Image auraImage, ghostImage;
	
	private Image pointer, dustImage, overLeftImage, leftIcon;
	

	private static int slotA;

		private static int slotB;

	private static byte mode = 0; 
	private byte menuIndex2, actionState;

	private int[][] battleStats;

		private static int frameCounter = 0;

	private Image background;
	private int origin;
        public static boolean soundOn;	private byte actionCode;

	private int hurtTimer, jumpHeight;
	private int animTimer;
	private int fallSpeed;
	private int charIndex2;
	private int lineIndex, columnIndex, rowIndex;
	private String[][] dialogTable;

	private int[][] activeRows;

	private int elapsedA;	private int mana; 	private int secondEdge,tallyC, armorId;
	private int centerX;private boolean ready;

	/**
	 * Only the layer picked by the static mode is drawn. Any mode other than 1 to 3 draws nothing.
	 */
	public final void paint3(Graphics gr) {

		switch (mode) {
			case 1:
				switch (actionCode) {
					case 0:
						// Column columnIndex of the active row flags whether the ghost is shown (0
						// means show it), and the next column holds the dialogTable index. So
						// columnIndex + 1 must stay within the row.
						if(activeRows[rowIndex][columnIndex]==0){
							// With a RIGHT anchor, hurtTimer is the ghost's right edge. The ghost
							// rests on top of the aura's height above the screen bottom.
							gr.drawImage(ghostImage, hurtTimer, KeyInput.screenHeight-ghostImage.getHeight()-auraImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
						}
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawMiddleSoftKey(gr);
						drawPulseKey(gr);
						break;
					case 1:
						if(activeRows[rowIndex][columnIndex]==0){
							gr.drawImage(ghostImage, hurtTimer, KeyInput.screenHeight-ghostImage.getHeight()-auraImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
						}
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawMiddleSoftKey(gr);
						drawPulseKey(gr);
						break;
					case 2:
						if(activeRows[rowIndex][columnIndex]==0){
							gr.drawImage(ghostImage, hurtTimer, KeyInput.screenHeight-ghostImage.getHeight()-auraImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
						}
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawMiddleSoftKey(gr);
						drawPulseKey(gr);
						gr.setColor(0x00ffffff);
						gr.setFont(KeyInput.font);
						// reveal the dialog line one more character each frame
						for (int m = 0; m < charIndex2; m++) {
							// Each row holds fallSpeed / KeyInput.charWidth characters, so m %
							// that gives the column and m / that gives the row. With fallSpeed 120
							// and charWidth 6, a row holds 20 characters and character 25 lands in
							// column 5 of row 1. fallSpeed must be at least charWidth, or the
							// division by zero throws.
							gr.drawChar(dialogTable[activeRows[rowIndex][columnIndex+1]][lineIndex].charAt(m), jumpHeight+m % (fallSpeed / KeyInput.charWidth)*KeyInput.charWidth, animTimer+m / (fallSpeed / KeyInput.charWidth)*KeyInput.lineHeight, Graphics.TOP|Graphics.LEFT);}
							charIndex2++;
							// The clamp only holds for the current line. Whoever changes lineIndex
							// or the dialog row must also bring charIndex2 down to the new line's
							// length, or charAt throws on the next frame.
							if(charIndex2>dialogTable[activeRows[rowIndex][columnIndex+1]][lineIndex].length()){
								charIndex2 = dialogTable[activeRows[rowIndex][columnIndex+1]][lineIndex].length();
							}
							break;
					case 3:
						if(activeRows[rowIndex][columnIndex]==0){
							gr.drawImage(ghostImage, hurtTimer, KeyInput.screenHeight-ghostImage.getHeight()-auraImage.getHeight(), Graphics.TOP|Graphics.RIGHT);
						}
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawRightSoftKeyPressed(gr);
						break;
					case 4:
						drawBottomBoard(gr);
						drawLeftSoftKey(gr);
						drawRightSoftKeyPressed(gr);
						break;

				}
				break;
			case 2:
				int arrowW = barTile.getWidth();
				// Cases 5 to 9 build up one row per step, and each step redraws all earlier rows.
				// Case 9 adds the slider. Other values draw nothing.
				switch (menuIndex2) {
					case 1:
						// The two images meet at the vertical centre line and move apart as
						// elapsedA grows, staying mirror images of each other.
						gr.drawImage(pointer, elapsedA, KeyInput.screenHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
						gr.drawImage(dustImage, KeyInput.screenWidth - elapsedA, KeyInput.screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
						break;
					case 5:
						// barTile is a vertical strip of four equal bands. Band k (source y = k *
						// barH) is the label for result row k.
						int barH = barTile.getHeight()>>2;
						drawTiledBar(gr, 0, 0, KeyInput.screenWidth, KeyInput.screenHeight);
						// The frame spans from 1.5 pointer widths left of elapsedA to the mirror
						// point on the right, so it stays centred. With screen width 240, elapsedA
						// 60 and pointer width 20, it runs from x 30 to x 210. Its height is ten
						// bands, starting one band above y 60.
						drawFrame(gr, elapsedA-pointer.getWidth()-pointer.getWidth()/2,60-barH,
								KeyInput.screenWidth-elapsedA-elapsedA+pointer.getWidth()*3,barH*10);
						// A label's right edge sits at its edge value (mana here). Its number is
						// drawn at screenWidth minus that value, the mirrored position.
						drawClippedImage(gr,barTile,0,0,arrowW,barH,mana-arrowW,60);
						// Score.digitsImage is read as ten equal-width digit cells laid side by
						// side.
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),GameState.score,KeyInput.screenWidth-mana,60,4);
						break;
					case 6:
						barH = barTile.getHeight()>>2;
						drawTiledBar(gr, 0, 0, KeyInput.screenWidth, KeyInput.screenHeight);
						drawFrame(gr, elapsedA-pointer.getWidth()-pointer.getWidth()/2,60-barH,
								KeyInput.screenWidth-elapsedA-elapsedA+pointer.getWidth()*3,barH*10);
						drawClippedImage(gr,barTile,0,0,arrowW,barH,mana-arrowW,60);
						drawClippedImage(gr,barTile,0,barH,arrowW,barH,secondEdge-arrowW,barH+60+(barH>>1));
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),GameState.score,KeyInput.screenWidth-mana,60,4);
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),frameCounter,KeyInput.screenWidth-secondEdge,barH+60+(barH>>1),4);
						break;
					case 7:
						barH = barTile.getHeight()>>2;
						drawTiledBar(gr, 0, 0, KeyInput.screenWidth, KeyInput.screenHeight);
						drawFrame(gr, elapsedA-pointer.getWidth()-pointer.getWidth()/2,60-barH,
								KeyInput.screenWidth-elapsedA-elapsedA+pointer.getWidth()*3,barH*10);
						drawClippedImage(gr,barTile,0,0,arrowW,barH,mana-arrowW,60);
						drawClippedImage(gr,barTile,0,barH,arrowW,barH,secondEdge-arrowW,barH+60+(barH>>1));
						// Shifting binds looser than addition, so this is 60 + 3 * barH. With barH
						// 16 the rows sit at y 60, 84, 108, and at 156 for the fourth row below.
						drawClippedImage(gr,barTile,0,barH<<1,arrowW,barH,tallyC-arrowW,60+(barH+(barH>>1)<<1));
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),GameState.score,KeyInput.screenWidth-mana,60,4);
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),frameCounter,KeyInput.screenWidth-secondEdge,barH+60+(barH>>1),4);
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),(computeScore(frameCounter,GameState.score)),KeyInput.screenWidth-tallyC,60+(barH+(barH>>1)<<1),4);
						break;
					case 8:
						barH = barTile.getHeight()>>2;
						drawTiledBar(gr, 0, 0, KeyInput.screenWidth, KeyInput.screenHeight);
						drawFrame(gr, elapsedA-pointer.getWidth()-pointer.getWidth()/2,60-barH,
								KeyInput.screenWidth-elapsedA-elapsedA+pointer.getWidth()*3,barH*10);
						drawClippedImage(gr,barTile,0,0,arrowW,barH,mana-arrowW,60);
						drawClippedImage(gr,barTile,0,barH,arrowW,barH,secondEdge-arrowW,barH+60+(barH>>1));
						drawClippedImage(gr,barTile,0,barH<<1,arrowW,barH,tallyC-arrowW,60+(barH+(barH>>1)<<1));
						drawClippedImage(gr,barTile,0,barH*3,arrowW,barH,armorId-arrowW,60+(barH+(barH>>1)<<2));
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),GameState.score,KeyInput.screenWidth-mana,60,4);
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),frameCounter,KeyInput.screenWidth-secondEdge,barH+60+(barH>>1),4);
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),(computeScore(frameCounter,GameState.score)),KeyInput.screenWidth-tallyC,60+(barH+(barH>>1)<<1),4);
						// cursorImg holds five equal cells, and computeLevel picks one. Its result
						// must be 0 to 4 for the source rectangle to stay inside the image.
						drawClippedImage(gr,cursorImg,
								(cursorImg.getWidth()/5)*(computeLevel(computeScore(frameCounter,GameState.score))),0,
								cursorImg.getWidth()/5,cursorImg.getHeight(),
								KeyInput.screenWidth-armorId,60+(barH+(barH>>1)<<2)-5);
						break;
					case 9:
						barH = barTile.getHeight()>>2;
						drawTiledBar(gr, 0, 0, KeyInput.screenWidth, KeyInput.screenHeight);
						drawFrame(gr, elapsedA-pointer.getWidth()-pointer.getWidth()/2,60-barH,
								KeyInput.screenWidth-elapsedA-elapsedA+pointer.getWidth()*3,barH*10);
						drawClippedImage(gr,barTile,0,0,arrowW,barH,mana-arrowW,60);
						drawClippedImage(gr,barTile,0,barH,arrowW,barH,secondEdge-arrowW,barH+60+(barH>>1));
						drawClippedImage(gr,barTile,0,barH<<1,arrowW,barH,tallyC-arrowW,60+(barH+(barH>>1)<<1));
						drawClippedImage(gr,barTile,0,barH*3,arrowW,barH,armorId-arrowW,60+(barH+(barH>>1)<<2));
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),GameState.score,KeyInput.screenWidth-mana,60,4);
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),frameCounter,KeyInput.screenWidth-secondEdge,barH+60+(barH>>1),4);
						drawScoreAligned(gr,Score.digitsImage,Score.digitsImage.getWidth()/10,Score.digitsImage.getHeight(),(computeScore(frameCounter,GameState.score)),KeyInput.screenWidth-tallyC,60+(barH+(barH>>1)<<1),4);
						drawClippedImage(gr,cursorImg,
								(cursorImg.getWidth()/5)*(computeLevel(computeScore(frameCounter,GameState.score))),0,
								cursorImg.getWidth()/5,cursorImg.getHeight(),
								KeyInput.screenWidth-armorId,60+(barH+(barH>>1)<<2)-5);
						drawSliderBar(gr,1);
						break;
					}break;
			case 3:
				switch (actionState) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						break;
					case 4:
						drawTiledBar(gr, 0, 0, KeyInput.screenWidth, KeyInput.screenHeight);
						// The frame is centred the same way around centerX and is two pointer
						// heights tall, centred vertically.
						drawFrame(gr,centerX-pointer.getWidth()-pointer.getWidth()/2,
								(KeyInput.screenHeight>>1)-pointer.getHeight(),KeyInput.screenWidth-centerX-centerX+pointer.getWidth()*3,
								pointer.getHeight()+pointer.getHeight());
						gr.drawImage(overLeftImage, centerX, KeyInput.screenHeight>>1, Graphics.RIGHT|Graphics.VCENTER);
						gr.drawImage(leftIcon,KeyInput.screenWidth-centerX, KeyInput.screenHeight>>1, Graphics.LEFT|Graphics.VCENTER); 
	                    break;
					case 5:
						drawTiledBar(gr, 0, 0, KeyInput.screenWidth, KeyInput.screenHeight);
						drawFrame(gr,centerX-pointer.getWidth()-pointer.getWidth()/2,
								(KeyInput.screenHeight>>1)-pointer.getHeight(),KeyInput.screenWidth-centerX-centerX+pointer.getWidth()*3,
								pointer.getHeight()+pointer.getHeight());
						gr.drawImage(overLeftImage, centerX, KeyInput.screenHeight>>1, Graphics.RIGHT|Graphics.VCENTER);
						gr.drawImage(leftIcon,KeyInput.screenWidth-centerX, KeyInput.screenHeight>>1, Graphics.LEFT|Graphics.VCENTER); 
						
						gr.drawImage(continueGameImg, 0, KeyInput.screenHeight,  Graphics.BOTTOM|Graphics.LEFT);
						gr.drawImage(backMenuImg, KeyInput.screenWidth, KeyInput.screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
						break;
				}
				

			
				break;
		}
	}

}
