package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen implements PlayerListener
{
	private static short[][] animFrames;

	private Image effectImage;

	private Image backgroundImage3;

	private Image frameImage;

	private Image backgroundImage;

	private Image iconImage;

	private Image panelImage;

	private Image titleImage;

	private Image menuCmdBImage;

	private Image menuCmdUImage;

	private Image hatImage;

	private Image optionIconsImage;

	private Image fieldMarker;

	private Image headerImage;

	private Image bootImage;

	private Image backdropImage;

	private Image[] bubbleImages = new Image[ 3 ];

	private static Image[] cachedImages;

	private static short[][] enemyData;

	private static short[][] itemData;

	private static short[] levelData;

	private Image aboutImage;

	private Image mapBoardImage;

	private Image mapTitleFImage;

	private Image mapTitleSImage;

	private Image mapFocusImage;

	private Image mapSelectTextImage;

	private Image[] mapImages = new Image[ 5 ];

	private Image mapFrame1Image;

	private Image mapFrame2Image;

	private Image borderImage;

	private Image gameTipBoardImage;

	private static int cursorX;

	private static int lineSpacing;

	private String[] introText;

	private String[] labelsB;

	private String[] controlsText;

	private String[] hintLines;

	public String[][] hintTexts;

	private int maxIndex;

	private Image backgroundImage2;

	private int frameCount;

	private long[] timestamps;

	private int[][] battleStats;

	private boolean[] flagTable;

	private int[][] bubbleStates;

	private int mainMenuIndex;

	public int nextState;

	private boolean paused;

	private boolean gameOver2;

	private boolean helpOpen;

	private boolean gameOver;

	public static int soundIndex;

	private int charIndex;

	private byte menuMode;

	private static byte battleType;

	public static boolean soundOn;

	private int bubbleIndex;

	private int scrollPosition;

	private int lineCount;

	private String[] displayLines;

	private long[][] saveData;

	private int animTick;

	private static byte pendingState;

	private static int frameTimer;

	private boolean initialized;

	private boolean loaded;

	private static Player bgmPlayer;

//-------------------------------------------------------
	private void loadMapImages()
	{
		// Each image is loaded only while its field is null. Calling this again keeps what is
		// loaded and refills only fields that were cleared.
		if( menuCmdBImage == null )
			menuCmdBImage = ImageLoader.loadImage( "/menuCmd_B.io" );
		if( menuCmdUImage == null )
			menuCmdUImage = ImageLoader.loadImage( "/menuCmd_U.io" );
		if( hatImage == null )
			hatImage = ImageLoader.loadImage( "/mainMenuText.io" );
		if( mapBoardImage == null )
			mapBoardImage = ImageLoader.loadImage( "/mapBoard_S.io" );
		if( mapTitleFImage == null )
			mapTitleFImage = ImageLoader.loadImage( "/mapTitle_F.io" );
		if( mapTitleSImage == null )
			mapTitleSImage = ImageLoader.loadImage( "/mapTitle_S.io" );
		if( mapFocusImage == null )
			mapFocusImage = ImageLoader.loadImage( "/mapFocus.io" );
		if( mapSelectTextImage == null )
			mapSelectTextImage = ImageLoader.loadImage( "/mapSelectText.io" );
		if( mapFrame1Image == null )
			mapFrame1Image = ImageLoader.loadImage( "/mapFrame1.io" );
		if( mapFrame2Image == null )
			mapFrame2Image = ImageLoader.loadImage( "/mapFrame2.io" );
		if( mapImages[ 0 ] == null )
			mapImages[ 0 ] = ImageLoader.loadImage( "/mapImg0.io" );
		if( mapImages[ 1 ] == null )
			mapImages[ 1 ] = ImageLoader.loadImage( "/mapImg1.io" );
		if( mapImages[ 2 ] == null )
			mapImages[ 2 ] = ImageLoader.loadImage( "/mapImg2.io" );
		if( mapImages[ 3 ] == null )
			mapImages[ 3 ] = ImageLoader.loadImage( "/mapImg3.io" );
		if( mapImages[ 4 ] == null )
			mapImages[ 4 ] = ImageLoader.loadImage( "/mapImg4.io" );
	}

//-------------------------------------------------------
	public final void drawLogoScreen( Graphics graphics )
	{
		graphics.setColor( 0xFFFFFF );
		graphics.fillRect( 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight );
		// A null logo image marks the start of a pass: the image is loaded and the start time
		// stamped together. Clearing it after one second starts the next pass. Once frameCount
		// reaches 2 the screen moves to state 2, so the logo shows for about two seconds in all.
		// frameCount is not reset in this method.
		if( backgroundImage2 == null )
		{
			backgroundImage2 = ImageLoader.loadImage( "/logo_0.io" );
			timestamps[ 0 ] = System.currentTimeMillis();
		}

		graphics.drawImage( backgroundImage2, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3 );
		// the logo is shown for one second per pass
		boolean flag = ( ( timestamps[ 0 ] + 1000 ) > System.currentTimeMillis() );
		if( !flag )
		{
			timestamps[ 0 ] = 0;
		}

		if( !flag )
		{
			frameCount++;
			backgroundImage2 = null;
		}

		if( frameCount >= 2 )
		{
			backgroundImage2 = null;
			ScreenConfig.setState( ( byte )2 );
		}
	}

//-------------------------------------------------------
	public final void drawSoundPrompt( Graphics graphics )
	{
		graphics.setColor( 0x000000 );
		graphics.fillRect( 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight );
		graphics.drawImage( effectImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM );
		graphics.setColor( 0xFAD255 );
		drawText( graphics, "是否开启声音", ScreenConfig.screenWidth >> 1, ( ScreenConfig.screenHeight >> 1 ) + effectImage.getHeight(), Graphics.TOP | Graphics.HCENTER );
		// With an 80-pixel-wide image, the left half goes to x = 40 and the right half to x =
		// screenWidth - 80. Both sit at y = screenHeight minus twice the image height.
		drawClippedImage( graphics, backgroundImage3, 0, 0, backgroundImage3.getWidth() >> 1, backgroundImage3.getHeight(), 0 + ( backgroundImage3.getWidth() >> 1 ), ScreenConfig.screenHeight - backgroundImage3.getHeight() - backgroundImage3.getHeight() );
		drawClippedImage( graphics, backgroundImage3, backgroundImage3.getWidth() >> 1, 0, backgroundImage3.getWidth() >> 1, backgroundImage3.getHeight(), ScreenConfig.screenWidth - ( backgroundImage3.getWidth() >> 1 ) - ( backgroundImage3.getWidth() >> 1 ), ScreenConfig.screenHeight - backgroundImage3.getHeight() - backgroundImage3.getHeight() );
	}

//-------------------------------------------------------
	public static void handleSoundInput()
	{
		// Both checks run in the same call. If a confirm key and key 18 are pressed together,
		// music ends up off.
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			ScreenConfig.setState( ( byte )4 );
			setMusic( true );
			System.out.println( "开" );
		}

		if( ScreenConfig.isKeyPressed( 18 ) )
		{
			ScreenConfig.setState( ( byte )4 );
			setMusic( false );
			System.out.println( "关" );
		}
	}

