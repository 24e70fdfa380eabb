/*
 * Runs the training hub: a browser that pans the camera among four stations, two bag mini-games,
 * and the hand-off to fights. The byte field state picks the mode. update() advances it each
 * frame, handleKey() and the key-release hooks feed it input, and paint() draws the matching
 * overlay over the 3D models. Inside the bag games a second counter, step, runs intro, tutorial,
 * play, result tally and return, while phase, timer and lastKey drive single targets. Results go
 * into GameState through applyTrainingResult(), which also runs once at construction and saves
 * when a session was pending.
 */
package unnamed;

import com.superscape.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * Values of state: 1 start, 4 fade-in, 5 location browsing, 2 heavy bag game, 3 speed bag game, 6
 * sparring launch, 7 title-fight launch, 8 message popup, 9 pause menu.
 */
public final class TrainingScreen extends BaseLayer {
	/**
	 * Starting at 1 makes the first update() arm the fade-in.
	 */
	public byte state = 1;
	
	/**
	 * Draw list for paint(), in the order room, door, ring, heavy bag, speed bag, lights.
	 */
	private Model[] models;
	public TexturedModel roomModel;
	public TexturedModel doorModel;
	public M3gModel lightsModel;
	public M3gModel ringModel;
	public M3gModel heavyBagModel;
	public M3gModel speedBagModel;
	private Image leftArrow;
	private Image rightArrow;
	private Image cornerImage;		
	/**
	 * Title overlays per location as animateTransition assigns them: firstLabel for 1, titleLabel
	 * for 2, secondLabel for 3, thirdLabel for 4.
	 */
	private FadeOverlay firstLabel;
	private FadeOverlay titleLabel;
	private FadeOverlay thirdLabel;
	private FadeOverlay secondLabel;
	/**
	 * Status shown at a training station that is neither open nor maxed; leftLabel marks an open
	 * station and rightLabel a maxed one.
	 */
	private FadeOverlay centerLabel;	
	/**
	 * Indexed by 3 - titleFightsLeft - 1, so 2 fights left picks index 0 and 0 left picks index 2.
	 */
	private FadeOverlay[] numberLabels;
	private FadeOverlay leftLabel;
	private FadeOverlay rightLabel;
	/**
	 * The pair painted in browser mode; animateTransition swaps them and sets their alpha.
	 */
	private FadeOverlay currentTitle;
	private FadeOverlay currentStatus;	
	/**
	 * barOne to barFive form the in-game score readout at y 196.
	 */
	private DigitSprite barOne;
	private DigitSprite barTwo;
	private DigitSprite barThree;
	private DigitSprite barFour;
	private DigitSprite barFive;
	private DigitSprite scoreBar;
	private DigitSprite heavyBagBar;
	private DigitSprite leftHitBar;
	private DigitSprite rightHitBar;
	/**
	 * Gates drawing of the heavy bag prompt, true only while a target waits for its key.
	 */
	private boolean targetVisible;
	private Image backdrop;
	/**
	 * When true, paint() blits backdrop, the bag scene pre-rendered at the end of the intro.
	 */
	private boolean offscreenReady;
	/**
	 * Counts up in the intro and result steps and down during play, where <= 0 means the current
	 * window or gap is over.
	 */
	private int timer;	
	/**
	 * Heavy bag: 0 waits in the gap, 1 shows a target. Speed bag: 0 is the hit window, 1 the gap
	 * before the next side.
	 */
	private int phase;
	private int attempts;
	private int expectedKey;
	private int score;
	private int firstGain;
	private int secondGain;
	private int cappedFirstGain;
	private int cappedSecondGain;	
	/**
	 * shownScore, shownRow and shownCol are the values on the result panel; -1 hides a number.
	 */
	private int shownScore;
	private int shownRow, shownCol;
	/**
	 * Side the speed bag expects: 0 left, 1 centre, 2 right, matching the marker positions in
	 * paint().
	 */
	private byte targetSide;
	/**
	 * -1 draws no speed-bag markers; 3 matches no side, so all three use the unlit sprite.
	 */
	private byte highlightIndex;
	private boolean hitFlag;
	/**
	 * Last released key during play; 9999 means none.
	 */
	private int lastKey;
	private int popupHeight;
	private int popupWidth;
	private Popup popup;
	private Popup pausePopup;
	public Random random;
	/**
	 * Makes the door animation play once per screen instance.
	 */
	private boolean doorOpened;
	/**
	 * Set in states 2, 3 and 5 and cleared in 8; in browser mode key 8 opens screen 9 only when it
	 * is set.
	 */
	private boolean paused;
	private int step;
	/**
	 * Sub-step of the animated result tally in step 21.
	 */
	private int resultStep;
	public int fadeTime;
	public int transitionTime;
	public Popup messagePopup;
	/**
	 * Offset into Strings.texts from 19 for the browser message popup.
	 */
	public int messageIndex;
	/**
	 * savedState and savedTimer hold the state and timer from before the pause menu, for
	 * closePauseMenu.
	 */
	public byte savedState;
	public int savedTimer;
	
	/**
	 * Fills a new mutable image with one flat colour, then lets DrawUtil.drawLabel draw src and
	 * the text on top. The result is exactly width by height.
	 */
	private Image createLabelImage(Image src, int width, int height, String text, int textColor, boolean flag) {
		Image img = Image.createImage(width, height);
		Graphics gc = img.getGraphics();
		gc.setColor(0x8284);
		gc.fillRect(0, 0, width, height);
		DrawUtil.drawLabel(gc, 0, 0, src, width, height, text, textColor, flag);
		return img;
	}
	
