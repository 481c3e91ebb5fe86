package game.canvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * GameCanvas with key/zone mapping and scaled rendering modes.
 * Modes:
 *   0 = Default (draw directly to screen)
 *   1 = Rotation (offscreen + rotate)
 *   2 = Stretch to screen size (nearest-neighbor)
 *   3 = Bilinear screen size (ARGB)
 *   4 = Skewed (offscreen small buffer, center on screen)
 */
public class ScalableGameCanvas extends GameCanvas {
	
	//pointer zones (B = Bottom, M = Mid, T = Top)
	boolean keyMappingEnabled;  // if true, key codes are remapped before dispatch
	boolean pointerZonesEnabled;  // if true, pointer presses are mapped to keypad zones
	int zoneLeftLimit, zoneRightLimit, zoneTopLimit, zoneBottomLimit;	// Zone limits for key
	int keyHashSource, keyHashTarget, keyStarSource, keyStarTarget, key0Source, key0Target,
	key1Source, key1Target, key2Source, key2Target,
	key3Source, key3Target, key4Source, key4Target,
	key5Source, key5Target, key6Source, key6Target,
	key7Source, key7Target, key8Source, key8Target,
	key9Source, key9Target, keySoftLeftSource, keySoftLeftTarget,
	keySoftRightSource, keySoftRightTarget, keyClearSource, keyClearTarget,
	keyBackSource, keyBackTarget;    //private source to target mapping
	int zoneTopLeftKey, zoneTopCenterKey, zoneTopRightKey, zoneMidLeftKey, zoneMidCenterKey, zoneMidRightKey, zoneBottomLeftKey, zoneBottomCenterKey, zoneBottomRightKey; // output keys
	//game key trackers
	boolean gameActionMappingEnabled;
	int fireActionCode, upActionCode, downActionCode, leftActionCode, rightActionCode;    //actual game key codes from Canvas
	int gameActionA, upActionAlt, gameActionB, leftActionAlt, fireActionAlt, rightActionAlt, gameActionC, downActionAlt, gameActionD; //private source to target mapping
	int keyFireCode, keyUpCode, keyDownCode, keyLeftCode, keyRightCode;                                // source key codes
	int keyNum1Code, keyNum2Code, keyNum3Code, keyNum4Code, keyNum5Code, keyNum6Code, keyNum7Code, keyNum8Code, keyNum9Code; // source key codes
	// Offscreen drawing surface (modes 1 to 4)
	Image offscreenImage; // drawing target in modes 1 (rotation), 2 (nearest), 3 (bilinear), 4 (skewed)
	
	//resize control
	boolean useNativeSize;
	
	// Rendering state
	int renderRotation; // Rotation type
	int renderMode; // Rendering mode: 0=Default,1=Rotation,2=Stretch(nearest),3=Stretch(bilinear),4=Skewed
	
	// Target screen size used for modes 2, 3, 4
	int logicalWidth;
	int logicalHeight;
	
	// Offscreen buffer size for modes 2, 3, 4
	int bufferWidth;
	int bufferHeight;
	boolean fullScreenEnabled;   // If true, set device fullscreen automatically
	
	/**
	 * Creates default screen size canvas without key suppression.
	 */
	protected ScalableGameCanvas() {
		super(false);
		initDefaults();
	}
	