//-------------------------------------------------------
	public final void drawBackdrop2( Graphics graphics )
	{
		graphics.drawImage( backdropImage, ScreenConfig.screenWidth >> 1, ScreenConfig.screenHeight >> 1, 3 );
		Graphics graphics1 = graphics;
		int i = 0;
		// Each battleStats row holds a frame index into enemyData[0], x, y and a start delay. The
		// delay is counted down here as well as in updateBackdrop. A sprite is drawn only once its
		// delay has gone negative.
		for( ; i < flagTable.length; i++ )
		{
			if( flagTable[ i ] )
			{
				if( battleStats[ i ][ 3 ] >= 0 )
				{
					battleStats[ i ][ 3 ]--;
				}
				else
				{
					// The frame index picks an entry of enemyData[0], and that entry selects the
					// itemData frame. updateBackdrop frees the slot before the index can pass the
					// end.
					SpriteUtil.drawFrame( cachedImages, graphics1, itemData[ enemyData[ 0 ][ battleStats[ i ][ 0 ] ] ], levelData, battleStats[ i ][ 1 ], battleStats[ i ][ 2 ], 0, false );
				}
			}
		}

		Graphics graphics2 = graphics;
		bubbleIndex = 0;
		for( ; bubbleIndex < bubbleStates.length; bubbleIndex++ )
		{
			// Each bubbleStates row holds a bubbleImages index, base x, current y, rise step and
			// start delay. A negative y means the bubble is not drawn.
			if( bubbleStates[ bubbleIndex ][ 2 ] >= 0 )
			{
				if( bubbleStates[ bubbleIndex ][ 4 ] >= 0 )
				{
					bubbleStates[ bubbleIndex ][ 4 ]--;
				}
				else
				{
					// The divisor is 30 plus the current y, guarded to 1 should that sum be zero.
					// y is at least 0 here, so the sway shrinks from sin / 30 at y = 0 to sin /
					// 330 at y = 300.
					int k = bubbleStates[ bubbleIndex ][ 2 ];

					// bubbles sway sideways while rising
					k = SpriteUtil.sin( k * 200 ) / ( ( 30 + bubbleStates[ bubbleIndex ][ 2 ] == 0 ) ? 1 : ( 30 + bubbleStates[ bubbleIndex ][ 2 ] ) ) + bubbleStates[ bubbleIndex ][ 1 ];
					graphics2.drawImage( bubbleImages[ bubbleStates[ bubbleIndex ][ 0 ] ], k, bubbleStates[ bubbleIndex ][ 2 ], Graphics.HCENTER | Graphics.VCENTER );
				}
			}
		}
		drawSliderBar( graphics, 0 );
	}