	/**
	 * Loads image group 5 and bakes every label overlay. The arrow and corner images are fetched
	 * before unloadAll, so this screen keeps references to them. Then it builds the models and
	 * stages the first transition.
	 */
	public TrainingScreen() {
		this.targetVisible = false;
		this.backdrop = Image.createImage(176, 220);
		this.offscreenReady = false;
		this.highlightIndex = -1;
		this.random = new Random();
		this.doorOpened = false;
		
		SoundPlayer.playMusic((byte) 12);
		SoundPlayer.stopAll();
		// Ends on an empty sequence, the same call used when a bag game tears down.
		SoundPlayer.playSequence(new byte[] {});
		
		ImageLoader.loadGroup((byte) 5);
		
		// Heading text plus a level-specific line, texts[8 + level], split by a newline.
		String text = new StringBuffer().append(Strings.texts[7]).append("\n").append(Strings.texts[8 + GameState.level]).toString();
		Image labelImg1 = this.createLabelImage(ImageLoader.getImage((byte) 43), 104, 60, text, 0x4, true);
		this.titleLabel = new FadeOverlay(labelImg1, 36, 153);
		
		Image labelImg2 = this.createLabelImage(ImageLoader.getImage((byte) 42), 93, 40, Strings.texts[12], 0x2, false);
		this.firstLabel = new FadeOverlay(labelImg2, 41, 153);
		
		Image labelImg3 = this.createLabelImage(ImageLoader.getImage((byte) 44), 93, 40, Strings.texts[13], 0x2, false);
		this.secondLabel = new FadeOverlay(labelImg3, 41, 153);
		
		Image labelImg4 = this.createLabelImage(ImageLoader.getImage((byte) 45), 93, 40, Strings.texts[14], 0x2, false);
		this.thirdLabel = new FadeOverlay(labelImg4, 41, 153);
		
		Image labelImg5 = TextRenderer.renderText(Strings.texts[15], 33412);
		// Centred on the 176-pixel-wide screen: a 100-pixel image gets x = (176 - 100) / 2 = 38.
		this.centerLabel = new FadeOverlay(labelImg5, (176 - labelImg5.getWidth()) / 2, 133);
		
		this.numberLabels = new FadeOverlay[3];
		// Three labels built from texts[16] followed by the numbers 1, 2 and 3.
		for (int i = 0; i < 3; i++) {
			Image rawImg = TextRenderer.renderText(new StringBuffer().append(Strings.texts[16]).append(" ").append(i + 1).toString(), 33412);
			this.numberLabels[i] = new FadeOverlay(rawImg, (176 - rawImg.getWidth()) / 2, 133);
		}

		Image labelImg6 = TextRenderer.renderText(Strings.texts[17], 33412);
		this.leftLabel = new FadeOverlay(labelImg6, (176 - labelImg6.getWidth()) / 2, 133);
		
		Image labelImg7 = TextRenderer.renderText(Strings.texts[18], 33412);
		this.rightLabel = new FadeOverlay(labelImg7, (176 - labelImg7.getWidth()) / 2, 133);
		
		this.leftArrow = ImageLoader.getImage((byte) 46);
		this.rightArrow = ImageLoader.getImage((byte) 47);
		this.cornerImage = ImageLoader.getImage((byte) 32);
		
		ImageLoader.unloadAll();
		// Starts on location 1's labels; the first transition picks from there.
		this.currentTitle = this.firstLabel;
		this.currentStatus = this.leftLabel;
		camera.setPosition(0.0F, 0.0F, 0.0F);
		camera.setOrientation(0.0F, 0.0F);
		this.roomModel = new TexturedModel("/train_room.mbac", "/t_room_n.bmp", camera, TexturedModel.DEFAULT_FLAGS);
		this.doorModel = new TexturedModel("/train_door.mbac", "/t_door_n.bmp", camera, TexturedModel.DEFAULT_FLAGS);
		this.doorModel.loadAnimations(new float[][] {{100.0F,0.0F,900.0F},}, "/train_door.mtra");
		this.ringModel = new M3gModel("/train_ring.m3g", camera);
		this.lightsModel = new M3gModel("/train_lights.m3g", camera);
		this.heavyBagModel = new M3gModel("/heavybag.m3g", camera);
		this.heavyBagModel.setOffset(0.0F, 0.0F, -0.3F);
		this.heavyBagModel.setPoints(new float[][] {{100.0F,0.0F,200.0F},{100.0F,0.0F,1200.0F},{100.0F,1200.0F,2400.0F},});
		this.speedBagModel = new M3gModel("/speedbag.m3g", camera);
		this.speedBagModel.setOffset(0.0F, 0.0F, -0.3F);
		this.speedBagModel.setPoints(new float[][] {{100.0F,0.0F,200.0F},{100.0F,333.0F,666.0F},{100.0F,666.0F,1000.0F},{100.0F,1000.0F,1333.0F},});
		// The ring scene gets its own camera copied from the heavy bag scene.
		Camera camera = new Camera();
		// M3G getProjection fills fovy, aspect, near and far for a perspective camera, and
		// setPerspective takes them in that order.
		float[] arr = new float[4];
		this.heavyBagModel.worlds[0].getActiveCamera().getProjection(arr);
		camera.setPerspective(arr[0], arr[1], arr[2], arr[3]);
		Transform transform = new Transform();
		this.heavyBagModel.worlds[0].getActiveCamera().getTransform(transform);
		camera.setTransform(transform);
		this.ringModel.worlds[0].addChild(camera);
		this.ringModel.worlds[0].setActiveCamera(camera);
		// Kept in step with the world's active camera so the ring model refers to the new camera.
		this.ringModel.cameras[0] = camera;
		this.models = (new Model[] {this.roomModel, this.doorModel, this.ringModel, this.heavyBagModel, this.speedBagModel, this.lightsModel,});
		// No session has run on this new instance, so both gains are 0 here. A previousLocation of
		// 3 or 4 only closes that training and saves, and previousLocation ends at 0.
		this.applyTrainingResult();
		defaultFont = Fonts.defaultFont;
	}