	/**
	 * Creates default screen size canvas.
	 * @param suppressKeyEvents passed on to GameCanvas
	 */
	protected ScalableGameCanvas(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
		initDefaults();
	}
	
	
	/**
	 * Sets initial default values
	 */
	private void initDefaults() {
		//set defaults
		keyMappingEnabled = true;		// Redirect keys by default
		pointerZonesEnabled = true;		// Enable pointer zone handling
		
		//zone limits
		zoneLeftLimit = 0 + 80; // Left zone limit 0 to 79 =80, small size
		zoneRightLimit = 160; // Zone limit 80 to 159, middle larger area
		zoneTopLimit = zoneLeftLimit + 27; // Zone limit 107
		zoneBottomLimit = 220 - 6; // Zone limit 214
		
		//numeric key defaults
		keyHashSource = '#';
		keyHashTarget = '#';
		keyStarSource = '*';
		keyStarTarget = '*';
		key0Source = '0';
		key0Target = '0';
		key1Source = '1';
		key1Target = '1';
		key2Source = '2';
		key2Target = '2';
		key3Source = '3';
		key3Target = '3';
		key4Source = '4';
		key4Target = '4';
		key5Source = '5';
		key5Target = '5';
		key6Source = '6';
		key6Target = '6';
		key7Source = '7';
		key7Target = '7';
		key8Source = '8';
		key8Target = '8';
		key9Source = '9';
		key9Target = '9';
		keySoftLeftSource = -30;
		keySoftLeftTarget = -6;
		keySoftRightSource = -31;
		keySoftRightTarget = -7;
		keyClearSource = -8;
		keyClearTarget = -8;
		keyBackSource = -9;
		keyBackTarget = -9;
		
		// Pointer zone defaults (numeric tokens)
		zoneTopLeftKey = key1Source;
		zoneTopCenterKey = key2Source;
		zoneTopRightKey = key3Source;
		zoneMidLeftKey = key4Source;
		zoneMidCenterKey = key5Source;
		zoneMidRightKey = key6Source;
		zoneBottomLeftKey = keyHashSource;
		zoneBottomCenterKey = key8Source;
		zoneBottomRightKey = keyStarSource;
		
		// Game key defaults
		gameActionMappingEnabled = false;   // game key code same as Canvas keys.
		
		fireActionCode = Canvas.FIRE;
		upActionCode = Canvas.UP;
		downActionCode = Canvas.DOWN;
		leftActionCode = Canvas.LEFT;
		rightActionCode = Canvas.RIGHT;
		
		gameActionA = Canvas.GAME_A;
		upActionAlt = Canvas.UP;
		gameActionB = Canvas.GAME_B;
		leftActionAlt = Canvas.LEFT;
		fireActionAlt = Canvas.FIRE;
		rightActionAlt = Canvas.RIGHT;
		gameActionC = Canvas.GAME_C;
		downActionAlt = Canvas.DOWN;
		gameActionD = Canvas.GAME_D;
		
		keyFireCode = -5;
		keyUpCode = -1;
		keyDownCode = -2;
		keyLeftCode = -3;
		keyRightCode = -4;
		
		keyNum1Code = '1';
		keyNum2Code = '2';
		keyNum3Code = '3';
		keyNum4Code = '4';
		keyNum5Code = '5';
		keyNum6Code = '6';
		keyNum7Code = '7';
		keyNum8Code = '8';
		keyNum9Code = '9';
		
		offscreenImage = null;    // lazily allocated as needed
		
		fullScreenEnabled = true;   // Enable fullscreen
		useNativeSize = true;      // Use the canvas size as target size
		
		renderRotation = Sprite.TRANS_ROT270;
		renderMode = 0;
		
		bufferWidth = 176; // Default smaller buffer; adjust as needed
		bufferHeight = 220;
		
		// Full-screen mode is requested before the size is read, since it can change the size
		// Canvas reports.
		if (fullScreenEnabled) {
			setFullScreenMode(true);
		}
		
		// Set target size either from the canvas or from the design size
		if (useNativeSize) {
			// Calls the superclass getWidth and getHeight, which the overrides here also answer
			// while logicalWidth and logicalHeight are still zero, as they are at this point.
			logicalWidth = super.getWidth();
			logicalHeight = super.getHeight();
		} else {
			logicalWidth = 176; // Your design size
			logicalHeight = 220;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////Keys and Mapping////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	//keyCode mapping
	private int mapKeyCode(int keyCode) {
		// Sources are tested in this order and the first match wins, so a later source sharing a
		// code is never reached. With the defaults, only the soft keys change: -30 becomes -6 and
		// -31 becomes -7.
		if (keyMappingEnabled) {
			if (keyCode == keyHashSource) {
				return keyHashTarget;
			} else if (keyCode == keyStarSource) {
				return keyStarTarget;
			} else if (keyCode == key0Source) {
				return key0Target;
			} else if (keyCode == key1Source) {
				return key1Target;
			} else if (keyCode == key2Source) {
				return key2Target;
			} else if (keyCode == key3Source) {
				return key3Target;
			} else if (keyCode == key4Source) {
				return key4Target;
			} else if (keyCode == key5Source) {
				return key5Target;
			} else if (keyCode == key6Source) {
				return key6Target;
			} else if (keyCode == key7Source) {
				return key7Target;
			} else if (keyCode == key8Source) {
				return key8Target;
			} else if (keyCode == key9Source) {
				return key9Target;
			//special softkeys
			} else if (keyCode == keySoftLeftSource) {
				return keySoftLeftTarget;
			} else if (keyCode == keySoftRightSource) {
				return keySoftRightTarget;
			} else if (keyCode == keyClearSource) {
				return keyClearTarget;
			} else if (keyCode == keyBackSource) {
				return keyBackTarget;
			} else {
				return keyCode;
			}
		} else {
			return keyCode;   //unmapped key code
		}
	}
	
	//Mapped intercept keys
	protected void keyPressed(int keyCode) {
		//dispatch the mapped key
		onGameKeyPressed(mapKeyCode(keyCode));
	}
	
	protected void keyReleased(int keyCode) {
		//dispatch the mapped key
		onGameKeyReleased(mapKeyCode(keyCode));
	}
	
	protected void keyRepeated(int keyCode) {
		//dispatch the mapped key
		onGameKeyRepeated(mapKeyCode(keyCode));
	}
	
	/**
	 * Override with keys redirected
	 * @param keyCode
	 */
	public void onGameKeyPressed(int keyCode) {
	}
	
	public void onGameKeyReleased(int keyCode) {
	}
	
	public void onGameKeyRepeated(int keyCode) {
	}
	
	//mapped game keys
	public int getGameAction(int keyCode) {
	
		// Unmatched codes, and every code while mapping is disabled, fall back to the Canvas
		// mapping.
		if (gameActionMappingEnabled) {
			if (keyCode == keyFireCode) {
				return fireActionCode;
			} else if (keyCode == keyUpCode) {
				return upActionCode;
			} else if (keyCode == keyDownCode) {
				return downActionCode;
			} else if (keyCode == keyLeftCode) {
				return leftActionCode;
			} else if (keyCode == keyRightCode) {
				return rightActionCode;
			//private charmap
			} else if (keyCode == keyNum1Code) { // 1
				return gameActionA;
			} else if (keyCode == keyNum2Code) { // 2
				return upActionAlt;
			} else if (keyCode == keyNum3Code) { // 3
				return gameActionB;
			} else if (keyCode == keyNum4Code) { //  4
				return leftActionAlt;
			} else if (keyCode == keyNum5Code) { // 5
				return fireActionAlt;
			} else if (keyCode == keyNum6Code) { // 6
				return rightActionAlt;
			} else if (keyCode == keyNum7Code) { // 7
				return gameActionC;
			} else if (keyCode == keyNum8Code) { // 8
				return downActionAlt;
			} else if (keyCode == keyNum9Code) { // 9
				return gameActionD;
			} else {
				return super.getGameAction(keyCode);
			}
		} else {
			return super.getGameAction(keyCode);
		}
	}
	
	//Pointer
	public void pointerPressed(int x, int y) {
		if (pointerZonesEnabled) {
			// Map the touched zone to a keypad key
			if (x < zoneLeftLimit) {
				if (y < zoneTopLimit)
					onGameKeyPressed(zoneTopLeftKey);
				else if (y >= zoneTopLimit && y < zoneBottomLimit)
					onGameKeyPressed(zoneMidLeftKey);
				else if (y >= zoneBottomLimit)
					onGameKeyPressed(zoneBottomLeftKey);
				return;
			}
			if (x >= zoneLeftLimit && x < zoneRightLimit) {
				if (y < zoneTopLimit)
					onGameKeyPressed(zoneTopCenterKey);
				else if (y >= zoneTopLimit && y < zoneBottomLimit)
					onGameKeyPressed(zoneMidCenterKey);
				else if (y >= zoneBottomLimit)
					onGameKeyPressed(zoneBottomCenterKey);
				return;
			}
			if (x >= zoneRightLimit) {
				if (y < zoneTopLimit)
					onGameKeyPressed(zoneTopRightKey);
				else if (y >= zoneTopLimit && y < zoneBottomLimit)
					onGameKeyPressed(zoneMidRightKey);
				else if (y >= zoneBottomLimit)
					onGameKeyPressed(zoneBottomRightKey);
				return;
			}
		}
	}

	public void pointerReleased(int x, int y) {
		if (pointerZonesEnabled) {
			// Map the touched zone to a keypad key
			if (x < zoneLeftLimit) {
				if (y < zoneTopLimit)
					onGameKeyReleased(zoneTopLeftKey);
				else if (y >= zoneTopLimit && y < zoneBottomLimit)
					onGameKeyReleased(zoneMidLeftKey);
				else if (y >= zoneBottomLimit)
					onGameKeyReleased(zoneBottomLeftKey);
				return;
			}
			if (x >= zoneLeftLimit && x < zoneRightLimit) {
				if (y < zoneTopLimit)
					onGameKeyReleased(zoneTopCenterKey);
				else if (y >= zoneTopLimit && y < zoneBottomLimit)
					onGameKeyReleased(zoneMidCenterKey);
				else if (y >= zoneBottomLimit)
					onGameKeyReleased(zoneBottomCenterKey);
				return;
			}
			if (x >= zoneRightLimit) {
				if (y < zoneTopLimit)
					onGameKeyReleased(zoneTopRightKey);
				else if (y >= zoneTopLimit && y < zoneBottomLimit)
					onGameKeyReleased(zoneMidRightKey);
				else if (y >= zoneBottomLimit)
					onGameKeyReleased(zoneBottomRightKey);
				return;
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	public int getWidth() {
		// GameCanvas sizes its buffer from these before initDefaults has set the logical size.
		if (logicalWidth == 0) {
			return super.getWidth();
		}
		// In mode 1 the reported size is swapped to match the rotated buffer that renderContent
		// draws into.
		switch (renderMode) {
			case 1:
				return logicalHeight; // swapped for rotation
			default:
				return logicalWidth;
		}
	}
	
	public int getHeight() {
		if (logicalHeight == 0) {
			return super.getHeight();
		}
		switch (renderMode) {
			case 1:
				return logicalWidth; // swapped
			default:
				return logicalHeight;
		}
	}
	
	/**
	 * A renderMode outside 0 to 4 draws nothing.
	 */
	public void paint(Graphics g) {
		switch (renderMode) {
			case 0: {
			// Direct drawing to screen
				renderContent(g);
				break;
			}
			case 1: {
			// Rotation using an offscreen buffer with swapped clip size, then drawRegion with the rotation
				if (offscreenImage == null) {
					try {
						offscreenImage = Image.createImage(g.getClipHeight(), g.getClipWidth()); // swapped clip size
						Graphics offG = offscreenImage.getGraphics();
						offG.setColor(0x000000);
						offG.fillRect(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
					} catch (Exception e) {
					}
				}
				// Image.getGraphics returns a new Graphics on each call, so the translation below
				// is applied once per frame and does not accumulate.
				Graphics offG = offscreenImage.getGraphics();
				offG.translate(g.getTranslateX(), g.getTranslateY());
				offG.setClip(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
				renderContent(offG);
				// Apply the configured rotation
				g.drawRegion(offscreenImage, 0, 0, offscreenImage.getWidth(), offscreenImage.getHeight(), renderRotation, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 2: {
			// Stretch to screen size using nearest-neighbor scaling
				if (offscreenImage == null) {
					try {
						offscreenImage = Image.createImage(bufferWidth, bufferHeight);
						Graphics offG = offscreenImage.getGraphics();
						offG.setColor(0x000000);
						offG.fillRect(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
					} catch (Exception e) {
					}
				}
				Graphics offG = offscreenImage.getGraphics();
				// Render content into the buffer
				offG.translate(g.getTranslateX(), g.getTranslateY());
				offG.setClip(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
				renderContent(offG);
				// Now scale buffer to logical size (nearest) then draw region to screen
				Image scaled = scaleNearest(offscreenImage, logicalWidth, logicalHeight);
				g.drawRegion(scaled, 0, 0, logicalWidth, logicalHeight, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 3: {
			// Stretch to screen size using bilinear scaling (ARGB)
				if (offscreenImage == null) {
					try {
						offscreenImage = Image.createImage(bufferWidth, bufferHeight);
						Graphics offG = offscreenImage.getGraphics();
						offG.setColor(0x000000);
						offG.fillRect(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
					} catch (Exception e) {
					}
				}
				Graphics offG = offscreenImage.getGraphics();
				// Render content into the buffer
				offG.translate(g.getTranslateX(), g.getTranslateY());
				offG.setClip(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
				renderContent(offG);
				// Scale to logical size using bilinear into ARGB image, then draw region
				Image scaled = scaleBilinear(offscreenImage, logicalWidth, logicalHeight);
				g.drawRegion(scaled, 0, 0, logicalWidth, logicalHeight, Sprite.TRANS_NONE, 0, 0,
					Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 4: {
			// Skewed: draw into offscreen small buffer and map it to a target region on screen.
				if (offscreenImage == null) {
					try {
						offscreenImage = Image.createImage(bufferWidth, bufferHeight);
						Graphics offG = offscreenImage.getGraphics();
						offG.setColor(0x000000);
						offG.fillRect(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
					} catch (Exception e) {
					}
				}
				Graphics offG = offscreenImage.getGraphics();
				offG.translate(g.getTranslateX(), g.getTranslateY());
				offG.setClip(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
				renderContent(offG);
				
				// Simple mapping: center the buffer on screen without rotation
				int destX = (logicalWidth - bufferWidth) / 2;
				int destY = (logicalHeight - bufferHeight) / 2;
				g.drawRegion(offscreenImage, 0, 0, bufferWidth, bufferHeight, Sprite.TRANS_NONE, destX, destY,
					Graphics.TOP | Graphics.LEFT);
				break;
			}
		}
	}
	
	// Override this method for your content rendering
	// "g" is offscreen if rendering in buffer mode
	public void renderContent(Graphics g) {
		// Custom rendering code here
	}

	/**
	 * Trigger repaint
	 */
	public void refresh() {
		repaint();
	}
	
	public void flushGraphics() {
		super.flushGraphics();
	}
	
	// Maps the flushed region to screen coordinates for the active mode
	public void flushGraphics(int x, int y, int width, int height) {
		int destX = 0;
		int destY = 0;
		int destW = 0;
		int destH = 0;
		// Until an offscreen buffer exists, the region is flushed as given, whatever the mode.
		if (offscreenImage != null) {
			switch (renderMode) {
				case 0: {
					// Direct: flush with original clip
					destX = x;
					destY = y;
					destW = width;
					destH = height;
					break;
				}
				case 1: {
					// Rotation: map the flushed region from buffer to screen
					// TRANS_ROT270: (x,y,w,h) -> (y, bufferWidth - x - w, h, w)
					if (renderRotation == Sprite.TRANS_ROT270) {
						destX = y;
						destY = offscreenImage.getWidth() - x - width;
						destW = height;
						destH = width;
					}
					// TRANS_ROT90: (x,y,w,h) -> (bufferHeight - y - h, x, h, w)
					if (renderRotation == Sprite.TRANS_ROT90) {
						destX = offscreenImage.getHeight() - y - height;
						destY = x;
						destW = height;
						destH = width;
					}
					break;
				}
				case 2:
				case 3: {
					// Scaled/stretch: buffer regions to screen, multiplying before dividing so that
					// a scale such as 240 / 176 is kept; the far edge rounds up
					destX = x * logicalWidth / bufferWidth;
					destY = y * logicalHeight / bufferHeight;
					destW = ((x + width) * logicalWidth + bufferWidth - 1) / bufferWidth - destX;
					destH = ((y + height) * logicalHeight + bufferHeight - 1) / bufferHeight - destY;
					break;
				}
				case 4: {
					// Skewed: reduced buffer mapped to screen centered
					destX = x + (logicalWidth - bufferWidth) / 2;
					destY = y + (logicalHeight - bufferHeight) / 2;
					destW = width;
					destH = height;
					break;
				}
				default:
					destX = x;
					destY = y;
					destW = width;
					destH = height;
					break;
			}
		} else {
			destX = x;
			destY = y;
			destW = width;
			destH = height;
		}
		super.flushGraphics(destX, destY, destW, destH);
	}

	/**
	 * Creates a scaled image using the nearest neighbor method.
	 *
	 * @param src
	 *      The source image.
	 * @param dW
	 *      The requested destination image width.
	 * @param dH
	 *      The requested destination image height.
	 * @return The destination image.
	 */
	private static Image scaleNearest(Image src, int dW, int dH) {

		int sW = src.getWidth();
		int sH = src.getHeight();
		int len = sW * sH;
		int data[] = new int[len];
		src.getRGB(data, 0, sW, 0, 0, sW, sH);

		int[] buf1 = new int[dH];
		int[] buf2 = new int[dW];

		// compute the sampled y coordinates
		int src_y = 0;
		int dst_y = 0;
		int y = 0;
		int idy = 0;
		// Both counters step over the larger of the two heights, and each advances when its error
		// term passes that bound. This fills buf1 with the source row for each destination row
		// without division.
		int steps = sH > dH ? sH : dH;
		for (int i = 0; i <= steps; i++) {
			buf1[dst_y] = src_y;
			y = y + sH;
			idy = idy + dH;
			if (y > steps) {
				y -= steps;
				src_y++;
			}
			if (idy > steps) {
				idy -= steps;
				dst_y++;
			}
		}

		// compute the sampled x coordinates
		int src_x = 0;
		int dst_x = 0;
		int x_inc = 0;
		int dix = 0;
		steps = sW > dW ? sW : dW;
		for (int i = 0; i <= steps; i++) {
			// The short cast keeps source x values correct only up to 32767.
			buf2[dst_x] = (short) src_x;
			x_inc += sW;
			dix += dW;
			if (x_inc > steps) {
				x_inc -= steps;
				src_x++;
			}
			if (dix > steps) {
				dix -= steps;
				dst_x++;
			}
		}

		int[] out = new int[dW * dH];
		int d = 0;
		int p = 0;
		y = -1;
		for (int t = 0; t < dH; t++) {
			// Repeated source rows, as when upscaling, copy the previous output row instead of
			// sampling again. The first row always samples, because y starts at -1.
			if (y == buf1[t]) {
				// same source row as before: copy the previous output row
				System.arraycopy(out, d - dW, out, d, dW);
			} else {
				p = buf1[t] * sW;
				int q = 0;
				for (int s = 0; s < dW; s++) {
					out[d + q] = data[p + buf2[s]];
					q++;
				}
			}
			y = buf1[t];
			d += dW;
		}

		// Alpha is ignored, so the result is opaque.
		return Image.createRGBImage(out, dW, dH, false);
	}

	/**
	 * Create image with alpha from ARGB data
	 * @param data
	 * @param width
	 * @param height
	 * @return
	 */
	private Image createArgbImage(int[] data, int width, int height) {
		return Image.createRGBImage(data, width, height, true);
	}
	
	/**
	 * Create ARGB argb 32 bit array
	 * @param img
	 * @return
	 */
	private int[] getArgbPixels(Image img) {
		int width = img.getWidth();
		int height = img.getHeight();
		int[] pixels = new int[width * height];
		img.getRGB(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
	
	/**
	 * Scale with bilinear (8.8 fixed point), output is opaque and brightened by 5/4.
	 * @param src
	 * @param dstW
	 * @param dstH
	 * @return
	 */
	private Image scaleBilinear(Image src, int dstW, int dstH) {
		// This is 8.8 fixed point. Scaling 176 to 240 gives (176 << 8) / 240 = 187, so each
		// destination column steps about 0.73 source pixels, and the low 8 bits are the blend
		// weight.
		int x_ratio = (src.getWidth() << 8) / dstW;
		int y_ratio = (src.getHeight() << 8) / dstH;
		int width = src.getWidth();
		int height = src.getHeight();
		int[] dest = new int[dstW * dstH];
		int[] img = getArgbPixels(src);
		int srcY = 0;
		int offset = 0;

		for (int i = 0; i < dstH; i++) {
			int srcX = 0;
			// Clamping keeps row y + 1 in range, and the same clamp applies to columns. The source
			// must be at least 2 pixels wide and tall, or indexes go below zero. The weights still
			// come from srcX and srcY, so edge pixels keep their fractional weight.
			int y = srcY >> 8;
			// use (height - 2) to avoid exception at the bottom border
			if (y >= height - 1)
				y = height - 2;
			int rowIndex = width * y;
			for (int j = 0; j < dstW; j++) {
				int x = srcX >> 8;
				// use (width - 2) to avoid exception at the right border
				if (x >= width - 1)
					x = width - 2;
				// Pixels are split into alpha/green and red/blue pairs, so each multiply blends
				// two 8-bit channels at once in separate 16-bit lanes. With weights summing to
				// 256, a channel peaks at 0xff00 and never spills into its neighbour.
				int a = img[rowIndex + x]; // top left
				int b = img[rowIndex + x + 1]; // top right corner
				int c = img[rowIndex + width + x]; // bottom left corner
				int d = img[rowIndex + width + x + 1]; // bottom right corner
				int x_diff = srcX & 0xff;
				int y_diff = srcY & 0xff;
				// interpolate horizontally, alpha/green and red/blue channels separately
				int topAg = ((a & 0xff00ff00) >> 8) * (256 - x_diff) + ((b & 0xff00ff00) >> 8) * x_diff;
				int topRb = (a & 0xff00ff) * (256 - x_diff) + (b & 0xff00ff) * x_diff;
				int bottomAg = ((c & 0xff00ff00) >> 8) * (256 - x_diff) + ((d & 0xff00ff00) >> 8) * x_diff;
				int bottomRb = (c & 0xff00ff) * (256 - x_diff) + (d & 0xff00ff) * x_diff;
				// interpolate vertically
				int ag = ((topAg & 0xff00ff00) >> 8) * (256 - y_diff) + ((bottomAg & 0xff00ff00) >> 8) * y_diff;
				int rb = ((topRb >> 8) & 0xff00ff) * (256 - y_diff) + ((bottomRb >> 8) & 0xff00ff) * y_diff;
				// brighten by 5/4, force opaque alpha
				int outAg = (((ag >> 8) & 0xff00ff) * 5 >> 2) | 0xff0000;
				int outRb = ((rb >> 8) & 0xff00ff) * 5 >> 2;
				// saturate overflowing channels
				if ((outAg & 0x100) == 256) {
					outAg |= 0xff;
				}
				if ((outRb & 0x100) == 256) {
					outRb |= 0xff;
				}
				if ((outRb & 0x1000000) == 16777216) {
					outRb |= 0xff0000;
				}
				// Bit 8 of each lane holds the carry from the 5/4 brightening. A channel of 200
				// becomes 250, while 220 becomes 275, sets the carry and is saturated to 255 by
				// the tests above. The final masks drop the carry bits, and alpha is 0xff for
				// every pixel.
				dest[offset++] = ((outAg << 8) & 0xff00ff00) + (outRb & 0xff00ff);
				srcX += x_ratio;
			}
			srcY += y_ratio;
		}
		return createArgbImage(dest, dstW, dstH);
	}
	
}