//-------------------------------------------------------
	public final void updateBackdrop()
	{

		int i = 100;
		int iSinMddle = 200;
		int iSinAmple = 300;
		int h_show = 10;
		bubbleIndex = 0;
		// A bubble whose y has reached 0 or below is respawned with image 1, x from
		// randomRange(10, 210), y from randomRange(300, 400), a rise step of random(3) + 1 and a
		// start delay of random(30).
		for( ; bubbleIndex < bubbleStates.length; bubbleIndex++ )
			if( bubbleStates[ bubbleIndex ][ 2 ] <= 0 )
			{
				bubbleStates[ bubbleIndex ][ 0 ] = 1;
				bubbleStates[ bubbleIndex ][ 1 ] = SpriteUtil.randomRange( h_show, 210 );
				bubbleStates[ bubbleIndex ][ 2 ] = SpriteUtil.randomRange( iSinAmple, iSinAmple + i );
				bubbleStates[ bubbleIndex ][ 3 ] = SpriteUtil.random( 3 ) + 1;
				bubbleStates[ bubbleIndex ][ 4 ] = SpriteUtil.random( 30 );
			}

		bubbleIndex = 0;
		for( ; bubbleIndex < bubbleStates.length; bubbleIndex++ )
		{
			// While the delay is 0 or more it only counts down and the bubble does not move. It
			// then stays at -1 until the bubble is respawned.
			if( bubbleStates[ bubbleIndex ][ 4 ] >= 0 )
			{
				bubbleStates[ bubbleIndex ][ 4 ]--;
				continue;
			}
			if( bubbleStates[ bubbleIndex ][ 2 ] >= 0 )
				bubbleStates[ bubbleIndex ][ 2 ] -= bubbleStates[ bubbleIndex ][ 3 ];
		}
		advanceFrameTick();
		int i_MAN_MIN = 80;
		int i_MAN_OFFSET = 45;
		int iSinMddle_MAN = 125;
		int iSinAmple_MAN = 100;
		int a_ffmt_off = 0;
		int ft1 = 0;
		// Every free slot is refilled at once: frame 0, x from randomRange(100, 145), y from
		// randomRange(125, 205) and a start delay from random(5).
		for( ; ft1 < flagTable.length; ft1++ )
			if( !flagTable[ ft1 ] )
			{
				flagTable[ ft1 ] = true;
				battleStats[ ft1 ][ 0 ] = a_ffmt_off;

				battleStats[ ft1 ][ 1 ] = SpriteUtil.randomRange( iSinAmple_MAN, iSinAmple_MAN + i_MAN_OFFSET );
				battleStats[ ft1 ][ 2 ] = SpriteUtil.randomRange( iSinMddle_MAN, iSinMddle_MAN + i_MAN_MIN );
				battleStats[ ft1 ][ 3 ] = SpriteUtil.random( 5 );
			}

		ft1 = 0;
		for( ; ft1 < flagTable.length; ft1++ )
			if( flagTable[ ft1 ] )
			{
				if( battleStats[ ft1 ][ 3 ] >= 0 )
				{
					battleStats[ ft1 ][ 3 ]--;
				}
				else
				{
					battleStats[ ft1 ][ 0 ]++;
					// A slot is freed once its frame index reaches the length of enemyData[0]. The
					// refill loop above reactivates it on the next call, so each sprite restarts
					// at frame 0 with a new position.
					if( battleStats[ ft1 ][ 0 ] >= enemyData[ a_ffmt_off ].length )
						flagTable[ ft1 ] = false;
				}
			}

		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			soundOn = true;
			battleType = 5;
			startMode( ( byte )0 );
			return;
		}
	}