	/**
	 * Every path returns true, so the key counts as handled whatever state is active.
	 */
	public final boolean handleKey(int key) {
		switch (state) {
			case 2:
			case 3:
				// Key 8 pauses only during play (step 10); at other steps key 8 falls to the next
				// test and is ignored.
				if (this.isPlaying() && key == 8) {
					this.openPauseMenu();
					break;
				}
				// Keys 5 and 7 advance: on the result panel (21) they ask for teardown (22), and
				// on the tutorial popup (5) they start the round (7).
				if (key != 5 && key != 7) break;
				if (this.step == 21) {
					this.step = 22;
					break;
				}
				if (this.step == 5) this.step = 7;
				break;
			case 5:
				switch (key) {
					case 3:
						// Moves are accepted only at step 0, after animateTransition has finished
						// the previous pan.
						if (step == 0) {
							// previousLocation marks where the pan starts for animateTransition
							// and applyCamera; stepping down from 1 wraps to 4.
							GameState.previousLocation = GameState.location;
							GameState.location--;
							if (GameState.location < 1)
								GameState.location = 4;
							SoundPlayer.playCue((byte) 3);
							this.transitionTime = 0;
							this.step = 1;
						}
						return true;
					case 4:
						if (step == 0) {
							GameState.previousLocation = GameState.location;
							GameState.location++;
							// Stepping up from 4 wraps to 1.
							if (GameState.location > 4)
								GameState.location = 1;
							SoundPlayer.playCue((byte) 3);
							this.transitionTime = 0;
							this.step = 1;
						}
						return true;
					case 7:
						if (step == 0) {
							App.setScreen((byte) 13, true);
							SoundPlayer.playCue((byte) 2);
						}
						return true;
					case 5: 
						if (step == 0) {
							// Confirm acts on the station in view: 1 sparring, 2 title fight, 3
							// and 4 the two bag games. A locked station opens a message instead.
							switch (GameState.location) {
								case 1:
									if (GameState.sparringOpen) {
										GameState.previousLocation = 1;
										SoundPlayer.playCue((byte) 2);
										// State 6 makes the next update() call startSparring.
										this.state = 6;
										this.step = 0;
									}
									break;
								case 2:
									if (GameState.titleFightOpen) {
										GameState.previousLocation = 2;
										SoundPlayer.playCue((byte) 2);
										this.state = 7;
										this.step = 0;
									} else {
										this.state = 8;
										this.step = 0;
										// Shows texts[20] through createDialog.
										this.messageIndex = 1;
									}
									break;
								case 3:
									if (GameState.firstTrainingOpen) {
										SoundPlayer.playCue((byte) 2);
										this.state = 2;
										this.step = 0;
									} else {
										this.state = 8;
										this.step = 0;
										// texts[21] when the station is maxed, texts[19]
										// otherwise.
										this.messageIndex = GameState.firstTrainingMaxed ? 2 : 0;
									}
									break;
								case 4:
									if (GameState.secondTrainingOpen) {
										SoundPlayer.playCue((byte) 2);
										this.state = 3;
										this.step = 0;
									} else {
										this.state = 8;
										this.step = 0;
										this.messageIndex = GameState.secondTrainingMaxed ? 2 : 0;
									}
									break;
							}
						}
						return true;
					case 8:
						if (paused)
							App.showScreen((byte) 9);
						return true;
				}
				break;
			// Dismissing the message sets step 1 without resetting transitionTime. That is still
			// at its finished value, so the next animateTransition ends at once and returns to
			// step 0.
			case 8:
				switch (key) {
					case 7:
					case 5:
						this.messagePopup = null;
						this.state = 5;
						this.step = 1;
						break;
				}
				break;
			case 9:
				// Only 5 and 7 leave the pause menu; other keys are swallowed.
				if (key != 7 && key != 5) return true;
				this.closePauseMenu();
				break;
			default:
				break;
		}
		return true;
	}

	private final void drawCorner(Graphics gc) {
		// Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so the image's bottom-right corner sits
		// at (173, 220).
		gc.drawImage(this.cornerImage, 173, 220, 40);
	}
	