//-------------------------------------------------------
	public final void drawMainMenu( Graphics graphics )
	{
		graphics.drawImage( backgroundImage, 0, 0, 20 );
		for( int i = 0; i < 6; i++ )
		{
			drawAnimatedIndicator( graphics, 30 + ( i * 28 ), false );
			if( i == 1 )
			{
				// without a save the continue entry is drawn greyed out
				if( 0 > maxIndex )
				{
					// The greyed label comes from the last 12-pixel row of the sheet.
					drawClippedImage( graphics, hatImage, 0, hatImage.getHeight() - 12, 48, 12, ( ScreenConfig.screenWidth >> 1 ) - 24, 38 + ( i * 28 ) );
				}
				else
				{
					drawClippedImage( graphics, hatImage, 0, i * 12, 48, 12, ( ScreenConfig.screenWidth >> 1 ) - 24, 38 + ( i * 28 ) );
				}
			}
			else
			{
				drawClippedImage( graphics, hatImage, 0, i * 12, 48, 12, ( ScreenConfig.screenWidth >> 1 ) - 24, 38 + ( i * 28 ) );
			}
		}

		drawAnimatedIndicator( graphics, 30 + ( mainMenuIndex * 28 ), true );
		// The highlighted label sits six rows below the normal one in the same sheet. For example,
		// index 2 reads from y = (2 + 6) * 12 = 96. Labels are drawn 8 pixels below their
		// indicator at 30 + i * 28.
		drawClippedImage( graphics, hatImage, 0, ( mainMenuIndex + 6 ) * 12, 48, 12, ( ScreenConfig.screenWidth >> 1 ) - 24, 38 + ( mainMenuIndex * 28 ) );
		if( helpOpen )
		{
			drawHeader( graphics );
		}
		else if( gameOver )
		{
			Graphics graphics1 = graphics;
			GameScreen R2 = this;

			int width = fieldMarker.getWidth();
			// fieldMarker holds three equal rows. This prompt uses the third (y = 2 * rowH), and
			// the options prompt uses the second.
			int rowH = R2.fieldMarker.getHeight() / 3;
			R2.drawDialogBackground( graphics1 );
			drawClippedImage( graphics1, R2.fieldMarker, 0, rowH << 1, width, rowH, ( ScreenConfig.screenWidth >> 1 ) - ( width >> 1 ), 220 );
		}

		drawCenterSoftKey( graphics );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void handleMainMenuInput()
	{
		// Open prompts take all input before the menu. First comes the gameOver prompt, whose
		// confirm resets save data and goes to state 6. Next comes the helpOpen prompt, whose
		// confirm exits the application.
		if( gameOver )
		{
			if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
			{
				resetSaveData();
				ScreenConfig.setState( ( byte )6 );
				gameOver = false;
				return;
			}

			if( ScreenConfig.isKeyPressed( 18 ) )
				gameOver = false;

			return;
		}

		if( helpOpen )
		{
			if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
			{
				helpOpen = false;
				ScreenConfig.app.exitApp();
				return;
			}

			if( ScreenConfig.isKeyPressed( 18 ) )
				helpOpen = false;

			return;
		}

		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			switch( mainMenuIndex )
			{
				case 0:
				{
					// With a save present (maxIndex >= 0), this entry first raises the gameOver
					// prompt. Without one, save data is reset straight away.
					if( maxIndex >= 0 )
					{
						gameOver = true;
					}
					else
					{
						resetSaveData();
						ScreenConfig.setState( ( byte )6 );
					}
				}
				break;

				case 1:
				{
					// unlocked[0] is read again after the request. State 8 is entered on this
					// press only if the request has already set it; otherwise the entry must be
					// chosen again.
					if( !PurchaseListener.unlocked[ 0 ] )
					{
						PurchaseListener m = new PurchaseListener();
						m.request( 0 );
					}

					if( PurchaseListener.unlocked[ 0 ] )
					{
						ScreenConfig.setState( ( byte )8 );
					}
				}
				break;

				case 2:
				{
					ScreenConfig.setState( ( byte )9 );
				}
				break;

				case 3:
					ScreenConfig.setState( ( byte )10 );
					getInstance().charIndex = 0;
					break;

				case 4:
					ScreenConfig.setState( ( byte )14 );
					break;

				case 5:
					helpOpen = true;
					break;
			}
		}
		else if( ScreenConfig.isKeyPressed( 18 ) )
		{
			helpOpen = true;
		}

		if( ScreenConfig.isKeyPressed( 11 ) || ScreenConfig.isKeyPressed( 2 ) )
		{
			mainMenuIndex--;
			// Entry 1 is skipped in both directions while maxIndex < 0. Going up from 2 lands on
			// 0, and going down from 0 lands on 2.
			if( ( mainMenuIndex == 1 ) && ( 0 > maxIndex ) )
				mainMenuIndex--;
			if( mainMenuIndex < 0 )
			{
				mainMenuIndex = 5;
				return;
			}
		}
		else if( ScreenConfig.isKeyPressed( 13 ) || ScreenConfig.isKeyPressed( 8 ) )
		{
			mainMenuIndex++;
			if( ( mainMenuIndex == 1 ) && ( 0 > maxIndex ) )
			{
				mainMenuIndex++;
			}
			if( mainMenuIndex > 5 )
				mainMenuIndex = 0;
		}
	}

//-------------------------------------------------------
	public final void drawPrologue( Graphics graphics )
	{
		int i = ScreenConfig.screenHeight / 20;
		int j = ScreenConfig.screenHeight / 6;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, 17 );
		graphics.drawImage( aboutImage, ScreenConfig.screenWidth >> 1, i, 17 );
		graphics.setColor( 0xFFF799 );
		// The title is drawn one font line above the bottom edge of the header image.
		drawText( graphics, "序章", ScreenConfig.screenWidth >> 1, i + ( aboutImage.getHeight() - ScreenConfig.fontHeight ), 17 );
		graphics.setColor( 0xFACD89 );
		drawScrollText( graphics, hintLines, j, 200 );
		drawSliderBar( graphics, 1 );
	}

//-------------------------------------------------------
	public final void resetMenu()
	{
		scrollUp();
		advanceFrameTick();
		// Only keys 14 and 5 leave this screen; key 17 is not checked here.
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			ScreenConfig.setState( ( byte )7 );
		}
	}

//-------------------------------------------------------
	private void drawHintPanel( Graphics graphics, int i, int j, int k )
	{
		graphics.drawImage( aboutImage, ScreenConfig.screenWidth >> 1, j, Graphics.TOP | Graphics.HCENTER );
		// The tip board is centred a quarter of the header width left of the screen centre and
		// vertically centred within the header.
		graphics.drawImage( gameTipBoardImage, ( ScreenConfig.screenWidth >> 1 ) - ( aboutImage.getWidth() >> 2 ), j + ( ( aboutImage.getHeight() - gameTipBoardImage.getHeight() ) >> 1 ), Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFFF799 );
		drawText( graphics, "小提示", ScreenConfig.screenWidth >> 1, j + ( aboutImage.getHeight() - ScreenConfig.fontHeight ), Graphics.TOP | Graphics.HCENTER );
		graphics.setColor( 0xFACD89 );
		// i selects the hint set. Line l is drawn at k + l * fontHeight, left-aligned at cursorX.
		for( int l = 0; l < hintTexts[ i ].length; l++ )
		{
			drawText( graphics, hintTexts[ i ][ l ], cursorX, k + ( ScreenConfig.fontHeight * l ), Graphics.TOP | Graphics.LEFT );
		}
	}