	/**
	 * Draw order: cached backdrop during bag games, the live 3D models, then the overlay for the
	 * current state.
	 */
	public final void paint(Graphics g) {
		if (this.offscreenReady)
			g.drawImage(this.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
		this.drawModels(g, this.models);
		// The pause menu covers all other overlays.
		if (this.state == 9) {
			TextRenderer.drawPopup(g, this.pausePopup);
			TextRenderer.drawSoftKeys(g, Strings.texts[49], null);
			return;
		}
		if (this.state != 2 && this.state != 3) {
			g.drawLine(0, 0, 176, 0);
			this.currentTitle.paint(g);
			this.currentStatus.paint(g);
			// Arrows frame the 104-pixel-wide label area between x 36 and 140.
			g.drawImage(this.leftArrow, 36, 153, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(this.rightArrow, 140, 153, Graphics.TOP | Graphics.LEFT);
			if (this.messagePopup != null) {
				TextRenderer.drawPopup(g, this.messagePopup);
				TextRenderer.drawSoftKeys(g, Strings.texts[49], null);
			} else {
				TextRenderer.drawSoftKeys(g, Strings.texts[44], Strings.texts[48]);
			}
		} else {
			if (this.targetVisible && this.state == 2) this.heavyBagBar.draw(g);
			if (this.popup != null) {
				g.setColor(9053472);
				// Frame centred on screen: a 16-pixel header band, then the body. With popupWidth
				// 162 the left edge is (176 - 162) / 2 = 7.
				g.fillRect((176 - this.popupWidth) / 2, (220 - this.popupHeight) / 2, this.popupWidth, 16);
				g.setColor(3214602);
				g.fillRect((176 - this.popupWidth) / 2, (220 - this.popupHeight) / 2 + 16, this.popupWidth, this.popupHeight - 16);
				g.setColor(0);
				g.drawLine((176 - this.popupWidth) / 2, (220 - this.popupHeight) / 2 + 16, (176 + this.popupWidth) / 2, (220 - this.popupHeight) / 2 + 16);
				g.drawRoundRect((176 - this.popupWidth) / 2, (220 - this.popupHeight) / 2, this.popupWidth, this.popupHeight, 8, 8);
				g.drawRoundRect((176 - this.popupWidth) / 2 - 1, (220 - this.popupHeight) / 2 - 1, this.popupWidth + 2, this.popupHeight + 2, 8, 8);
				this.popup.draw(g);
				// Anchor 17 is TOP | HCENTER, centring the title on x 88 inside the header band.
				TextRenderer.drawText(g, Strings.texts[this.state == 2 ? 23 : 25], 88, (220 - this.popupHeight) / 2 + 2 + 2, 17, Fonts.labelFont, 0xffffff, 0x000000);
				TextRenderer.drawSoftKeys(g, Strings.texts[49], null);
			}
			// Play HUD; it returns early, so the result panel is not drawn during play.
			if (this.step == 10) {
				g.drawImage(ImageLoader.getImage((byte) 19), 0, 220, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(ImageLoader.getImage((byte) 8), 0, 157, Graphics.TOP | Graphics.LEFT);
				g.drawImage(ImageLoader.getImage((byte) 51), 14, 196 + ImageLoader.getImage((byte) 53).getHeight() / 12, Graphics.BOTTOM | Graphics.LEFT);
				this.barOne.draw(g);
				this.barTwo.draw(g);
				this.barThree.draw(g);
				this.barFour.draw(g);
				this.barFive.draw(g);
				// Speed-bag markers left, centre and right use frames 2, 0 and 1. The slot equal
				// to highlightIndex gets leftHitBar and the other two rightHitBar.
				if (this.highlightIndex != -1 && this.state == 3) {
					DigitSprite hitDot = (this.highlightIndex == 0) ? this.leftHitBar : this.rightHitBar;
					hitDot.digit = 2;
					hitDot.x = 88 - hitDot.width * 3 / 2 - 2;
					hitDot.y = 110 - hitDot.height * 2;
					hitDot.draw(g);
					hitDot = (this.highlightIndex == 1) ? this.leftHitBar : this.rightHitBar;
					hitDot.digit = 0;
					hitDot.x = (176 - hitDot.width) / 2;
					hitDot.y = 110 - hitDot.height * 2;
					hitDot.draw(g);
					hitDot = (this.highlightIndex == 2) ? this.leftHitBar : this.rightHitBar;
					hitDot.digit = 1;
					hitDot.x = (176 + hitDot.width) / 2 + 2;
					hitDot.y = 110 - hitDot.height * 2;
					hitDot.draw(g);
				}
				this.drawCorner(g);
				return;
			}
			if (this.step == 21) {
				Image img = ImageLoader.getImage((byte) 53);
				// ssWidth, one digit width less 2 pixels, is the spacing drawNumber uses, so
				// neighbouring digits overlap by 2.
				int width = img.getWidth(), ssWidth = width - 2;
				g.setColor(0x420000);
				g.fillRoundRect(42, 81, 111, 84, 8, 8);
				g.setColor(0);
				g.fillRect(42, 113, 111, 32);
				g.drawImage(ImageLoader.getImage((byte) 8), 23, 55, Graphics.TOP | Graphics.LEFT);
				g.drawImage(ImageLoader.getImage((byte) 54), 44, 99, Graphics.VCENTER | Graphics.LEFT);
				TextRenderer.drawText(g, Strings.texts[27], 44, 160, Graphics.BASELINE | Graphics.LEFT, Fonts.labelFont, 0xffffff, 0x000000);
				g.setColor(0xffff00);
				g.setFont(Fonts.labelFont);
				String firstLabelText = Strings.texts[this.state == 2 ? 28 : 29];
				String secondLabelText = Strings.texts[this.state == 2 ? 30 : 31];
				g.drawString(new StringBuffer().append(firstLabelText).append(":").toString(), 44, 126, Graphics.BASELINE | Graphics.LEFT);
				g.drawString(new StringBuffer().append(secondLabelText).append(":").toString(), 44, 142, Graphics.BASELINE | Graphics.LEFT);
				if (this.shownCol != -1) {
					// Each number starts 4 pixels past its label and ends 2 pixels below the label
					// baseline: bottom at 128 against baseline 126.
					this.scoreBar.x = 44 + Fonts.labelFont.stringWidth(firstLabelText) + 4;
					this.scoreBar.y = 128 - this.scoreBar.height;
					TextRenderer.drawNumber(g, this.shownCol, this.scoreBar, ssWidth);
				}
				if (this.shownRow != -1) {
					this.scoreBar.x = 44 + Fonts.labelFont.stringWidth(secondLabelText) + 4;
					this.scoreBar.y = 144 - this.scoreBar.height;
					TextRenderer.drawNumber(g, this.shownRow, this.scoreBar, ssWidth);
				}
				if (this.shownScore != -1) {
					this.scoreBar.x = 44 + Fonts.labelFont.stringWidth(Strings.texts[27]) + 4 - ssWidth;
					this.scoreBar.y = 160 - this.scoreBar.height;
					TextRenderer.drawNumber(g, this.shownScore, this.scoreBar, ssWidth);
				}
				TextRenderer.drawSoftKeys(g, Strings.texts[49], null);
			}
		}
	}
	
	/**
	 * Per-frame driver: runs the current state's logic, then advances all six models' animations
	 * to now.
	 */
	public final void update() {
		switch (state) {
			case 1:
				// Fade-in of 511 units counted down by frameDelta.
				this.fadeTime = 511;
				this.state = 4;
				this.step = 0;
				break;
			case 2:
			case 3:
				this.paused = true;
				this.updateBagGame();
				break;
			case 4:
				this.fadeTime -= frameDelta;
				if (fadeTime < 0) fadeTime = 0;
				// Hands over to browsing with a fresh pan. previousLocation is 0 after
				// construction, so the first pan starts from the all-zero preset.
				if (fadeTime <= 0) {
					this.state = 5;
					this.step = 1;
					this.transitionTime = 0;
				}
				break;
			case 5:
				this.paused = true;
				this.animateTransition();
				break;
			case 6:
				this.startSparring();
				break;
			case 7:
				// Title fights use the slot after the three sparring opponents: level 2 gives 2 *
				// 4 + 3 = 11.
				GameState.fightId = GameState.level * 4 + 3;
				GameState.setupFight();
				GameState.location = 2;
				App.setScreen((byte) 1, true);
				break;
			case 8:
				this.paused = false;
				this.createDialog();
				break;
			default:
				break;
		}
		this.roomModel.update(now);
		this.doorModel.update(now);
		this.ringModel.update(now);
		this.heavyBagModel.update(now);
		this.speedBagModel.update(now);
		this.lightsModel.update(now);
	}

	/**
	 * Builds the popup once: step 0 creates texts[19 + messageIndex], centres it vertically and
	 * sets step 1 so later frames skip it.
	 */
	private void createDialog() {
		if (this.step == 0) {
			this.messagePopup = new Popup(0, 0, 168, 0, Strings.texts[19 + this.messageIndex], Fonts.popupFont, 0xffffff);
			this.messagePopup.setPosition(4, (220 - this.messagePopup.height) / 2);
			this.step = 1;
		}
	}

	/**
	 * Re-rolls 0..2 until the result differs from lastOpponent, so the same opponent is not drawn
	 * twice in a row. fightId = level * 4 + num; level 1 with opponent 2 gives 6.
	 */
	private void startSparring() {
		int num;
		for (num = this.random.nextInt(3); num == GameState.lastOpponent; num = this.random.nextInt(3)) { }
		GameState.lastOpponent = num;
		
		GameState.fightId = GameState.level * 4 + num;
		GameState.setupFight();
		
		GameState.location = 1;
		App.setScreen((byte) 1, true);
	}
	
	/**
	 * Cross-fades labels while the camera pans. progress is 2 * transitionTime clamped to 0..1000,
	 * so a pan lasts 500 time units. In the first half the old labels fade from alpha 250 to 0 and
	 * in the second the new ones from 0 toward 250. At 1000 alpha becomes 255 and step 0 opens
	 * input again. Example: transitionTime 100 gives progress 200 and alpha 150 on the old labels.
	 */
	private void animateTransition() {
		int alpha;
		byte shownLocation;
		int progress;
		if (step == 1) {
			transitionTime += frameDelta;
			if ((progress = transitionTime * 2) < 0) progress = 0;
			if (progress > 1000) progress = 1000;
			
			if (progress < 500) {
				shownLocation = GameState.previousLocation;
				alpha = (500 - progress) / 2;
			} else {
				shownLocation = GameState.location;
				alpha = (progress - 500) / 2;
			}
			
			if (progress >= 1000) {
				progress = 1000;
				shownLocation = GameState.location;
				alpha = 255;
				step = 0;
			}
			
			applyCamera(progress);
			switch (shownLocation) {
				case 1:
					this.currentTitle = this.firstLabel;
					this.currentStatus = this.leftLabel;
					break;
				case 2:
					this.currentTitle = this.titleLabel;
					if (GameState.titleFightOpen) {
						this.currentStatus = this.leftLabel;
						if (!this.doorOpened) {
							// The door opens the first time location 2 is shown with the title
							// fight open.
							doorModel.play(0, now, false);
							doorOpened = true;
						}
					} else {
						this.currentStatus = this.numberLabels[3 - GameState.titleFightsLeft - 1];
					}
					break;
				case 3:
					this.currentTitle = this.secondLabel;
					if (GameState.firstTrainingOpen) {
						this.currentStatus = this.leftLabel;
					} else if (GameState.firstTrainingMaxed) {
						this.currentStatus = this.rightLabel;
					} else {
						this.currentStatus = this.centerLabel;
					}
					break;
				case 4:
					this.currentTitle = this.thirdLabel;
					if (GameState.secondTrainingOpen) {
						this.currentStatus = this.leftLabel;
					} else if (GameState.secondTrainingMaxed) {
						this.currentStatus = this.rightLabel;
					} else {
						this.currentStatus = this.centerLabel;
					}
					break;
				default:
					// Locations outside 1..4, such as 0 at the start of the first pan, keep the
					// labels already chosen.
					this.currentTitle.alpha = this.currentStatus.alpha = 0;
					break;
			}
			
			this.currentTitle.alpha = alpha;
			this.currentStatus.alpha = alpha;
		}
	}
	
	// Blends the viewpoint between the preset of the previous and the current location.
	private void applyCamera(int progress) {
		int i;
		int j;
		float amount;
		// Two six-float presets: previous location in slots 0..5, current in 6..11. Slots 0..2 are
		// position, and slots 3 and 5 become the two setOrientation arguments.
		float[] presets = new float[12];
		for (int k = 0; k < 2; k++) {
			int l;
			if (k == 0) {
				l = GameState.previousLocation;
			} else {
				l = GameState.location;
			}
			i = k * 6;
			j = i;
			presets[j++] = 0.0F;
			presets[j++] = 0.0F;
			presets[j++] = 0.0F;
			presets[j++] = 0.0F;
			presets[j++] = 0.0F;
			presets[j++] = 0.0F;
			// Locations 7 and 8 are the bag-game close-ups set by updateBagGame. Other values,
			// such as 0, keep the all-zero preset.
			switch (l) {
				case 1: {
					j = i;
					presets[j++] = 0.5F;
					presets[j++] = 2.0F;
					presets[j++] = 0.0F;
					j += 2;
					presets[j++] = 40.0F;
					break;
				}
				case 2: {
					j = i;
					j++;
					presets[j++] = 2.0F;
					j = j + 3;
					presets[j++] = 8.0F;
					break;
				}
				case 3: {
					j = i;
					presets[j++] = 0.1F;
					presets[j++] = 2.3F;
					presets[j++] = 0.5F;
					j += 2;
					presets[j++] = -16F;
					break;
				}
				case 4: {
					j = i;
					j++;
					presets[j++] = 1.5F;
					presets[j++] = 0.1F;
					j += 2;
					presets[j++] = -30F;
					break;
				}
				case 7: {
					j = i;
					presets[j++] = 0.6F;
					presets[j++] = 4.8F;
					presets[j++] = 0.6F;
					j += 2;
					presets[j++] = -20F;
					break;
				}
				case 8: {
					j = i;
					presets[j++] = 0.38F;
					presets[j++] = 2.0F;
					presets[j++] = 0.1F;
					j += 2;
					presets[j++] = -26F;
					break;
				}
			}
		}
		// Transitions pass 0..1000, but the bag intro passes up to 1500, which clamps to 1 and
		// holds the close-up.
		if ((amount = progress / 1000.0F) < 0.0F) amount = 0.0F;
		if (amount > 1.0F) amount = 1.0F;
		float factor, f, fac, f2;
		// Quadratic ease-in-out: fac = 2a² below a = 0.5 and mirrors it above. a = 0.25 gives
		// 0.125, 0.5 gives 0.5, 0.75 gives 0.875.
		if (amount >= 0.5F) {
			factor = (amount - 0.5F) * 2.0F;
			f = 1.0F - factor;
			f = 0.5F + (1.0F - f * f) / 2.0F;
			fac = f;
		} else {
			factor = 1.0F - amount * 2.0F;
			f2 = 1.0F - factor;
			f = (1.0F - (1.0F - f2 * f2)) / 2.0F;
			fac = f;
		}
		float inverse = 1.0F - fac;
		camera.setPosition(inverse * presets[0] + fac * presets[6], inverse * presets[1] + fac * presets[7], inverse * presets[2] + fac * presets[8]);
		camera.setOrientation(inverse * presets[3] + fac * presets[9], inverse * presets[5] + fac * presets[11]);
		// One wrap step is enough, since blends of preset angles between -30 and 40 stay inside
		// (-360, 720).
		if (camera.heading < 0.0F) camera.heading += 360.0F;
		if (camera.heading >= 360.0F) camera.heading -= 360.0F;
		if (camera.tilt < 0.0F) camera.tilt += 360.0F;
		if (camera.tilt >= 360.0F) camera.tilt -= 360.0F;
	}

	/**
	 * Credits the session the screen came from, keyed by previousLocation. Case 3 adds the gains
	 * to the first and second stats and case 4 to the third and fourth, each capped at its
	 * maximum, and the training is closed. Example: stat 18, gain 4, max 20 ends at 20. It then
	 * recomputes both maxed flags, saves slot 0 if a location was recorded, and resets
	 * previousLocation to 0.
	 */
	private void applyTrainingResult() {
		switch (GameState.previousLocation) {
			case 0:
				GameState.location = 1;
				break;
			case 1:
				GameState.location = 1;
				break;
			case 3:
				GameState.location = 3;
				GameState.firstStat += this.firstGain;
				GameState.secondStat += this.secondGain;
				if (GameState.firstStat > GameState.firstStatMax())
					GameState.firstStat = GameState.firstStatMax();
				if (GameState.secondStat > GameState.secondStatMax())
					GameState.secondStat = GameState.secondStatMax();
				GameState.firstTrainingOpen = false;
				break;
			case 4:
				GameState.location = 4;
				GameState.thirdStat += this.firstGain;
				GameState.fourthStat += this.secondGain;
				if (GameState.thirdStat > GameState.thirdStatMax())
					GameState.thirdStat = GameState.thirdStatMax();
				if (GameState.fourthStat > GameState.fourthStatMax())
					GameState.fourthStat = GameState.fourthStatMax();
				GameState.secondTrainingOpen = false;
				break;
			case 2:
				GameState.location = 2;
				break;
		}
		// A training counts as maxed only when both of its stats reach their maxima.
		if (GameState.firstStat >= GameState.firstStatMax() && GameState.secondStat >= GameState.secondStatMax()) {
			GameState.firstTrainingMaxed = true;
		} else {
			GameState.firstTrainingMaxed = false;
		}
		if (GameState.thirdStat >= GameState.thirdStatMax() && GameState.fourthStat >= GameState.fourthStatMax()) {
			GameState.secondTrainingMaxed = true;
		} else {
			GameState.secondTrainingMaxed = false;
		}
		if (GameState.previousLocation != 0) {
			GameState.save((byte) 0);
		}
		GameState.previousLocation = 0;
	}

	/**
	 * Phase 0 waits for timer to run out, then shows a random target 0..5 for bagWindow[level].
	 * Phase 1 judges lastKey. Targets 0..2 sit in the left column and 3..5 in the right, with rows
	 * top, middle and bottom.
	 */
	private void updateHeavyBag() {
		if (this.phase == 0) {
			if (this.timer <= 0) {
				this.timer = Timings.bagWindow[GameState.level];
				this.phase = 1;
				int i = this.random.nextInt(6);
				this.expectedKey = i;
				this.heavyBagBar.digit = i;
				this.targetVisible = true;
				if (i == 0 || i == 1 || i == 2)
					this.heavyBagBar.x = 88 - this.heavyBagBar.width - 8;
				else
					this.heavyBagBar.x = 96;
				if (i == 0 || i == 3) {
					this.heavyBagBar.y = 110 - this.heavyBagBar.height * 2;
				} else if (i == 1 || i == 4) {
					this.heavyBagBar.y = (220 - this.heavyBagBar.height)/2;
				} else if (i == 2 || i == 5) {
					this.heavyBagBar.y = 110 + this.heavyBagBar.height;
				}
			}
		} else {
			int keyCode = 0xffff;
			// MIDP keypad codes for 1, 4, 7 map to targets 0, 1, 2 and 3, 6, 9 to 3, 4, 5, so the
			// keypad layout matches the on-screen positions.
			switch (this.lastKey) {
				case 49:
					keyCode = 0;
					break;
				case 51:
					keyCode = 3;
					break;
				case 52:
					keyCode = 1;
					break;
				case 54:
					keyCode = 4;
					break;
				case 55:
					keyCode = 2;
					break;
				case 57:
					keyCode = 5;
					break;
				default:
					break;
			}
			if (keyCode != 0xffff) {
				if (keyCode == this.expectedKey) {
					SoundPlayer.playCue((byte) 10);
					// Under 10, barOne shows the score. Reaching 10 rewrites all five bars once,
					// after which barTwo shows score - 10. That is one digit up to 19, and a round
					// gives at most 17 points.
					this.score++;
					if (this.score < 10) {
						this.barOne.digit = this.score;
					} else {
						if (this.score == 10) {
							this.barOne.digit = 1;
							this.barTwo.digit = 0;
							this.barThree.digit = 10;
							this.barFour.digit = 1;
							this.barFive.digit = 6;
						} else {
							this.barTwo.digit = this.score - 10;
						}
					}
					// Zeroing timer ends the window, so the check below moves on to the gap in
					// this same frame.
					this.timer = 0;
					this.heavyBagModel.play(0, now, false);
					// Clip 0 plays first, then clip 2 for the left column or clip 1 for the right.
					if (keyCode < 3)
						this.heavyBagModel.play(2, now, false);
					else
						this.heavyBagModel.play(1, now, false);
				} else {
					SoundPlayer.playCue((byte) 11);
					this.timer = 0;
				}
			}
			if (this.timer <= 0) {
				this.phase = 0;
				this.targetVisible = false;
				this.attempts++;
				this.timer = Timings.bagGap[GameState.level];
				// The 16th target ends the round and moves to scoring (step 20).
				if (this.attempts >= 16) {
					this.step = 20;
					this.timer = 0;
					return;
				}
			}
		}
	}

	/**
	 * Phase 0 is the hit window for targetSide: a matching key scores and a wrong side ends the
	 * window. Phase 1 is the gap of speedGap[level], after which a new side is drawn.
	 */
	private void updateSpeedBag() {
		int i;
		if (this.phase == 0) {
			// 65535 means no mapped key, 1 a hit, 1000 a wrong side, 2 the window is over.
			int result = 65535;
            // Each side takes one keypad digit (4 left, 2 centre, 6 right) or a negative device
            // code.
            switch (this.lastKey) {
                case -4:
                case 54:
                    if (this.targetSide == 2) result = 1;
                    else result = 1000;
                    break;
                case -3:
                case 52:
                    if (this.targetSide == 0) result = 1;
                    else result = 1000;
                    break;
                case -1:
                case 50:
                    if (this.targetSide == 1) result = 1;
                    else result = 1000;
                    break;
            }
			if (result == 1) {
				this.speedBagModel.play(0, now, false);
				this.speedBagModel.play(this.targetSide == 1 ? 1 : 3, now, false);
			} else if (result == 1000) {
				SoundPlayer.playCue((byte) 11);
				this.timer = 0;
			}
			if (result == 1) {
				this.hitFlag = true;
				this.score++;
				if (this.score < 10) {
					this.barOne.digit = this.score;
				} else {
					if (this.score == 10) {
						this.barOne.digit = 1;
						this.barTwo.digit = 0;
						this.barThree.digit = 10;
						this.barFour.digit = 1;
						this.barFive.digit = 6;
					} else {
						this.barTwo.digit = this.score - 10;
					}
				}
				result = 2;
				SoundPlayer.playCue((byte) 10);
			}
			// Timeout clears hitFlag; a hit keeps it set for the coming gap.
			if (this.timer <= 0) {
				this.hitFlag = false;
				result = 2;
			}
			if (result == 2) {
				this.phase = 1;
				this.timer = Timings.speedGap[GameState.level];
				this.attempts++;
				// attempts counts windows; > 16 ends the round after the 17th.
				if (this.attempts > 16) {
					this.step = 20;
					this.resultStep = 100;
				}
			}
		}
		if (this.phase != 1) return;
		// During the gap the highlight is re-rolled every frame after a hit, or held at 3 with
		// nothing lit after a miss. When the gap ends the current roll becomes targetSide, so the
		// highlight marks the side to hit during the window.
		i = this.random.nextInt(3);
		if (this.timer > 0 && !this.hitFlag) {
			i = 3;
		}
		this.highlightIndex = (byte) i;
		if (this.timer <= 0) {
			this.timer = Timings.speedWindow[GameState.level];
			this.targetSide = (byte) i;
			this.phase = 0;
		}
	}

	/**
	 * Bag-game sequencer on step: 0 setup, 1 camera intro, 5 tutorial popup (waits for handleKey),
	 * 7 round setup, 10 play, 20 gain split, 21 animated tally (waits for handleKey), 22 teardown
	 * back to browsing.
	 */
	private void updateBagGame() {
		int i = 0;
		switch (this.step) {
			case 0:
				SoundPlayer.stopAll();
				SoundPlayer.playSequence(new byte[] {10, 11});
				this.shownScore = -1;
				this.shownRow = -1;
				this.shownCol = -1;
				this.highlightIndex = (byte)-1;
				ImageLoader.loadGroup((byte) 6);
				if (this.state == 2) {
					// The pan runs from the station (3 or 4) to its close-up preset (7 or 8).
					GameState.location = 7;
					GameState.previousLocation = 3;
				} else {
					GameState.location = 8;
					GameState.previousLocation = 4;
				}
				this.timer = 0;
				this.step = 1;
				break;
			case 1:
				this.timer += frameDelta;
				if ((i = this.timer) < 0) i = 0;
				// Pans for 1500 units; applyCamera reaches the close-up at 1000 and holds it.
				if (i > 1500) i = 1500;
				applyCamera(i);
				if (i >= 1500) {
					// The static scene is rendered once into backdrop and those models hidden, so
					// paint blits the image instead of drawing them every frame.
					this.offscreenReady = true;
					Graphics gc = this.backdrop.getGraphics();
					Model[] mdls = new Model[] {roomModel, null, lightsModel};
					mdls[1] = (this.state == 2 ? this.speedBagModel : this.heavyBagModel);
					this.drawModels(gc, mdls);
					this.lightsModel.visible = false;
					this.ringModel.visible = false;
					if (this.state == 2)
						this.speedBagModel.visible = false;
					else
						this.heavyBagModel.visible = false;
					this.roomModel.visible = false;
					// The tutorial appears the first time each game is played; after that the
					// intro goes straight to step 7.
					if ((GameState.firstTutorialSeen && this.state == 2) || (GameState.secondTutorialSeen && this.state == 3)) {
						this.step = 7;
						break;
					}
					this.popup = new Popup(0, 0, 158, 0, Strings.texts[this.state == 2 ? 24 : 26], Fonts.popupFont, 0xffffff);
					this.popup.setScroll(0);
					// Height is text height plus 4 padding plus the 16-pixel header: 60 pixels of
					// text give 80.
					this.popupHeight = this.popup.height + 4 + 16;
					this.popupWidth = 162;
					// Text sits 2 pixels inside the frame's left edge at 7 and 4 pixels below the
					// header.
					this.popup.setPosition(9, (220 - this.popupHeight) / 2 + 4 + 16);
					if (this.state == 2)
						GameState.firstTutorialSeen = true;
					else
						GameState.secondTutorialSeen = true;
					this.step = 5;
					this.timer = 0;
				}
				break;
			case 7:
				this.popup = null;
				// 334 units pass before the first phase change.
				this.timer = 334;
				this.phase = 0;
				this.attempts = 0;
				this.expectedKey = 0;
				this.score = 0;
				if (this.state == 2) {
					this.heavyBagBar = new DigitSprite(ImageLoader.getImage((byte) 52), 0, 0, 6);
					this.targetVisible = false;
				} else {
					this.leftHitBar = new DigitSprite(ImageLoader.getImage((byte) 55), 0, 0, 3);
					this.rightHitBar = new DigitSprite(ImageLoader.getImage((byte) 56), 0, 0, 3);
				}
				// Bars start 2 pixels right of image 51 and step by digit width minus 2. Width 20
				// and digit width 10 give x = 36, 44, 52, 60, 68.
				int barX = 14 + (ImageLoader.getImage((byte) 51)).getWidth() + 2;
				int barSpacing = (ImageLoader.getImage((byte) 53)).getWidth() - 2;
				this.barOne = new DigitSprite(ImageLoader.getImage((byte) 53), barX, 196, 12);
				this.barTwo = new DigitSprite(ImageLoader.getImage((byte) 53), barX = barX + barSpacing, 196, 12);
				this.barThree = new DigitSprite(ImageLoader.getImage((byte) 53), barX = barX + barSpacing, 196, 12);
				this.barFour = new DigitSprite(ImageLoader.getImage((byte) 53), barX = barX + barSpacing, 196, 12);
				this.barFive = new DigitSprite(ImageLoader.getImage((byte) 53), barX + barSpacing, 196, 12);
				this.barOne.digit = 0;
				this.barTwo.digit = 10;
				this.barThree.digit = 1;
				this.barFour.digit = 6;
				this.barFive.digit = -1;
				this.lastKey = 9999;
				this.step = 10;
				break;
			case 10:
				// Play time counts down; the bag handlers treat timer <= 0 as the end of the
				// current window or gap.
				this.timer -= frameDelta;
				if (this.state == 2)
					this.updateHeavyBag();
				else
					this.updateSpeedBag();
				break;
			case 20:
				this.scoreBar = new DigitSprite(ImageLoader.getImage((byte) 53), 0, 0, 12);
				// Score is split evenly; an odd point goes by bit 8 of the clock, so 7 becomes 3 +
				// 4 or 4 + 3.
				this.firstGain = this.secondGain = this.score / 2;
				if (this.score % 2 != 0) {
					if ((System.currentTimeMillis() & 256L) != 0L) this.firstGain++;
					else this.secondGain++;
				}
				// Capped gains limit the tally to the room left below each maximum: stat 18, max
				// 20, gain 4 gives 2.
				this.cappedFirstGain = this.firstGain;
				if (this.state == 2) {
					if (GameState.firstStat + cappedFirstGain > GameState.firstStatMax())
						cappedFirstGain = GameState.firstStatMax() - GameState.firstStat;
				} else {
					if (GameState.thirdStat + cappedFirstGain > GameState.thirdStatMax())
						cappedFirstGain = GameState.thirdStatMax() - GameState.thirdStat;
				}
				this.cappedSecondGain = this.secondGain;
				if (this.state == 2) {
					if (GameState.secondStat + cappedSecondGain > GameState.secondStatMax())
						cappedSecondGain = GameState.secondStatMax() - GameState.secondStat;
				} else {
					if (GameState.fourthStat + cappedSecondGain > GameState.fourthStatMax())
						cappedSecondGain = GameState.fourthStatMax() - GameState.fourthStat;
				}
				this.heavyBagModel.play(-1, now, false);
				this.timer = 0;
				this.step = 21;
				this.resultStep = 0;
				break;
			// Timed reveal. After 600 units the total counts up one per 100 units to score. Then,
			// with 250-unit pauses, each stat appears and counts up by its capped gain. At
			// resultStep 24 timer is pinned to 0 until handleKey moves to step 22.
			case 21:
				this.timer += frameDelta;
				if (this.resultStep == 0 && this.timer > 600) {
					this.shownScore = 0;
					this.timer = 0;
					this.resultStep = 1;
				}
				if (this.resultStep == 1 && this.timer > 250) {
					this.timer = 0;
					this.resultStep = 2;
				}
				// This block can run in the frame it is entered with timer 0, so a score of 0
				// finishes at once and goes to resultStep 10.
				if (this.resultStep == 2) {
					// Clamping to score * 100 makes the count stop exactly at score: 12 points
					// count 0..12 over 1200 units.
					if (this.timer > this.score * 100)
						this.timer = this.score * 100;
					this.shownScore = this.timer / 100;
					if (this.timer >= this.score * 100) {
						this.timer = 0;
						this.resultStep = 10;
					}
				}
				if (this.resultStep == 10 && this.timer > 250) {
					// GameState still holds pre-session values; the gain is added later by
					// applyTrainingResult in step 22.
					if (this.state == 2)
						this.shownRow = GameState.firstStat;
					else
						this.shownRow = GameState.thirdStat;
					this.timer = 0;
					this.resultStep = 11;
				}
				if (this.resultStep == 11 && this.timer > 250) {
					this.timer = 0;
					this.resultStep = 12;
				}
				if (this.resultStep == 12) {
					if (this.timer > this.cappedFirstGain * 100)
						this.timer = this.cappedFirstGain * 100;
					if (this.state == 2)
						this.shownRow = GameState.firstStat + this.timer / 100;
					else
						this.shownRow = GameState.thirdStat + this.timer / 100;
					if (this.timer >= this.cappedFirstGain * 100) {
						this.timer = 0;
						this.resultStep = 13;
					}
				}
				if (this.resultStep == 13 && this.timer > 250) {
					this.timer = 0;
					this.resultStep = 20;
				}
				if (this.resultStep == 20 && this.timer > 250) {
					if (this.state == 2)
						this.shownCol = GameState.secondStat;
					else
						this.shownCol = GameState.fourthStat;
					this.timer = 0;
					this.resultStep = 21;
				}
				if (this.resultStep == 21 && this.timer > 250) {
					this.timer = 0;
					this.resultStep = 22;
				}
				if (this.resultStep == 22) {
					if (this.timer > this.cappedSecondGain * 100)
						this.timer = this.cappedSecondGain * 100;
					if (this.state == 2)
						this.shownCol = GameState.secondStat + this.timer / 100;
					else
						this.shownCol = GameState.fourthStat + this.timer / 100;
					if (this.timer >= this.cappedSecondGain * 100) {
						this.timer = 0;
						this.resultStep = 23;
					}
				}
				if (this.resultStep == 23 && this.timer > 250) {
					this.timer = 0;
					this.resultStep = 24;
				}
				if (this.resultStep == 24)
					this.timer = 0;
				break;
			case 22:
				// Restores the models hidden in the intro and stops using the backdrop.
				this.lightsModel.visible = true;
				this.ringModel.visible = true;
				this.speedBagModel.visible = true;
				this.heavyBagModel.visible = true;
				this.roomModel.visible = true;
				this.offscreenReady = false;
				SoundPlayer.stopAll();
				SoundPlayer.playSequence(new byte[] {});
				this.step = 25;
				this.resultStep = 0;
				this.timer = 0;
				// previousLocation 3 or 4 tells applyTrainingResult which stats to credit. Because
				// it resets previousLocation to 0, the close-up 7 or 8 is set afterwards so the
				// return pan starts there.
				if (this.state == 2)
					GameState.previousLocation = 3;
				else
					GameState.previousLocation = 4;
				this.applyTrainingResult();
				if (this.state == 2) {
					GameState.location = 3;
					GameState.previousLocation = 7;
				} else {
					GameState.location = 4;
					GameState.previousLocation = 8;
				}
				ImageLoader.unloadAll();
				// Browsing resumes with a fresh pan back to the station.
				this.state = 5;
				this.step = 1;
				this.transitionTime = 0;
				break;
			default:
				break;
		}
	}
	
	/**
	 * During play the released key is stored for the bag handlers, which read lastKey on the next
	 * update.
	 */
	public final void onKeyReleased(int keyCode) {
		switch (this.state) {
			case 2:
			case 3:
				if (this.step == 10) {
					this.lastKey = keyCode;
				}
				super.onKeyReleased(keyCode);
				break;
			default:
				super.onKeyReleased(keyCode);
				break;
		}
	}
	
	public final void onKeyFlag(int keyCode) {
		if (this.state != 2 && this.state != 3) return;
		// Resets lastKey to 9999 (no key) during play.
		if (this.step == 10) {
			this.lastKey = 9999;
		}
	}
	
	public final void onPause() {
		super.onPause();
		// A system pause in the middle of a round opens the pause menu.
		if (this.isPlaying()) {
			this.openPauseMenu();
		}
	}

	private final boolean isPlaying() {
		// True only in the play step (10) of either bag game.
		if ((this.state == 2 || this.state == 3) && this.step == 10) {
			return true;
		}
		return false;
	}

	/**
	 * Saves timer and state, then switches to 9. update() has no case 9, so game logic stops while
	 * the models keep animating.
	 */
	public final void openPauseMenu() {
		this.savedTimer = this.timer;
		this.savedState = this.state;
		this.state = 9;
		this.pausePopup = new Popup(0, 0, 168, 0, Strings.texts[22], Fonts.popupFont, 0xffffff);
		this.pausePopup.setPosition(4, (220 - this.pausePopup.height) / 2);
		return;
	}
	
	public final void closePauseMenu() {
		this.pausePopup = null;
		this.timer = this.savedTimer;
		// Discards any key recorded before the pause so it cannot score on resume.
		this.lastKey = 9999;
		this.state = this.savedState;
	}
}