//-------------------------------------------------------
	public final void drawOptionsMenu( Graphics graphics )
	{
		// optionIconsImage is two columns by five rows, normal entries on the left and the
		// highlighted one on the right. For example, highlighted entry 3 reads from x = i, y = 3 *
		// j.
		int i = optionIconsImage.getWidth() >> 1;
		int j = optionIconsImage.getHeight() / 5;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, 17 );
		for( int k = 0; k <= 4; k++ )
		{
			drawAnimatedIndicator( graphics, 76 + ( k * 28 ), false );
			drawClippedImage( graphics, optionIconsImage, 0, k * j, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 84 + ( k * 28 ) );
		}

		drawAnimatedIndicator( graphics, 76 + ( nextState * 28 ), true );
		drawClippedImage( graphics, optionIconsImage, i, nextState * j, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 84 + ( nextState * 28 ) );
		if( paused )
		{
			Graphics graphics1 = graphics;
			GameScreen r = this;

			int width = fieldMarker.getWidth();
			int rowH = r.fieldMarker.getHeight() / 3;
			r.drawDialogBackground( graphics1 );
			drawClippedImage( graphics1, r.fieldMarker, 0, rowH, width, rowH, ( ScreenConfig.screenWidth >> 1 ) - ( width >> 1 ), 220 );
		}
		else if( gameOver2 )
			drawHeader( graphics );
		drawCenterSoftKey( graphics );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void handleOptionsInput()
	{
		// As in the main menu, the two prompts consume input before the list. Confirming the
		// paused prompt goes to game state 11, and confirming gameOver2 exits the application.
		if( paused )
		{

			if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
			{
				GameState.setState( ( byte )11 );
				paused = false;
				return;
			}

			if( ScreenConfig.isKeyPressed( 18 ) )
				paused = false;

			return;
		}

		if( gameOver2 )
		{

			if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
			{
				gameOver2 = false;
				ScreenConfig.app.exitApp();
				return;
			}

			if( ScreenConfig.isKeyPressed( 18 ) )
				gameOver2 = false;

			return;
		}

		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			switch( nextState )
			{
				case 0:
					switchMode( ( byte )2 );
					break;

				case 1:
					GameState.setState( ( byte )5 );
					break;

				case 2:
					GameState.setState( ( byte )6 );
					getInstance().charIndex = 0;
					break;

				case 3:
					paused = true;
					break;

				case 4:
					gameOver2 = true;
					break;
			}
		}
		else if( ScreenConfig.isKeyPressed( 18 ) )
		{
			switchMode( ( byte )2 );
		}

		// Here nextState is the selected option, wrapping between 0 and 4.
		if( ScreenConfig.isKeyPressed( 11 ) || ScreenConfig.isKeyPressed( 2 ) )
		{
			nextState--;
			if( nextState < 0 )
			{
				nextState = 4;
				return;
			}
		}
		else if( ScreenConfig.isKeyPressed( 13 ) || ScreenConfig.isKeyPressed( 8 ) )
		{
			nextState++;
			if( nextState > 4 )
				nextState = 0;
		}
	}

//-------------------------------------------------------
	public final void drawLevelSelect( Graphics graphics )
	{
		// headerImage is a 2 by 2 grid, with the normal labels in the left column and the
		// highlighted ones in the right column, picked by soundIndex.
		int i = headerImage.getWidth() >> 1;
		int j = headerImage.getHeight() >> 1;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, 17 );
		drawAnimatedIndicator( graphics, 126, false );
		drawAnimatedIndicator( graphics, 154, false );
		drawClippedImage( graphics, headerImage, 0, 0, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 134 );
		drawClippedImage( graphics, headerImage, 0, j, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 162 );
		drawAnimatedIndicator( graphics, 126 + ( soundIndex * 28 ), true );
		drawClippedImage( graphics, headerImage, i, soundIndex * j, i, j, ( ScreenConfig.screenWidth >> 1 ) - ( i >> 1 ), 134 + ( soundIndex * 28 ) );
		drawCenterSoftKey( graphics );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void handleSoundMenu()
	{
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			switch( soundIndex )
			{
				case 0:
					setMusic( true );
					System.out.println( "开" );
					break;
				case 1:
					setMusic( false );
					break;
			}

			ScreenConfig.setState( ( byte )5 );
		}
		else if( ScreenConfig.isKeyPressed( 18 ) )
			ScreenConfig.setState( ( byte )5 );

		// soundIndex is set rather than stepped, so it stays 0 or 1 with no wrap-around.
		if( ScreenConfig.isKeyPressed( 11 ) || ScreenConfig.isKeyPressed( 2 ) )
			soundIndex = 0;
		else if( ScreenConfig.isKeyPressed( 13 ) || ScreenConfig.isKeyPressed( 8 ) )
			soundIndex = 1;
	}

//-------------------------------------------------------
	public final void handleSoundSettings()
	{
		if( ScreenConfig.isKeyPressed( 14 ) || ScreenConfig.isKeyPressed( 17 ) || ScreenConfig.isKeyPressed( 5 ) )
		{
			switch( soundIndex )
			{
				case 0:
					setMusicFlag( true );
					System.out.println( "开" );
					break;

				case 1:
					setMusicFlag( false );
					System.out.println( "关" );
					break;
			}

			GameState.setState( ( byte )4 );
		}
		else if( ScreenConfig.isKeyPressed( 18 ) )
		{
			GameState.setState( ( byte )4 );
		}

		if( ScreenConfig.isKeyPressed( 11 ) || ScreenConfig.isKeyPressed( 2 ) )
			soundIndex = 0;
		else if( ScreenConfig.isKeyPressed( 13 ) || ScreenConfig.isKeyPressed( 8 ) )
			soundIndex = 1;
	}

//-------------------------------------------------------
	public final void drawCharSelect( Graphics graphics )
	{
		headerImage.getWidth();
		headerImage.getHeight();
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, 17 );
		for( int l = 0; l < 3; l++ )
		{
			drawAnimatedIndicator( graphics, 96 + ( l * 28 ), false );
			// bootImage is two columns by three rows. Each entry is drawn from its row, and the
			// selected one is drawn again with the highlight flag set.
			drawFrameRow( graphics, bootImage, ScreenConfig.screenWidth >> 1, 104 + ( l * 28 ), bootImage.getWidth() >> 1, bootImage.getHeight() / 3, l, false );
		}

		drawAnimatedIndicator( graphics, 96 + ( charIndex * 28 ), true );
		drawFrameRow( graphics, bootImage, ScreenConfig.screenWidth >> 1, 104 + ( charIndex * 28 ), bootImage.getWidth() >> 1, bootImage.getHeight() / 3, charIndex, true );
		drawCenterSoftKey( graphics );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void drawIntro( Graphics graphics )
	{
		// On a 320-pixel-high screen the header sits at y = 16, the list starts at 53 and the list
		// box gets 240.
		int i = ScreenConfig.screenHeight / 20;
		int j = ScreenConfig.screenHeight / 6;
		int k = ( ScreenConfig.screenHeight * 3 ) / 4;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, 17 );
		graphics.drawImage( aboutImage, ScreenConfig.screenWidth >> 1, i, 17 );
		graphics.setColor( 0xFFF799 );
		drawText( graphics, "游戏简介", ScreenConfig.screenWidth >> 1, i + ( aboutImage.getHeight() - ScreenConfig.fontHeight ), 17 );
		graphics.setColor( 0xFACD89 );
		drawListBox( graphics, introText, cursorX, j, k, 20 );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void drawRules( Graphics graphics )
	{
		int i = ScreenConfig.screenHeight / 20;
		int j = ScreenConfig.screenHeight / 6;
		int k = ( ScreenConfig.screenHeight * 3 ) / 4;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, 17 );
		graphics.setColor( 0xFFF799 );
		graphics.drawImage( aboutImage, ScreenConfig.screenWidth >> 1, i, 17 );
		drawText( graphics, "游戏规则", ScreenConfig.screenWidth >> 1, i + ( aboutImage.getHeight() - ScreenConfig.fontHeight ), 17 );
		graphics.setColor( 0xFACD89 );
		drawListBox( graphics, labelsB, cursorX, j, k, 20 );
		drawRightSoftKey( graphics );
	}

//-------------------------------------------------------
	public final void drawControls( Graphics graphics )
	{
		int i = ScreenConfig.screenHeight / 20;
		int j = ScreenConfig.screenHeight / 6;
		int k = ( ScreenConfig.screenHeight * 3 ) / 4;
		graphics.drawImage( backgroundImage, ScreenConfig.screenWidth >> 1, 0, 17 );
		graphics.drawImage( aboutImage, ScreenConfig.screenWidth >> 1, i, 17 );
		graphics.setColor( 0xFFF799 );
		drawText( graphics, "操作说明", ScreenConfig.screenWidth >> 1, i + ( aboutImage.getHeight() - ScreenConfig.fontHeight ), 17 );
		graphics.setColor( 0xFACD89 );
		drawListBox( graphics, controlsText, cursorX, j, k, 20 );
		drawRightSoftKey( graphics );
	}

}
