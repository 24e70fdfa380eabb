/*
 * Runs one boxing match as a stage machine. The constructor loads the models and images and starts
 * at stage 4. Each frame, update dispatches on stage and then advances the shared effect timers;
 * paint draws whatever the current stage needs, and handleKey routes input by stage. The usual
 * flow is intro (4), round intro (5), round start (6), fight (7), knockdown count (8) and recovery
 * (9), with the focus mini-game (14, 15) after a player knockdown. After that come the scoreboard
 * (10, 11) and, after round five or a third knockdown, the result (12, 13). stateTimer, raceTimer,
 * subCount and substage are reused with a different meaning in each stage.
 */
package unnamed;

import com.superscape.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Fight scene: intro, rounds, scoreboard, focus mini-game and the match result.
public final class SceneLayer extends BaseLayer {

	/**
	 * 0 hides the hint arrow; 2, 4, 6 and 8 pick the up, left, right and down frames in
	 * drawHintArrow.
	 */
	private int hintDirection = 0;
	/**
	 * Set true by startRound and never cleared in this class; while true, paint draws the timer
	 * and gauges during stages 7 to 9.
	 */
	private boolean hudVisible = false;

	/**
	 * paint draws overlayLayers, then hudLayers, then sceneNodes, and skips sceneNodes in stage 9
	 * while currentRacer is the player.
	 */
	public Model[] overlayLayers;
	public Model[] hudLayers;
	public Model[] sceneNodes;

	public Racer playerRacer;
	public Racer rivalRacer;

	public Backdrop backdrop;
	public TexturedModel playerModel;

	/**
	 * Created in every mode; sweatTimer hides it again once it runs out.
	 */
	public M3gModel sweatEffect;
	/**
	 * flashEffect and spotsEffect are built only when GameState.mode is 2 and stay null otherwise,
	 * which is why code outside the mode-2 branches checks them for null.
	 */
	public M3gModel flashEffect;
	public M3gModel spotsEffect;

	public PointerSprite scenePointer;

	public Image portraitImage;
	public Image badgeImage;
	public Image medalImage;

	/**
	 * Both digits share one digit strip image; updateTimerDigits writes them from raceTimer.
	 */
	public DigitSprite timerTens;
	public DigitSprite timerOnes;

	public Image goBanner;
	public Image goBannerPlayer;
	public Image gaugeLeft;
	public Image gaugeRight;
	public Image arrowImage;
	public Image timerLabel;

	/**
	 * The three fade overlays are only read through null checks and dropped to null here once
	 * their fades end.
	 */
	public FadeOverlay fadeOverlay;
	public FadeOverlay fadeOverlayB;
	public FadeOverlay fadeOverlayC = null;

	/**
	 * True while the intro fade alpha is above zero; paint then draws the badge, portrait and
	 * medal.
	 */
	public boolean bannerVisible = false;

	public DigitSprite rankDigit;
	public DigitSprite rankSprite;
	public MapSprite mapSprite;

	public Popup banner;
	public DigitSprite scoreTens;
	public DigitSprite scoreOnes;
	public DigitSprite bestTens;
	public DigitSprite bestOnes;

	/**
	 * Scoreboard cells for five rounds: i*2 and i*2+1 hold the player's tens and ones for round i,
	 * and i*2+10 and i*2+11 hold the rival's, so 5 rounds times 4 digits fill all 20 slots.
	 */
	public DigitSprite[] digitSprites = new DigitSprite[20];
	public boolean warningShown;

	/**
	 * Top-level step of the match; substage is the step inside it, and each stage handler resets
	 * substage to 0 when it changes stage.
	 */
	public byte stage;
	public byte substage;
	/**
	 * Intro text state: 0 waits 400 ms, 1 builds the next Popup, and 3 holds it for 6000 ms.
	 */
	public byte introPhase;
	/**
	 * Intro banner fade: 0 waits, 1 fades in, 2 holds, 3 fades out, and 4 stops touching the
	 * overlays.
	 */
	public byte flashPhase;
	/**
	 * Chooses which fighter's checkpoints are planned; true makes the player the attacker.
	 */
	public boolean playerTurn;
	public boolean inputLocked;
	/**
	 * This class only clears fighterDown and never assigns currentRacer or countdown; both are
	 * public.
	 */
	public boolean fighterDown;
	/**
	 * lastCheckpoint keeps the attacker's lapIndex when the last checkpoint was counted, so each
	 * new lapIndex advances checkpointIndex exactly once.
	 */
	public int lastCheckpoint;
	public int checkpointIndex;
	public int checkpointCount;
	/**
	 * Milliseconds of camera jitter left; cleared by resetPositions and counted down in
	 * updateFightCamera.
	 */
	public int shakeTimer;
	/**
	 * Milliseconds of front flash left; frontFlash is visible while it is positive and fades with
	 * boostTimer / 512.
	 */
	public int boostTimer;
	/**
	 * Milliseconds left in the attacker's current checkpoint window; in updateFight, once it drops
	 * below zero while the attacker is in phase 0, the turn passes to the other fighter.
	 */
	public int nextCheckTimer;
	public int countdown;

	public Racer currentRacer;

	public int checkpointDistance;
	/**
	 * Pairs per checkpoint: even index holds a marker (0 or 1) and the following odd index holds
	 * its window in milliseconds.
	 */
	public int[] checkpoints;
	/**
	 * Both arrays use slot (round - 1) * 2 for the player and the next slot for the rival; ten
	 * slots cover five rounds.
	 */
	public int[] totalScores = new int[10];
	public int[] roundPoints = new int[10];
	/**
	 * Milliseconds since the last camera sway target was picked; setting it to 2000 forces a new
	 * pick on the first idle fight frame.
	 */
	public int lapTimer;
	public int previousSteerMode;
	/**
	 * 0, 1 and 2 select sway targets of 0, 15 and -15 degrees in updateCameraSway.
	 */
	public int steerMode;
	/**
	 * Counts the 50 000 ms round clock down during a fight, and counts elapsed time up in the
	 * intros and result animation.
	 */
	public int raceTimer;
	public int stateTimer;
	public int subCount;
	public int nextFlashTimer;
	public int flashTimer;
	/**
	 * Result camera mode: 0, 1 and 3 after a win, 4 to 7 otherwise.
	 */
	public int modeIndex;
	public int sweatTimer;
	public boolean cuePlayed;
	public int wobbleDirection;
	public int wobbleState;
	public int wobbleSpeed;
	/**
	 * Focus gathered in the mini-game; 3000 fills the gauge and ends the game in the player's
	 * favour.
	 */
	public int focus;
	public int centerX;
	public int centerY;
	public int focusComplete;
	/**
	 * Drift offsets in thousandths of a pixel; divided by 1000 before positioning the map.
	 */
	public int wobbleX;
	public int wobbleY;
	/**
	 * Set from keys 1 to 4 in stage 15 and cleared when a new drift starts.
	 */
	public int inputDirection;
	public Random random = new Random();

	private Image sideStrip;
	private Image topStrip;
	private Image centerBanner;
	private Image titleImage;
	private Image shadowImage;
	private Image bonusImage1;
	private Image bonusImage2;
	private Image bonusImage3;
	private Image bonusImage4;
	private Image resultImageA;
	private Image resultImageB;
	private Image resultImageC;
	private Image[] numberImages = new Image[5];
	private Image digitImage;
	private Image gaugeImage;
	private Image backgroundFrame;
	private Image rankImage;
	private Image mapImage;
	private Image footerImage;

	private M3gModel frontFlash;
	/**
	 * Index 0 to 3 into the Timings difficulty arrays.
	 */
	public int difficulty;
	/**
	 * Keeps showMatchResult from running twice when the match ends through stage 9 and then passes
	 * stage 12.
	 */
	private boolean waitingForResult = false;
	/**
	 * Marks that the pause screen was just opened, so onResume does not open it a second time.
	 */
	public boolean pauseSent = false;

	public SceneLayer() {
		defaultFont = Fonts.defaultFont;
		SoundPlayer.stopAll();
		// Only mode 1 at level 0 takes the stored difficulty, capped at 3; every other game runs
		// at 3.
		if (GameState.mode == 1 && GameState.level == 0) {
			difficulty = GameState.storedDifficulty;
			if (difficulty > 3) difficulty = 3;
		} else {
			difficulty = 3;
		}
		frontFlash = new M3gModel("/fflash.m3g", camera, false);
		frontFlash.setPosition(0, 0, 0);
		frontFlash.update(0);

		playerModel = new TexturedModel("/" + RacerConfig.player.modelName + ".mbac", "/" + RacerConfig.player.textureName + ".bmp", camera, TexturedModel.DEFAULT_FLAGS);
		playerModel.setColors(RacerConfig.player.materials.primary, RacerConfig.player.tint);
		playerModel.visible = false;

		backdrop = new Backdrop(RacerConfig.rival, camera);
		backdrop.visible = false;

		rivalRacer = new Racer(backdrop, RacerConfig.rival);
		// The rival's two marker distances come from Timings at the chosen difficulty, so
		// difficulty must be set before this line.
		rivalRacer.markers[0].distance = Timings.firstMarkDistance[difficulty];
		rivalRacer.markers[1].distance = Timings.secondMarkDistance[difficulty];

		playerRacer = new Racer(playerModel, RacerConfig.player);

		sweatEffect = new M3gModel("/sweat0.m3g", camera);
		sweatEffect.setPosition(0, 0.8f, 1.6f);
		sweatEffect.setPoints(new float[][] {{100, 100, 600}, {100, 800, 1300}});
		sweatEffect.visible = false;

		if (GameState.mode == 2) {
			spotsEffect = new M3gModel("/spots.m3g", camera);
			spotsEffect.setPoints(new float[][] {{100, 100, 2666}});
			spotsEffect.visible = false;

			flashEffect = new M3gModel("/flash.m3g", camera);
			flashEffect.setPoints(new float [][] {{60, 0, 460}});
			flashEffect.visible = false;
		}

		scenePointer = new PointerSprite(camera);

		// All images are fetched between loadGroup and the unloadAll at the end of the
		// constructor; later code works only through the references kept in fields.
		ImageLoader.loadGroup((byte) 1);
		footerImage = ImageLoader.getImage((byte) 32);

		goBanner = ImageLoader.getImage((byte) 5);
		goBannerPlayer = ImageLoader.getImage((byte) 6);

		gaugeLeft = ImageLoader.getImage((byte) 3);
		gaugeRight = ImageLoader.getImage((byte) 4);

		arrowImage = ImageLoader.getImage((byte) 0);
		timerLabel = ImageLoader.getImage((byte) 1);

		timerOnes = new DigitSprite(ImageLoader.getImage((byte) 2), 88, 12);
		// The tens digit sits one digit advance to the left of the ones digit, which is anchored
		// at x 88.
		timerTens = new DigitSprite(ImageLoader.getImage((byte) 2), 88 - timerOnes.advance, 12);

		sideStrip = ImageLoader.getImage((byte) 19);
		centerBanner = ImageLoader.getImage((byte) 31);
		topStrip = ImageLoader.getImage((byte) 7);
		titleImage = ImageLoader.getImage((byte) 20);
		shadowImage = ImageLoader.getImage((byte) 8);

		// Resources 21 to 25 are the round numbers; paint indexes them by roundNumber - 1.
		for (int i = 0; i < 5; ++i)
			numberImages[i] = ImageLoader.getImage((byte) (21 + i));

		digitImage = ImageLoader.getImage((byte) 2);
		gaugeImage = ImageLoader.getImage((byte) 29);
		backgroundFrame = ImageLoader.getImage((byte) 26);
		rankImage = ImageLoader.getImage((byte) 28);
		mapImage = ImageLoader.getImage((byte) 27);

		badgeImage = (GameState.mode == 1) ? ImageLoader.getImage((byte) 9) : ImageLoader.getImage((byte) 10);
		portraitImage = ImageLoader.getImage((byte) 11);

		int medalResource;

		// Mode 1 picks the medal from variant % 4, where 2 and 3 share a resource; other modes use
		// level % 4 with four resources.
		if (GameState.mode == 1) {
			switch (GameState.variant % 4) {
			case 0:
				medalResource = 12;
				break;

			case 1:
				medalResource = 13;
				break;

			default:
				medalResource = 14;
				break;
			}
		} else {
			switch (GameState.level % 4) {
			case 0:
				medalResource = 15;
				break;

			case 1:
				medalResource = 16;
				break;

			case 2:
				medalResource = 17;
				break;

			default:
				medalResource = 18;
				break;
			}
		}

		medalImage = ImageLoader.getImage((byte) medalResource);

		// A new scene always starts before round one with no match result; runRoundIntro raises
		// roundNumber to 1.
		GameState.roundNumber = 0;
		GameState.matchOver = false;

		ImageLoader.unloadAll();

		// flashEffect and spotsEffect may be null here outside mode 2, so these arrays can hold
		// null entries.
		overlayLayers = new Model[] {flashEffect};
		hudLayers = new Model[] {scenePointer};
		sceneNodes = new Model[] {backdrop, playerModel, sweatEffect, spotsEffect, frontFlash};
		GameState.prepareRound();

		stage = 4;
		substage = 0;
	}

	/**
	 * Stage 15 draws only the 2D focus game over black with no 3D pass. Every other stage draws
	 * the models first and the 2D layers over them.
	 */
	public final void paint(Graphics g) {
		if (stage == 15) {
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			drawFocusGame(g);
			drawTimer(g);
			drawGauges(g);
			drawFooter(g);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		// Any exception from the 3D pass is swallowed, so the 2D HUD below still draws in that
		// frame.
		try {
			frontFlash.visible = boostTimer > 0;
			drawModels(g, overlayLayers);
			drawModels(g, hudLayers);
			// While the player is the downed fighter in stage 9, the ring models are left out.
			if (stage != 9 || currentRacer != playerRacer) {
				drawModels(g, sceneNodes);
			}
		} catch (Exception e) {
		}
		// The scoreboard stage returns early, so none of the fight overlays below are drawn over
		// it.
		if (stage == 11) {
			drawResultsScreen(g);
			drawFooter(g);
			TextRenderer.drawSoftKeys(g, Strings.texts[49], null);
			return;
		}
		// The soft key label shows only while intro texts are still running, which is when
		// handleKey accepts the skip.
		if (stage == 4 && subCount < 4 && substage == 2) {
			TextRenderer.drawSoftKeys(g, Strings.texts[47], null);
		}
		// badgeImage is set to null when the intro ends, which keeps this block from drawing
		// afterwards even if bannerVisible stays true.
		if (bannerVisible && badgeImage != null) {
			g.drawImage(topStrip, 0, 0, 20);
			g.drawImage(shadowImage, -35, 70, 36);
			g.drawImage(badgeImage, 52, 3, 20);
			g.drawImage(portraitImage, 176, 220, 40);
			g.drawImage(medalImage, 173, 197, 24);
			TextRenderer.drawText(g, Strings.texts[0], 173, 197 - Fonts.titleFont.getHeight() / 3, 72, Fonts.titleFont, Fonts.titleColor, Fonts.titleOutlineColor);
		}
		if (stage == 5 && substage > 0) {
			g.drawImage(sideStrip, 0, 65, 20);
			g.drawImage(shadowImage, 88, 174, 33);
			g.drawImage(titleImage, 88, 45, 17);
			// Stage 5 reaches substage 1 only after runRoundIntro kept roundNumber between 1 and
			// 5, so the index is 0 to 4.
			int roundIndex = GameState.roundNumber - 1;
			g.drawImage(numberImages[roundIndex], 88, 174 - shadowImage.getHeight() / 2, 3);
		}
		if (warningShown) {
			g.drawImage(sideStrip, 0, 102, 20);
			g.drawImage(shadowImage, 0, 71, 20);
			g.drawImage(centerBanner, 88, 104, 17);
		}
		if (banner != null) {
			banner.draw(g);
		}
		if (stage >= 7 && stage <= 9) {
			drawHintArrow(g);
			if (hudVisible) {
				drawTimer(g);
				drawGauges(g);
			}
		}
		// Drawn while the match has ended by knockout; the extra banner marks that the player was
		// the one knocked out.
		if (GameState.matchOver && (stage == 9 || stage == 12)) {
			g.drawImage(goBanner, 88, 110, 3);
			if (currentRacer == playerRacer) {
				g.drawImage(goBannerPlayer, 88, 110, 3);
			}
		}
		// These branches test the same result, mode and level as showMatchResult, so each draws
		// only images that method loaded.
		if (stage == 13) {
			if (GameState.result == 2) {
				if (GameState.mode == 2 && GameState.level > 3) {
					g.drawImage(topStrip, 0, 0, 20);
					g.drawImage(bonusImage1, 0, 0, 20);
					g.drawImage(bonusImage2, 176, 220, 40);
					g.drawImage(bonusImage3, 173, 4, 24);
					g.drawImage(bonusImage4, 173, 200, 40);
				} else {
					g.drawImage(shadowImage, 27, 53, 20);
					g.drawImage(resultImageA, 148, 167, 40);
				}
			} else if (GameState.result == 1) {
				g.drawImage(shadowImage, 25, 53, 20);
				g.drawImage(resultImageB, 151, 167, 40);
			} else {
				g.drawImage(shadowImage, 24, 58, 20);
				g.drawImage(resultImageC, 152, 161, 40);
			}
			TextRenderer.drawSoftKeys(g, Strings.texts[49], null);
		}
		drawFooter(g);
	}

	private final void drawFooter(Graphics g) {
		// Uses the same stage list as handleKey's pause key, so the footer shows exactly when that
		// key works.
		if (!isShowingFooter()) return;
		g.drawImage(footerImage, 173, 220, 40);
	}

	/**
	 * Stages 6, 8, 10, 12 and 14 return right after their handler, skipping the crowd flash,
	 * sweat, boost and model animation updates for that frame. Any error in a handler is logged
	 * with the stage and does not stop the rest of the frame.
	 */
	public final void update() {
		try {
			switch (stage) {
			case 4:
				runIntro(now);
			break;

			case 5:
				runRoundIntro(now);
			break;

			case 6:
				// Round setup and the first fight frame happen on consecutive calls; stage 7
				// starts next frame.
				startRound(now);
				substage = 0;
				stage = 7;
			return;

			case 7:
				updateFight(now);
			break;

			case 8:
				countKnockdown(now);
			return;

			case 9:
				updateRecovery(now);
			break;

			case 10:
				layoutScoreBoard(now);
			return;

			case 12:
				// If updateRecovery already ran showMatchResult, only the stage change happens.
				if (!waitingForResult) showMatchResult(now);
				stage = 13;
			return;

			case 13:
				waitingForResult = false;
				updateResultAnimation(now);
			break;

			case 14:
				startFocusGame(now);
			return;

			case 15:
				updateFocusGame(now);
			break;

			default:
			break;
			}
		} catch (Throwable t) {
			App.logError("SceneLayer.update " + stage, t);
		}

		// Mode 2 crowd flashes fire at random spots; nextFlashTimer counts down to the next one
		// and flashTimer to hiding the current one.
		if (GameState.mode == 2) {
			nextFlashTimer -= frameDelta;

			if (flashTimer > 0) {
				flashTimer -= frameDelta;
				if (flashTimer <= 0) {
					flashTimer = 0;
					flashEffect.visible = false;
				}
			}

			if (nextFlashTimer <= 0) {
				// Show a camera flash at one of six spots:
				int index = random.nextInt(6);

				switch (index) {
				case 0:
					flashEffect.setPosition(-7, 15, 1.6f);
				break;
				case 1:
					flashEffect.setPosition(-1.5f, 15, 1.6f);
				break;
				case 2:
					flashEffect.setPosition(7, 15, 1.6f);
				break;
				case 3:
					flashEffect.setPosition(-6, 15, 1.4f);
				break;
				case 4:
					flashEffect.setPosition(1, 15, 1.4f);
				break;
				case 5:
					flashEffect.setPosition(6, 15, 1.4f);
				break;
				default:
				break;
				}
				flashEffect.visible = true;
				flashEffect.play(0, now, false);
				// The flash stays visible for exactly one play of its animation.
				flashTimer = flashEffect.getDuration();

				// Flashes come more often at higher levels:
				if (GameState.level <= 0) {
					// Level 0 waits 1000, 1200, 1400 or 1600 ms; level 3 and up waits 300 to 600
					// ms, so flashes come about three times as often.
					nextFlashTimer = 1000 + random.nextInt(4) * 200;
				} else
				if (GameState.level == 1) {
					nextFlashTimer = 750 + random.nextInt(4) * 150;
				} else
				if (GameState.level == 2) {
					nextFlashTimer = 500 + random.nextInt(4) * 120;
				} else {
					nextFlashTimer = 300 + random.nextInt(4) * 100;
				}
			}
		}

		if (sweatTimer > 0) {
			sweatTimer -= frameDelta;

			if (sweatTimer <= 0)
				sweatEffect.visible = false;

			sweatEffect.update(now);
		}

		// The front flash fades linearly: 512 ms left gives alpha 1, 256 ms gives 0.5.
		if (boostTimer > 0) {
			boostTimer -= frameDelta;

			if (boostTimer < 0) boostTimer = 0;

			try {
				// setAlphaFactor takes only 0 to 1, so a boostTimer above 512 is caught here and
				// that frame keeps the previous alpha.
				frontFlash.children[0].getChild(0).setAlphaFactor(boostTimer / 512f);
			} catch (IllegalArgumentException ae) {
			}
		}

		// The focus game draws no 3D, so model animations pause while it runs.
		if (stage != 15) {
			scenePointer.update(now);
			backdrop.update(now);
			playerModel.update(now);
			if (flashEffect != null) flashEffect.update(now);
			if (spotsEffect != null) spotsEffect.update(now);
		}
	}

	/**
	 * Runs first in each fight frame, before the racers update, to check that a punch the player
	 * started matches the current checkpoint. The same two guards as handleKey block it while the
	 * rival is down or the player is still busy.
	 */
	private void checkPlayerPunch(int now) {
		if (fighterDown && currentRacer == rivalRacer) return;

		if (playerRacer.cooldown > 0) return;

		// inputLocked stays true only while the player is free to act but has not started a
		// punch. updateFight uses it to refund stamina when such a turn expires.
		inputLocked = true;

		if (!playerRacer.overtaking) return;

		inputLocked = false;
		playerRacer.moveQueued = false;
		// The checkpoint's marker selects a lane on the player's markers; a punch aimed at any
		// other lane is cancelled and the window is ended at once.
		int targetMarker = checkpoints[checkpointIndex * 2];
		int targetLane = playerRacer.markers[targetMarker].lane;

		if (targetLane != playerRacer.targetLane) {
			playerRacer.overtaking = false;
			nextCheckTimer = 0;
		}
	}

	/**
	 * Sets the rival's flags before Racer.update runs. On the rival's own turn it decides when to
	 * punch inside the window; on the player's turn it may queue a defensive move once per player
	 * punch.
	 */
	private void planAiMove() {
		if (rivalRacer.boost > 500) rivalRacer.boost = 500;

		if (rivalRacer.cooldown > 0) return;

		rivalRacer.overtaking = false;
		rivalRacer.moveQueued = false;

		if (!playerTurn) {
			// Rival attack timing leans on the health gap. With player distance 100 and rival 80,
			// factor is (20 + 60) * 1000 / 1000 + 100 = 180. With an 1800 ms window, gap is 600,
			// cancel is 1080 (within 100 to 1600) and commit is 720, so the rival commits once
			// less than 720 ms of the window is left.
			int progressScale = 100000 / playerRacer.distance;
			int factor = (playerRacer.distance - rivalRacer.distance + 60) * progressScale / 1000;

			factor += 100;

			int gap = checkpoints[checkpointIndex * 2 + 1] / 3;
			int cancel = gap * factor / 100;

			if (cancel < 100) cancel = 100;
			if (cancel > checkpoints[checkpointIndex * 2 + 1] - 200) {
				cancel = checkpoints[checkpointIndex * 2 + 1] - 200;
			}

			int commit = checkpoints[checkpointIndex * 2 + 1] - cancel;

			if (nextCheckTimer < commit && checkpointIndex < checkpointCount) {
				int targetMarker = checkpoints[checkpointIndex * 2];
				int targetLane = rivalRacer.markers[targetMarker].lane;
				rivalRacer.overtaking = true;
				rivalRacer.targetLane = targetLane;
				rivalRacer.moveType = 0;
			}
			return;
		}

		// Defence is tried once per player punch (lapIndex), and only when the player's marker
		// distance minus baseDistance is under 200.
		if (playerRacer.phase != 1 || playerRacer.locked) return;

		if (playerRacer.lapIndex == rivalRacer.lastLapIndex) return;

		int nearMarker = playerRacer.markerIndex;
		int awayDist = playerRacer.markers[nearMarker].distance - playerRacer.baseDistance;

		if (awayDist >= 200) return;

		rivalRacer.lastLapIndex = playerRacer.lapIndex;

		// With urgency 40 (rival 50, player 40) and pace 200 (speedPad 350), threshold is 40 * 350
		// / 500 = 28. A roll of 0 to 14 queues moveType 2, a roll of 15 to 27 picks the move by
		// marker direction, and higher rolls do nothing.
		int roll = random.nextInt(100);
		int urgency = rivalRacer.distance - playerRacer.distance + 30;
		if (urgency < 15) urgency = 15;
		if (urgency > 80) urgency = 80;

		int speedPad = playerRacer.pace / 2 + 250;
		if (speedPad < 300) speedPad = 300;
		if (speedPad > 800) speedPad = 800;

		int threshold = urgency * speedPad / 500;
		if (threshold < 15) threshold = 15;
		if (threshold > 80) threshold = 80;

		if (roll <= threshold / 2) {
			rivalRacer.moveQueued = true;
			rivalRacer.moveType = 2;
			return;
		}

		if (roll < threshold) {
			rivalRacer.moveQueued = true;

			int direction = playerRacer.markers[nearMarker].direction;

			if (direction == 0) {
				rivalRacer.moveType = 3;
				return;
			}

			if (direction == 1) {
				rivalRacer.moveType = 1;
			}
		}
	}

	/**
	 * Substage 0 resets the scene and calls itself again, so the first real intro step runs in the
	 * same frame. Mode 2 shows the crowd orbit with four texts (1, 2) before the fighter banner
	 * (9, 10); other modes go straight to the banner.
	 */
	private void runIntro(int now) {
		switch (substage) {
		case 0:
			resetPositions(now);
			playerModel.visible = false;
			backdrop.setPosition(0, 0, 0);
			backdrop.play(0, now, true);
			if (GameState.mode == 2) {
				substage = 1;
			} else {
				substage = 9;
			}
			runIntro(now);
		return;

		case 1:
			backdrop.visible = false;
			SoundPlayer.playSequence(new byte[]{7});
			SoundPlayer.playCue((byte) 7);
			camera.setPosition(0, 0, 5);
			camera.setOrientation(0, 320);
			if (spotsEffect != null) {
				spotsEffect.play(0, now, true);
				spotsEffect.visible = true;
			}
			introPhase = 0;
			substage = 2;
			stateTimer = 0;
			raceTimer = 0;
			subCount = 0;
		return;

		case 2: {
			raceTimer += frameDelta;
			stateTimer += frameDelta;
			if (introPhase == 0) {
				banner = null;
				if (stateTimer >= 400 && subCount < 4) {
					stateTimer = 0;
					introPhase = 1;
				}
			}
			if (introPhase == 1) {
				// Each level owns four consecutive texts starting at 104 + level * 4; subCount
				// picks one.
				int textIndex = 104 + GameState.level * 4 + subCount;
				banner = new Popup(0, 0, 176, 0, Strings.texts[textIndex], Fonts.popupFont, 0xffffff);
				banner.setPosition(0, (220 - banner.height) / 2);
				introPhase = 3;
				stateTimer = 0;
			}
			if (introPhase == 3 && stateTimer >= 6000) {
				stateTimer = 0;
				introPhase = 0;
				subCount++;
			}
			// Orbit the camera around the ring:
			float angle = raceTimer % 7200 / 20.0F;
			camera.x = (float) (Math.cos(Math.toRadians(angle)) * 12.0);
			camera.y = (float) (Math.sin(Math.toRadians(angle)) * 12.0);
			camera.heading = angle + 90.0F;
			while (camera.heading < 0.0F) {
				camera.heading += 360.0F;
			}
			while (camera.heading >= 360.0F) {
				camera.heading -= 360.0F;
			}
			// Reached after the fourth text or the skip key; the spots effect is dropped here, and
			// the null checks in update cover it after that.
			if (subCount >= 4) {
				banner = null;
				backdrop.visible = true;
				SoundPlayer.stopCue((byte) 7);
				spotsEffect.visible = false;
				spotsEffect = null;
				scenePointer.start();
				substage = 9;
				return;
			}
		break;
		}

		case 9:
			// One of four random entrance animations, 11 to 14.
			backdrop.play(11 + random.nextInt(4), now, false);
			camera.setPosition(0, -1.5f, 1.5f);
			camera.setOrientation(0, 320);
			stateTimer = 0;
			raceTimer = 0;
			subCount = 0;
			substage = 10;
			flashPhase = 0;
		return;

		case 10: {
			raceTimer += frameDelta;
			stateTimer += frameDelta;
			// Turns 0.02 degrees per ms, or 20 degrees a second, with the camera kept 1.5 units
			// from the centre.
			camera.heading += frameDelta * 0.02F;
			while (camera.heading > 360.0F) {
				camera.heading -= 360.0F;
			}
			float angle = camera.heading + 90.0F;
			if (angle > 360.0F) {
				angle -= 360.0F;
			}
			camera.x = (float) Math.cos(Math.toRadians(angle)) * -1.5F;
			camera.y = (float) Math.sin(Math.toRadians(angle)) * -1.5F;
			if (flashPhase < 4) {
				// Fade the fighter banner in, hold it, then fade it out:
				int alpha = 0;
				if (flashPhase == 0 && stateTimer > 512) {
					stateTimer = 0;
					flashPhase = 1;
				}
				if (flashPhase == 1) {
					// Fade-in takes about 512 ms because alpha is stateTimer / 2, clamped to 255.
					// The hold lasts 2500 ms and the fade-out 512 ms, so the banner ends before
					// the 5000 ms cut-off.
					alpha = stateTimer / 2;
					if (stateTimer > 512) {
						stateTimer = 0;
						flashPhase = 2;
					}
				}
				if (flashPhase == 2) {
					alpha = 255;
					if (stateTimer > 2500) {
						stateTimer = 0;
						flashPhase = 3;
					}
				}
				if (flashPhase == 3) {
					alpha = 255 - stateTimer / 2;
					if (stateTimer > 512) {
						stateTimer = 0;
						flashPhase = 4;
					}
				}
				if (alpha < 0) alpha = 0;
				if (alpha > 255) alpha = 255;
				if (fadeOverlay != null) fadeOverlay.alpha = alpha;
				if (fadeOverlayB != null) fadeOverlayB.alpha = alpha;
				bannerVisible = alpha != 0;
			}
			// The intro images are dropped here; paint checks badgeImage for null, so they are not
			// drawn again.
			if (raceTimer > 5000) {
				badgeImage = null;
				portraitImage = null;
				medalImage = null;
				fadeOverlay = null;
				fadeOverlayB = null;
				stage = 5;
				substage = 0;
			}
		break;
		}

		default:
		break;
		}
	}

	/**
	 * Substage 0 sets the round up and falls through into substage 1, which then runs a 3000 ms
	 * camera sweep and a round-number fade before stage 6.
	 */
	private void runRoundIntro(int now) {
		switch (substage) {
		case 0:
			hintDirection = 0;
			scenePointer.enabled = false;
			GameState.roundNumber++;
			// roundNumber is kept at 5 because roundPoints, totalScores and numberImages are indexed
			// by roundNumber - 1.
			if (GameState.roundNumber > 5) {
				GameState.roundNumber = 5;
				stage = 12;
				return;
			}
			resetPositions(now);
			// A lapTimer of 2000 makes the first idle fight frame pick a fresh sway target.
			lapTimer = 2000;
			steerMode = 0;
			previousSteerMode = 0;
			camera.dx = 0f;
			camera.dy = 0f;
			camera.dz = 0f;
			camera.dTilt = 0f;
			camera.dHeading = 0f;
			updateCameraSway();
			playerModel.visible = false;
			camera.setPosition(2, 1, 1.2f);
			camera.setOrientation(7, 350);
			cuePlayed = false;
			stateTimer = 0;
			raceTimer = 0;
			subCount = 0;
			substage = 1;
			SoundPlayer.stopAll();
			SoundPlayer.playSequence(new byte[]{10, 11, 5, 4});
			// falls through
		case 1: {
			raceTimer += frameDelta;
			if (raceTimer > 2000 && !cuePlayed) {
				SoundPlayer.playCue((byte) 5);
				cuePlayed = true;
			}
			// Over 3000 ms the camera moves from x 2 to 1.5 and from y 1 to -0.6 (1.6 * 1875 =
			// 3000). Heading climbs from -5 to its cap of 50 at about 2475 ms and is wrapped into
			// 0 to 360 while it is still negative.
			float camX = 2.0F - raceTimer / 6000.0F;
			if (camX < 1.5F) camX = 1.5F;
			float camY = 1.0F - raceTimer / 1875.0F;
			if (camY < -0.6F) camY = -0.6F;
			float heading = -5.0F + raceTimer / 45.0F;
			if (heading > 50.0F) heading = 50.0F;
			if (heading < 0.0F) heading += 360.0F;
			camera.setPosition(camX, camY, camera.distance);
			camera.setOrientation(camera.tilt, heading);
			stateTimer += frameDelta;
			// Fades in for 512 ms, holds for 1000 ms and fades out for 512 ms; subCount 3 leaves
			// the overlay alone for the rest of the 3000 ms.
			if (subCount < 4) {
				int alpha = 0;
				if (subCount == 0) {
					alpha = stateTimer / 2;
					if (stateTimer > 512) {
						stateTimer = 0;
						subCount = 1;
					}
				}
				if (subCount == 1) {
					alpha = 255;
					if (stateTimer > 1000) {
						stateTimer = 0;
						subCount = 2;
					}
				}
				if (subCount == 2) {
					alpha = 255 - stateTimer / 2;
					if (stateTimer > 512) {
						stateTimer = 0;
						subCount = 3;
					}
				}
				if (alpha < 0) alpha = 0;
				if (alpha > 255) alpha = 255;
				if (fadeOverlayC != null) fadeOverlayC.alpha = alpha;
			}
			if (raceTimer > 3000) {
				fadeOverlayC = null;
				raceTimer = 0;
				substage = 0;
				stage = 6;
			}
		break;
		}

		default:
		break;
		}
	}

	/**
	 * Fills the box with the dark red, then draws the lighter red on every second row starting one
	 * below top, giving horizontal stripes.
	 */
	private void fillStripedRect(Graphics g, int left, int top, int right, int bottom) {
		g.setColor(0x921010);
		g.fillRect(left, top, right - left, bottom - top);
		g.setColor(0xa81313);
		for (int y = top + 1; y < bottom; y += 2)
			g.drawLine(left, y, right - 1, y);
	}

	/**
	 * The 150 px table starts at x 13 and is split into five 30 px columns by dividers at x 43,
	 * 73, 103 and 133. Rows are 20 px tall; the digit rows 66 to 86 and 106 to 126 are centred on
	 * y 76 and 116, and the totals box runs from 146 to 186.
	 */
	private void drawScoreBoardFrame(Graphics g) {
		// Scoreboard frame:
		g.setColor(0x000000);
		g.fillRoundRect(11, 4, 154, 184, 2, 2);
		g.setColor(0x868686);
		g.drawRoundRect(11, 4, 153, 183, 2, 2);

		// Title bars:
		fillStripedRect(g, 13, 6, 163, 26);
		fillStripedRect(g, 13, 126, 163, 146);

		g.setColor(0xc0c0c0);
		g.fillRect(13, 26, 150, 20);

		g.setColor(0xe8e8e8);
		g.fillRect(13, 46, 150, 20);

		g.setColor(0xe8e8e8);
		g.fillRect(13, 86, 150, 20);

		g.setColor(0xe8e8e8);
		g.fillRect(13, 146, 120, 40);

		g.setColor(0x3e3e3e);
		g.drawLine(13, 26, 162, 26);
		g.drawLine(13, 46, 162, 46);

		for (int w = 30; w < 150; w += 30)
			g.drawLine(13 + w, 26, 13 + w, 46);

		g.setColor(0x868686);
		for (int w = 60; w < 180; w += 20)
			g.drawLine(13, 6 + w, 162, 6 + w);

		for (int w = 30; w < 150; w += 30) {
			g.drawLine(13 + w, 66, 13 + w, 86);
			g.drawLine(13 + w, 106, 13 + w, 126);
		}

		g.drawLine(133, 146, 133, 185);
	}

	private void drawResultsScreen(Graphics g) {
		drawScoreBoardFrame(g);

		// Only rounds already played draw their cells; later columns stay empty.
		for (int i = 0; i < GameState.roundNumber; ++i) {
			digitSprites[i * 2].draw(g);
			digitSprites[i * 2 + 1].draw(g);
			digitSprites[i * 2 + 10].draw(g);
			digitSprites[i * 2 + 11].draw(g);
		}

		TextRenderer.drawText(g, Strings.texts[1], 88, 8, 17, Fonts.labelFont, 0, 0xffffff);

		g.setFont(Fonts.headerFont);
		g.setColor(0);
		// Each header is centred in its column: x = 13 + i * 30 + 16.
		for (int i = 0; i < 5; ++i)
			g.drawString(Strings.texts[2] + (i + 1), 13 + i * 150 / 5 + 15 + 1, 31, 17);

		g.setFont(Fonts.labelFont);

		g.drawString(Strings.texts[3], 18, 51, 20);
		g.drawString(Strings.texts[4], 18, 91, 20);

		TextRenderer.drawText(g, Strings.texts[5], 88, 129, 17, Fonts.labelFont, 0, 0xffffff);

		g.setFont(Fonts.labelFont);
		g.setColor(0);

		g.drawString(Strings.texts[3], 18, 151, 20);
		g.drawString(Strings.texts[4], 18, 171, 20);

		scoreTens.draw(g);
		scoreOnes.draw(g);
		bestTens.draw(g);
		bestOnes.draw(g);
	}

	/**
	 * Turns this round's scores into points, lays out the digit sprites for every round and both
	 * totals, then shows the board in stage 11 until handleKey sees key 6 or 7.
	 */
	private void layoutScoreBoard(int now) {
		// Award this round's points from the totals scored in it:
		if (totalScores[(GameState.roundNumber - 1) * 2] > totalScores[(GameState.roundNumber - 1) * 2 + 1] * 2) {
			roundPoints[(GameState.roundNumber - 1) * 2] = 10;
			roundPoints[(GameState.roundNumber - 1) * 2 + 1] = 8;
		} else
		if (totalScores[(GameState.roundNumber - 1) * 2] > (totalScores[(GameState.roundNumber - 1) * 2 + 1] / 10 * 11)) {
			roundPoints[(GameState.roundNumber - 1) * 2] = 10;
			roundPoints[(GameState.roundNumber - 1) * 2 + 1] = 9;
		} else
		if (totalScores[(GameState.roundNumber - 1) * 2 + 1] > totalScores[(GameState.roundNumber - 1) * 2] * 2) {
			roundPoints[(GameState.roundNumber - 1) * 2] = 8;
			roundPoints[(GameState.roundNumber - 1) * 2 + 1] = 10;
		} else
		if (totalScores[(GameState.roundNumber - 1) * 2 + 1] > (totalScores[(GameState.roundNumber - 1) * 2] / 10 * 11)) {
			roundPoints[(GameState.roundNumber - 1) * 2] = 9;
			roundPoints[(GameState.roundNumber - 1) * 2 + 1] = 10;
		} else {
			roundPoints[(GameState.roundNumber - 1) * 2] = 10;
			roundPoints[(GameState.roundNumber - 1) * 2 + 1] = 10;
		}

		backdrop.visible = false;
		playerModel.visible = false;

		camera.setPosition(0, 0, 2);
		camera.setOrientation(0, 0);

		lapTimer = 2000;

		steerMode = 0;
		previousSteerMode = 0;
		camera.dx = 0f;
		camera.dy = 0f;
		camera.dz = 0f;
		camera.dTilt = 0f;
		camera.dHeading = 0f;
		updateCameraSway();

		// The ones digit of column i is centred on x 28 + 30 * i, with its tens digit one image
		// width to the left; each sprite then shifts left by half its own width.
		int cellX = 28;

		for (int i = 0; i < 5; ++i) {
			digitSprites[i * 2] = new DigitSprite(digitImage, cellX - digitImage.getWidth(), 76);
			digitSprites[i * 2].x -= digitSprites[i * 2].width / 2;

			digitSprites[i * 2 + 1] = new DigitSprite(digitImage, cellX, 76);
			digitSprites[i * 2 + 1].x -= digitSprites[i * 2 + 1].width / 2;

			digitSprites[i * 2 + 10] = new DigitSprite(digitImage, cellX - digitImage.getWidth(), 116);
			digitSprites[i * 2 + 10].x -= digitSprites[i * 2 + 10].width / 2;

			digitSprites[i * 2 + 11] = new DigitSprite(digitImage, cellX, 116);
			digitSprites[i * 2 + 11].x -= digitSprites[i * 2 + 11].width / 2;

			cellX += 30;
		}

		// Populate row digits:
		for (int i = 0; i < GameState.roundNumber; ++i) {
			digitSprites[i * 2].digit = roundPoints[i * 2] / 10;
			digitSprites[i * 2 + 1].digit = roundPoints[i * 2] % 10;
		}

		for (int i = 0; i < GameState.roundNumber; ++i) {
			digitSprites[i * 2 + 10].digit = roundPoints[i * 2 + 1] / 10;
			digitSprites[i * 2 + 11].digit = roundPoints[i * 2 + 1] % 10;
		}

		// Player total:
		scoreTens = new DigitSprite(digitImage, cellX - 30 - digitImage.getWidth(), 156);
		scoreTens.x -= scoreTens.width / 2;
		scoreOnes = new DigitSprite(digitImage, cellX - 30, 156);
		scoreOnes.x -= scoreOnes.width / 2;

		// Five rounds give at most 50 points, so two digits always suffice; 10 + 9 + 10 = 29 shows
		// as 2 and 9.
		int playerSum = 0;

		for (int i = 0; i < GameState.roundNumber; i++)
			playerSum += roundPoints[i * 2];

		scoreTens.digit = playerSum / 10;
		scoreOnes.digit = playerSum % 10;

		// Rival total:
		bestTens = new DigitSprite(digitImage, cellX - 30 - digitImage.getWidth(), 176);
		bestTens.x -= bestTens.width / 2;
		bestOnes = new DigitSprite(digitImage, cellX - 30, 176);
		bestOnes.x -= bestOnes.width / 2;

		int rivalSum = 0;

		for (int i = 0; i < GameState.roundNumber; i++)
			rivalSum += roundPoints[i * 2 + 1];

		bestTens.digit = rivalSum / 10;
		bestOnes.digit = rivalSum % 10;

		SoundPlayer.stopAll();
		SoundPlayer.playSequence(new byte[]{1});
		SoundPlayer.playCue((byte) 1);

		stage = 11;
		substage = 0;
	}

	/**
	 * Decides the match, releases the fight images, loads the one result image group that paint's
	 * stage 13 branches use, and picks a result camera and animation. It sets waitingForResult so
	 * the stage 9 and stage 12 paths call it only once.
	 */
	private void showMatchResult(int now) {
		playerModel.visible = false;
		backdrop.visible = false;
		int playerTotal;
		int rivalTotal;
		// A knockout ignores the points: currentRacer is the fighter who went down, so the other
		// side wins 100 to 0.
		if (GameState.matchOver) {
			if (currentRacer == playerRacer) {
				playerTotal = 0;
				rivalTotal = 100;
			} else {
				playerTotal = 100;
				rivalTotal = 0;
			}
		} else {
			playerTotal = 0;
			for (int i = 0; i < GameState.roundNumber; i++)
				playerTotal += roundPoints[i * 2];
			rivalTotal = 0;
			for (int i = 0; i < GameState.roundNumber; i++)
				rivalTotal += roundPoints[i * 2 + 1];
		}
		// setResult receives 2 for a player win, 1 for a draw and 0 for a loss; a draw plays no
		// music.
		if (playerTotal > rivalTotal) {
			GameState.setResult(2);
		} else if (playerTotal == rivalTotal) {
			GameState.setResult(1);
		} else {
			GameState.setResult(0);
		}
		SoundPlayer.stopAll();
		if (GameState.result == 2) {
			SoundPlayer.playSequence(new byte[]{9});
			SoundPlayer.playCue((byte) 9);
		} else if (GameState.result != 1) {
			SoundPlayer.playSequence(new byte[]{8});
			SoundPlayer.playCue((byte) 8);
		}
		sideStrip = null;
		centerBanner = null;
		titleImage = null;
		numberImages = null;
		digitImage = null;
		gaugeImage = null;
		backgroundFrame = null;
		rankImage = null;
		mapImage = null;
		if (GameState.result == 2) {
			if (GameState.mode == 2 && GameState.level > 3) {
				ImageLoader.loadGroup((byte) 12);
				bonusImage1 = ImageLoader.getImage((byte) 35);
				bonusImage2 = ImageLoader.getImage((byte) 36);
				bonusImage3 = ImageLoader.getImage((byte) 37);
				bonusImage4 = ImageLoader.getImage((byte) 38);
			} else {
				ImageLoader.loadGroup((byte) 13);
				resultImageA = ImageLoader.getImage((byte) 39);
			}
		} else if (GameState.result == 1) {
			ImageLoader.loadGroup((byte) 15);
			resultImageB = ImageLoader.getImage((byte) 40);
		} else {
			ImageLoader.loadGroup((byte) 14);
			resultImageC = ImageLoader.getImage((byte) 41);
		}
		ImageLoader.unloadAll();
		backdrop.visible = true;
		camera.setPosition(0, -0.6f, 1.5f);
		camera.setOrientation(0, 0);
		camera.dx = 0f;
		camera.dy = 0f;
		camera.dz = 0f;
		camera.dTilt = 0f;
		camera.dHeading = 0f;
		// A win uses animation 0 or 1, forced to 0 above level 3 and to 3 after a knockout;
		// modeIndex follows so updateResultAnimation can move the camera to match. Other results
		// use animations 19 to 22 and modeIndex 4 to 7.
		if (GameState.result == 2) {
			int animation = random.nextInt(2);
			if (GameState.level > 3) animation = 0;
			if (GameState.matchOver) animation = 3;
			backdrop.play(15 + animation, now, true);
			modeIndex = animation;
			scenePointer.enabled = true;
		} else {
			int animation = random.nextInt(4);
			backdrop.play(19 + animation, now, true);
			modeIndex = 4 + animation;
		}
		lapTimer = 2000;
		steerMode = 0;
		previousSteerMode = 0;
		updateCameraSway();
		stateTimer = 0;
		raceTimer = 0;
		waitingForResult = true;
		substage = 0;
	}

	/**
	 * Runs each frame of stage 13 until key 6 or 7 sets substage 100, which leaves for screen 14.
	 */
	private void updateResultAnimation(int now) {
		if (substage == 100) {
			App.setScreen((byte) 14, true);
			ImageLoader.unloadAll();
			return;
		}

		raceTimer += frameDelta;

		switch (modeIndex) {
		// These modes keep the camera where showMatchResult placed it and hold raceTimer at 0.
		case 0:
			raceTimer = 0;
		return;
		case 1:
			raceTimer = 0;
		return;
		case 2: {
			if (raceTimer > 4000) raceTimer = 4000;

			float angle = raceTimer / 44.4F;

			camera.y = 1.1F - (float) Math.sin(Math.toDegrees(angle)) * 2.0F;
			camera.distance = 0.8F + (float) Math.sin(Math.toDegrees(angle));
			camera.tilt = -20.0F;
		return;
		}
		case 3: {
			// Circle the winner while slowly pulling away:
			if (raceTimer > 5000) raceTimer -= 5000;

			stateTimer += frameDelta;

			if (stateTimer > 5000) stateTimer = 5000;

			float angle = raceTimer / 13.9F;

			if (angle > 360.0F) angle -= 360.0F;

			float angle2 = angle - 90.0F;
			if (angle2 < 0.0F) angle2 += 360.0F;

			camera.x = (float) Math.cos(Math.toRadians(angle2));
			camera.y = (float) Math.sin(Math.toRadians(angle2)) + 1.0F;
			camera.distance = 1.6F;
			camera.heading = angle;
			camera.tilt = -60.0F;

			camera.distance += stateTimer / 2000.0F;

			camera.tilt -= stateTimer / 250.0F;
		break;
		}
		default:
		break;
		}
	}

	/**
	 * The gauge is centred vertically on the right edge, and its red fill grows upward from the
	 * bottom. With a gauge 102 px tall the inner height is 100, so focus 1500 fills 50 px.
	 */
	private void drawFocusGame(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(backgroundFrame, 88, 110, 3);
		mapSprite.draw(g);
		rankDigit.draw(g);
		rankSprite.draw(g);
		if (banner != null) {
			banner.draw(g);
		}
		g.drawImage(gaugeImage, 176, 110, 10);

		// Focus gauge fill:
		g.setColor(0xff0000);
		int innerHeight = gaugeImage.getHeight() - 2;
		int fillHeight = innerHeight * focus / 3000;
		int fillX = 176 - gaugeImage.getWidth() + 1;
		int fillWidth = gaugeImage.getWidth() - 2;
		g.fillRect(fillX, (220 + gaugeImage.getHeight()) / 2 - 1 - fillHeight, fillWidth, fillHeight);
	}

	/**
	 * Builds the sprites, shows the tutorial text on first use, and calls updateFocusGame at once
	 * so substage 0 moves to 2 in this same frame.
	 */
	private void startFocusGame(int now) {
		rankDigit = new DigitSprite(rankImage, 27, 49);
		rankSprite = new DigitSprite(new MapSprite(rankImage, 120), 27, 49);
		mapSprite = new MapSprite(mapImage);
		int mapWidth = mapSprite.width;
		int mapHeight = mapSprite.height;
		mapSprite.x = (176 - mapWidth) / 2;
		mapSprite.y = (220 - mapHeight) / 2;
		if (!GameState.tutorialSeen) {
			banner = new Popup(22, 180, 132, 40, Strings.texts[6], Fonts.popupFont, 0xffffff);
		}
		stateTimer = 0;
		stage = 15;
		substage = 0;
		focus = 0;
		updateFocusGame(now);
	}

	/**
	 * Focus mini-game after a player knockdown. The view drifts in a random direction, and
	 * pressing the opposite key pulls it back. Staying near the centre builds focus, and reaching
	 * 3000 within 10 s gets the player back up.
	 */
	private void updateFocusGame(int now) {
		stateTimer += frameDelta;
		if (substage == 0) {
			stateTimer = 0;
			substage = 2;
			return;
		}
		if (substage == 2) {
			// The tutorial stays for 3000 ms on first play and is skipped when it has been seen
			// before.
			if (stateTimer > 3000 || GameState.tutorialSeen) {
				GameState.tutorialSeen = true;
				banner = null;
				stateTimer = 0;
				substage = 3;
				return;
			}
		} else {
			if (substage == 3) {
				stateTimer = 0;
				substage = 4;
				// Directions: 0 moves up (y falls), 1 right (x rises), 2 down (y rises) and 3 left
				// (x falls).
				wobbleSpeed = Timings.driftSpeed;
				wobbleDirection = random.nextInt(4);
				wobbleState = 0;
				centerX = 88;
				centerY = 110;
				focusComplete = 0;
				wobbleX = 0;
				wobbleY = 0;
				inputDirection = 0;
				return;
			}
			if (substage == 4) {
				// Pressing against the drift sends the view back toward the centre:
				if (wobbleState != 2) {
					// Inputs 1 to 4 answer drift directions 2, 0, 1 and 3; only the matching key
					// starts the return at returnSpeed.
					switch (inputDirection) {
					case 1:
						if (wobbleDirection == 2) {
							wobbleSpeed = Timings.returnSpeed;
							wobbleState = 1;
						}
					break;
					case 2:
						if (wobbleDirection == 0) {
							wobbleSpeed = Timings.returnSpeed;
							wobbleState = 1;
						}
					break;
					case 3:
						if (wobbleDirection == 1) {
							wobbleSpeed = Timings.returnSpeed;
							wobbleState = 1;
						}
					break;
					case 4:
						if (wobbleDirection == 3) {
							wobbleSpeed = Timings.returnSpeed;
							wobbleState = 1;
						}
					break;
					default:
					break;
					}
				}
				if (wobbleState == 0) {
					// Drift per frame is frameDelta * 176 * speed / 100 thousandths of a pixel;
					// with 50 ms and speed 10, that is 88000, or 88 px.
					if (wobbleDirection == 3) wobbleX -= frameDelta * 176 * wobbleSpeed / 100;
					if (wobbleDirection == 1) wobbleX += frameDelta * 176 * wobbleSpeed / 100;
					if (wobbleDirection == 0) wobbleY -= frameDelta * 176 * wobbleSpeed / 100;
					if (wobbleDirection == 2) wobbleY += frameDelta * 176 * wobbleSpeed / 100;
				}
				// The return ends once the offset crosses zero; wobbleState 2 then starts a fresh
				// random drift from the centre.
				if (wobbleState == 1) {
					if (wobbleDirection == 1) {
						wobbleX -= frameDelta * 176 * wobbleSpeed / 100;
						if (wobbleX < 0) wobbleState = 2;
					}
					if (wobbleDirection == 3) {
						wobbleX += frameDelta * 176 * wobbleSpeed / 100;
						if (wobbleX > 0) wobbleState = 2;
					}
					if (wobbleDirection == 2) {
						wobbleY -= frameDelta * 176 * wobbleSpeed / 100;
						if (wobbleY < 0) wobbleState = 2;
					}
					if (wobbleDirection == 0) {
						wobbleY += frameDelta * 176 * wobbleSpeed / 100;
						if (wobbleY > 0) wobbleState = 2;
					}
				}
				if (wobbleState == 2) {
					wobbleDirection = random.nextInt(4);
					wobbleState = 0;
					wobbleSpeed = Timings.driftSpeed;
					inputDirection = 0;
					wobbleY = 0;
					wobbleX = 0;
				}
				// Ranges are percentages of the screen size. An outward drift that hits the edge
				// is clamped and bounces back at bounceSpeed without any key press.
				int rangeX = Timings.driftRangeX * 176 / 100;
				int rangeY = Timings.driftRangeY * 220 / 100;
				if (wobbleX / 1000 < -rangeX) {
					wobbleX = -rangeX * 1000;
					if (wobbleState == 0 && wobbleDirection == 3) {
						wobbleState = 1;
						wobbleSpeed = Timings.bounceSpeed;
					}
				}
				if (wobbleX / 1000 > rangeX) {
					wobbleX = rangeX * 1000;
					if (wobbleState == 0 && wobbleDirection == 1) {
						wobbleState = 1;
						wobbleSpeed = Timings.bounceSpeed;
					}
				}
				if (wobbleY / 1000 < -rangeY) {
					wobbleY = -rangeY * 1000;
					if (wobbleState == 0 && wobbleDirection == 0) {
						wobbleState = 1;
						wobbleSpeed = Timings.bounceSpeed;
					}
				}
				if (wobbleY / 1000 > rangeY) {
					wobbleY = rangeY * 1000;
					if (wobbleState == 0 && wobbleDirection == 2) {
						wobbleState = 1;
						wobbleSpeed = Timings.bounceSpeed;
					}
				}
				int mapWidth = mapSprite.width;
				int mapHeight = mapSprite.height;
				mapSprite.x = wobbleX / 1000 - mapWidth / 2 + centerX;
				mapSprite.y = wobbleY / 1000 - mapHeight / 2 + centerY;
				int absX = wobbleX;
				if (absX < 0) absX *= -1;
				int absY = wobbleY;
				if (absY < 0) absY *= -1;
				// Focus only builds while the view stays near the centre:
				if (absX < 8800 && absY < 8800) {
					focus += frameDelta * Timings.focusRate / 100;
				}
				// The second rank sprite moves half as far as the map and in the opposite
				// direction.
				rankSprite.x = 27 - wobbleX / 2000;
				rankSprite.y = 49 - wobbleY / 2000;
				// The shown second stops at 9 even though the game allows up to 10 s.
				int seconds = stateTimer / 1000;
				if (seconds > 9) seconds = 9;
				rankDigit.digit = seconds;
				rankSprite.digit = seconds;
				// Setting stateTimer to 100000 also passes the timeout check below, which resets
				// it to 0; focusComplete stays 1 either way.
				if (focus >= 3000) {
					stateTimer = 100000;
					substage = 5;
					focusComplete = 1;
				}
				if (stateTimer > 10000) {
					stateTimer = 0;
					substage = 5;
				}
				return;
			}
			if (substage == 5) {
				rankDigit = null;
				rankSprite = null;
				mapSprite = null;
				// On success, stage 9 starts with stateTimer 2000, so updateRecovery reaches its
				// 2000 ms mark on its first call and goes straight to the refill. On failure, the
				// player is counted as on a third knockdown and the match ends.
				if (focusComplete == 1) {
					stage = 9;
					substage = 0;
					stateTimer = 2000;
					return;
				}
				playerRacer.knockdowns = 3;
				GameState.matchOver = true;
				substage = 0;
				stage = 9;
			}
		}
	}

	/**
	 * Runs once when the knockdown count ends; currentRacer is the fighter who is down. A player
	 * knockdown short of the third goes to the focus game; every other case goes to stage 9.
	 */
	private void countKnockdown(int now) {
		stateTimer = 0;
		stage = 9;
		substage = 0;
		hintDirection = 0;
		int side;
		if (currentRacer == playerRacer) {
			side = 1;
			playerRacer.knockdowns++;
			if (playerRacer.knockdowns >= 3) {
				GameState.matchOver = true;
			} else {
				stage = 14;
				substage = 0;
			}
		} else {
			side = 0;
			rivalRacer.knockdowns++;
			if (rivalRacer.knockdowns >= 3) {
				GameState.matchOver = true;
			}
		}
		// side 1 is the rival's slot when the player is down, so the standing fighter is credited
		// with the downed fighter's maxValue.
		totalScores[(GameState.roundNumber - 1) * 2 + side] += currentRacer.maxValue;
	}

	/**
	 * A round lasts 50 000 ms. Both fighters get part of their health and stamina back before the
	 * first attacker and its checkpoints are chosen at random.
	 */
	private void startRound(int now) {
		hudVisible = true;
		raceTimer = 50000;
		fighterDown = false;
		playerRacer.reset();
		rivalRacer.reset();
		Racer[] racers = {rivalRacer, playerRacer};
		for (int i = 0; i < racers.length; i++) {
			if (racers[i].value > racers[i].maxValue) {
				racers[i].value = racers[i].maxValue;
			}
			// Health recovers toward the trailing value: with maxValue 1000, recovery 100,
			// trailing 600 and value 500, trailing becomes 700 and value is raised to 700.
			racers[i].trailingValue += racers[i].maxValue * racers[i].recovery / 1000;
			if (racers[i].trailingValue > racers[i].maxValue) {
				racers[i].trailingValue = racers[i].maxValue;
			}
			if (racers[i].trailingValue < racers[i].value) {
				racers[i].trailingValue = racers[i].value;
			}
			racers[i].value = racers[i].trailingValue;
			racers[i].refreshHealth();
			// With maxStamina 400 and recovery 100, stamina gains 100 + 100 = 200, capped at the
			// maximum.
			racers[i].stamina += racers[i].maxStamina / 4 + racers[i].maxStamina * racers[i].recovery / 400;
			if (racers[i].stamina > racers[i].maxStamina) {
				racers[i].stamina = racers[i].maxStamina;
			}
			racers[i].refreshStamina();
		}
		resetPositions(now);
		updateTimerDigits();
		playerTurn = random.nextInt(2) == 0;
		planCheckpoints(now);
	}

	/**
	 * After a knockdown the warning shows at 2000 ms, both fighters are refilled, and the fight
	 * resumes 1000 ms later with a fresh random turn. When the match is over, it instead shows the
	 * result and moves to stage 13 after 4000 ms.
	 */
	private void updateRecovery(int now) {
		stateTimer += frameDelta;
		if (GameState.matchOver) {
			if (!waitingForResult) {
				showMatchResult(now);
			}
			waitingForResult = true;
			// Both checks use the same limit and the stage 13 assignment comes last, so the method
			// leaves stage 13 set; waitingForResult keeps stage 13 from repeating showMatchResult.
			if (stateTimer > 4000) {
				stage = 12;
				substage = 0;
			}
			if (stateTimer > 4000) {
				stage = 13;
			}
			return;
		}
		if (substage < 10) {
			// Two seconds after a knockdown the warning banner shows. One second after the refill,
			// the fight resumes.
			if (stateTimer >= 2000) {
				stateTimer = 0;
				substage = 10;
				warningShown = true;
			}
			// A downed rival plays its animation 8 once, 450 ms into the pause.
			if (stateTimer > 450 && substage == 0 && currentRacer == rivalRacer) {
				substage = 1;
				backdrop.play(8, now, false);
				return;
			}
		} else {
			if (substage == 10) {
				playerRacer.reset();
				rivalRacer.reset();
				resetPositions(now);
				Racer[] racers = {playerRacer, rivalRacer};
				for (int i = 0; i < racers.length; i++) {
					if (racers[i] == currentRacer) {
						// The downed fighter's health is reset. With maxValue 1000 and recovery
						// 100, that is 250 + 250 = 500 after a first knockdown and 166 + 250 = 416
						// after later ones, while the standing fighter gains 1000 * 100 / 800 =
						// 125.
						if (racers[i].knockdowns == 1) {
							racers[i].value = racers[i].maxValue / 4 + racers[i].maxValue * racers[i].recovery / 400;
						} else {
							racers[i].value = racers[i].maxValue / 6 + racers[i].maxValue * racers[i].recovery / 400;
						}
					} else {
						racers[i].value += racers[i].maxValue * racers[i].recovery / 800;
					}
					if (racers[i].value > racers[i].maxValue) {
						racers[i].value = racers[i].maxValue;
					}
					if (racers[i].trailingValue < racers[i].value) {
						racers[i].trailingValue = racers[i].value;
					}
					racers[i].refreshHealth();
					racers[i].stamina += racers[i].maxStamina / 6 + racers[i].maxStamina * racers[i].recovery / 350;
					if (racers[i].stamina > racers[i].maxStamina) {
						racers[i].stamina = racers[i].maxStamina;
					}
					racers[i].refreshStamina();
				}
				stateTimer = 0;
				substage = 20;
				return;
			}
			if (substage == 20 && stateTimer > 1000) {
				warningShown = false;
				playerTurn = random.nextInt(2) == 0;
				planCheckpoints(now);
				fighterDown = false;
				stage = 7;
				substage = 0;
			}
		}
	}

	/**
	 * Player input is checked and the AI planned before both racers update, so Racer.update reads
	 * this frame's flags. Then the checkpoint window, knockdown countdown, hint arrows, camera,
	 * round clock and idle sway are advanced in that order.
	 */
	private void updateFight(int now) {
		checkPlayerPunch(now);
		planAiMove();
		playerRacer.update(this, frameDelta, now);
		rivalRacer.update(this, frameDelta, now);

		Racer attacker;
		if (playerTurn) {
			attacker = playerRacer;
		} else {
			attacker = rivalRacer;
		}
		// Each new lapIndex of the attacker while in phase 1 counts one checkpoint as used.
		if (attacker.phase == 1 && attacker.lapIndex != lastCheckpoint) {
			lastCheckpoint = attacker.lapIndex;
			checkpointIndex++;
		}
		// While the attacker is in phase 1 the window is refilled to the next checkpoint's time,
		// or to 0 after the last checkpoint, so the turn ends once the attacker returns to phase
		// 0.
		if (attacker.phase == 1) {
			if (checkpointIndex < checkpointCount) {
				checkpointDistance = checkpoints[checkpointIndex * 2 + 1];
				nextCheckTimer = checkpointDistance;
			} else {
				nextCheckTimer = 0;
			}
		}
		// The window only runs down in phase 0; when it expires the turn flips and new checkpoints
		// are planned for the new attacker.
		if (attacker.phase == 0) {
			nextCheckTimer -= frameDelta;
			if (nextCheckTimer < 0) {
				if (playerRacer == attacker && inputLocked) {
					playerRacer.stamina += playerRacer.maxStamina / 3;
					if (playerRacer.stamina > playerRacer.maxStamina) {
						playerRacer.stamina = playerRacer.maxStamina;
					}
				}
				playerTurn = !playerTurn;
				planCheckpoints(now);
			}
		}
		// The round clock below stops while a fighter is down, and the countdown leads to stage 8
		// when it reaches zero.
		if (fighterDown) {
			countdown -= frameDelta;
			if (countdown <= 0) {
				countdown = 0;
				substage = 0;
				stage = 8;
			}
		}

		// Direction hint arrows:
		if (playerTurn && checkpointIndex < checkpointCount && playerRacer.phase == 0) {
			int marker = checkpoints[checkpointIndex * 2];
			if (marker == 1) {
				hintDirection = 2;
			} else if (marker == 0) {
				hintDirection = 8;
			}
		} else if (!playerTurn && checkpointIndex > 0 && checkpointIndex <= checkpointCount && rivalRacer.cooldown > 100) {
			int marker = checkpoints[checkpointIndex * 2 - 2];
			int direction = playerRacer.markers[marker].direction;
			if (direction == 0) {
				hintDirection = 4;
			} else if (direction == 1) {
				hintDirection = 6;
			} else if (direction == 2) {
				hintDirection = 2;
			}
		} else {
			hintDirection = 0;
		}

		updateFightCamera(now);

		if (!fighterDown) {
			updateTimerDigits();
			if (raceTimer <= 0) {
				stage = 10;
				substage = 0;
			}
		}

		// Sway the camera between three headings while both fighters idle:
		if (playerRacer.animation == 0 && rivalRacer.animation == 0) {
			lapTimer += frameDelta;
			if (lapTimer >= 2000) {
				lapTimer = 0;
				previousSteerMode = steerMode;
				steerMode = random.nextInt(3);
				if (steerMode == previousSteerMode) {
					steerMode = (previousSteerMode + 1) % 3;
				}
			}
			updateCameraSway();
		}
	}

	/**
	 * Moves dHeading toward the steerMode target at frameDelta / 100 degrees per frame without
	 * passing it; at 50 ms per frame that is 0.5 degrees, so 0 to 15 takes 1.5 s.
	 */
	private void updateCameraSway() {
		float target = 0.0F;
		switch (steerMode) {
		case 0:
			target = 0.0F;
		break;
		case 1:
			target = 15.0F;
		break;
		case 2:
			target = -15.0F;
		break;
		default:
		break;
		}
		float step = frameDelta / 100.0F;
		if (camera.dHeading > target) {
			if (camera.dHeading - step < target) {
				camera.dHeading = target;
			} else {
				camera.dHeading -= step;
			}
		}
		if (camera.dHeading < target) {
			if (camera.dHeading + step > target) {
				camera.dHeading = target;
				return;
			}
			camera.dHeading += step;
		}
	}

	/**
	 * Restores the default camera and both model poses and idle animations, and clears shake and
	 * front flash.
	 */
	private void resetPositions(int now) {
		camera.setPosition(0, -0.5f, 1.7f);
		camera.setOrientation(-5, 0);
		shakeTimer = 0;
		boostTimer = 0;
		playerModel.setPosition(-0.35F, -0.45F, -0.7F);
		playerModel.setRotation(0, 0, 180);
		playerModel.play(0, now, true);
		playerModel.visible = true;
		backdrop.setPosition(0, 1, 0);
		backdrop.setRotation(0, 0, 0);
		backdrop.play(0, now, true);
		backdrop.visible = true;
	}

	/**
	 * Draws a random count from minCheckpoints to maxCheckpoints - 1 for the attacker.
	 * Random.nextInt throws unless maxCheckpoints exceeds minCheckpoints, and the first pair is
	 * read at the end, so the count must be at least one.
	 */
	private void planCheckpoints(int now) {
		Racer attacker = playerTurn ? playerRacer : rivalRacer;
		inputLocked = false;
		int range = attacker.config.maxCheckpoints - attacker.config.minCheckpoints;
		checkpointCount = random.nextInt(range) + attacker.config.minCheckpoints;
		checkpointIndex = 0;
		lastCheckpoint = 0;
		checkpoints = new int[checkpointCount * 2];
		for (int i = 0; i < checkpointCount; i++) {
			checkpoints[i * 2] = random.nextInt(2);
			if (playerTurn) {
				checkpoints[i * 2 + 1] = Timings.playerCheckpointTime[difficulty];
			} else {
				// The rival's windows are 1000 ms longer than its Timings value, while the
				// player's use the Timings value as it is.
				checkpoints[i * 2 + 1] = 1000 + Timings.rivalCheckpointTime[difficulty];
			}
		}
		checkpointDistance = checkpoints[checkpointIndex * 2 + 1];
		nextCheckTimer = checkpointDistance;
	}

	/**
	 * Starts each frame from the default camera pose and adds a motion chosen by the player's
	 * phase. It then places the player's model relative to the camera and applies any shake.
	 */
	private void updateFightCamera(int now) {
		camera.setPosition(0, -0.5f, 1.7f);
		camera.setOrientation(-5, 0);
		if (playerRacer.phase == 2) {
			// The angle rises from 0 to 90 degrees over the first half of the move and falls back
			// over the second; with moveDuration 600 and cooldown 450, it is (600 - 450) * 90 /
			// 300 = 45 degrees.
			int half = playerRacer.moveDuration / 2;
			float angle;
			if (playerRacer.cooldown >= half) {
				angle = (float) Math.toRadians((playerRacer.moveDuration - playerRacer.cooldown) * 90 / half);
			} else {
				angle = (float) Math.toRadians(playerRacer.cooldown * 90 / half);
			}
			camera.tilt = -5.0F;
			if (playerRacer.animation == 10) {
				camera.x = (float) (-Math.sin(angle) * 0.7);
				camera.heading = (float) (-Math.sin(angle) * 25.0);
			} else if (playerRacer.animation == 11) {
				camera.x = (float) (Math.sin(angle) * 0.7);
				camera.heading = (float) (Math.sin(angle) * 25.0);
			}
		} else if (playerRacer.phase == 4) {
			int half = playerRacer.moveDuration / 2;
			float angle;
			if (playerRacer.cooldown >= half) {
				angle = (float) Math.toRadians((playerRacer.moveDuration - playerRacer.cooldown) * 90 / half);
			} else {
				angle = (float) Math.toRadians(playerRacer.cooldown * 90 / half);
			}
			camera.x = 0.0F;
			if (playerRacer.animation == 32) {
				camera.tilt = (float) (Math.sin(angle) * 15.0 - 5.0);
				camera.heading = 0.0F;
			} else if (playerRacer.animation == 30) {
				camera.tilt = (float) (Math.sin(angle) * 15.0 - 5.0);
				camera.heading = (float) (Math.sin(angle) * 15.0);
			} else if (playerRacer.animation == 31) {
				camera.tilt = (float) (Math.sin(angle) * 15.0 - 5.0);
				camera.heading = -(float) (Math.sin(angle) * 15.0);
			} else if (playerRacer.animation == 35) {
				camera.tilt = (float) (Math.sin(angle) * 15.0 - 5.0);
				camera.heading = 0.0F;
			} else if (playerRacer.animation == 33) {
				camera.tilt = -(float) (Math.sin(angle) * 15.0 + 5.0);
				camera.heading = (float) (Math.sin(angle) * 15.0);
			} else if (playerRacer.animation == 34) {
				camera.tilt = -(float) (Math.sin(angle) * 15.0 + 5.0);
				camera.heading = -(float) (Math.sin(angle) * 15.0);
			}
		} else if (playerRacer.phase == 5) {
			// The last 1000 ms of the 5000 ms window (cooldown 5000 down to 4001) swing the camera
			// from 0 to about 90 degrees of tilt as (5000 - cooldown) / 11.1; after that it holds
			// straight at 90.
			if (playerRacer.cooldown > 4000) {
				float angle = (5000 - playerRacer.cooldown) / 11.1F;
				camera.x = 0.0F;
				camera.y = -(float) Math.sin(Math.toRadians(angle)) * 1.7F - 0.6F;
				camera.distance = (float) Math.cos(Math.toRadians(angle)) * 1.7F;
				camera.tilt = angle;
				camera.heading = 0.0F;
			} else {
				camera.x = 0.0F;
				camera.y = -1.7F - 0.6F;
				camera.distance = 0.0F;
				camera.tilt = 90.0F;
				camera.heading = 0.0F;
			}
		} else if (playerRacer.phase == 3) {
			int half = playerRacer.moveDuration / 2;
			float angle;
			if (playerRacer.cooldown >= half) {
				angle = (float) Math.toRadians((playerRacer.moveDuration - playerRacer.cooldown) * 90 / half);
			} else {
				angle = (float) Math.toRadians(playerRacer.cooldown * 90 / half);
			}
			camera.y = (float) (camera.y + Math.sin(angle) * 0.2F);
			camera.tilt = (float) (camera.tilt - Math.sin(angle) * 10.0);
		} else if (playerRacer.phase == 1) {
			int markerIndex = playerRacer.markerIndex;
			// impactTime is the cooldown value at which the marker's distance is reached. Before
			// it, sinceImpact counts down to 0; after it, it counts up at half speed.
			int impactTime = playerRacer.moveDuration - playerRacer.markers[markerIndex].distance;
			int sinceImpact;
			if (playerRacer.cooldown > impactTime) {
				sinceImpact = playerRacer.cooldown - impactTime;
			} else {
				sinceImpact = (impactTime - playerRacer.cooldown) / 2;
			}
			if (sinceImpact <= 250 && sinceImpact >= 0) {
				// sinceImpact * 0.36 runs from 0 to 90 degrees over 250 ms, so the 0.3 lift and
				// the 20 degree, 0.5 unit jolt are largest at impact and gone by 250.
				float wave = (float) Math.sin(Math.toRadians(sinceImpact * 0.36F));
				camera.y += 0.3F - wave * 0.3F;
				if (playerRacer.markers[markerIndex].direction == 0) {
					camera.heading += 20.0F - wave * 20.0F;
					camera.x += 0.5F - wave * 0.5F;
				} else if (playerRacer.markers[markerIndex].direction == 1) {
					camera.heading -= 20.0F - wave * 20.0F;
					camera.x -= 0.5F - wave * 0.5F;
				}
			}
		}

		// Keep the player's model in front of the camera:
		float modelX = -0.57F;
		float modelY = 0.51F;
		float modelZ = 0.19F;
		float modelRotation = 180.0F;
		// In phases 2, 4 and 5 the model follows part of the camera's offset so it keeps its place
		// in view.
		if (playerRacer.phase == 4) {
			modelX += camera.x * 0.7F;
			modelY += camera.tilt * 0.01F;
		} else if (playerRacer.phase == 5) {
			modelX += camera.x * 0.7F;
			modelZ += -camera.tilt * 0.05F;
		} else if (playerRacer.phase == 2) {
			modelX += camera.x * 0.7F;
			if (camera.x < 0.0F) {
				modelY += camera.x * 0.5F;
			} else {
				modelY -= camera.x * 0.5F;
			}
		}
		playerRacer.model.setPosition(modelX, modelY, modelZ);
		playerRacer.model.rotationZ = modelRotation;

		if (shakeTimer > 0) {
			shakeTimer -= frameDelta;
			// Each shaking frame nudges heading and tilt by -2, 0 or +2 degrees.
			int jitterHeading = random.nextInt(3) - 1;
			camera.heading += jitterHeading * 2;
			int jitterTilt = random.nextInt(3) - 1;
			camera.tilt += jitterTilt * 2;
		}
	}

	/**
	 * Counts raceTimer down and shows whole seconds rounded up: 12500 ms shows 13, and 0 still
	 * shows 01; a negative value shows 00.
	 */
	public final void updateTimerDigits() {
		raceTimer -= frameDelta;
		if (raceTimer >= 0) {
			int seconds = (raceTimer + 1000) / 1000;
			timerTens.digit = seconds / 10;
			timerOnes.digit = seconds % 10;
			return;
		}
		timerTens.digit = 0;
		timerOnes.digit = 0;
	}

	private final void drawHintArrow(Graphics g) {
		if (hintDirection == 0) return;
		// The arrow image stacks four equal frames: up at the top, then right, down and left.
		final int arrowW = arrowImage.getWidth(), arrowH = arrowImage.getHeight() / 4;
		int dstX, dstY;
		int srcY;

		switch (hintDirection) {
		// Up:
		case 2:
			dstX = (176 - arrowW) / 2;
			dstY = 30;
			srcY = 0;
		break;

		// Left, vertical middle:
		case 4:
			dstX = 0;
			dstY = (220 - arrowH) / 2;
			srcY = arrowH * 3;
		break;

		// Right:
		case 6:
			dstX = 176 - arrowW;
			dstY = (220 - arrowH) / 2;
			srcY = arrowH;
		break;

		// Down:
		case 8:
			dstX = (176 - arrowW) / 2;
			dstY = 220 - arrowH;
			srcY = arrowH * 2;
		break;

		default:
		return;
		}

		// Clip to one frame of the arrow strip:
		g.setClip(dstX, dstY, arrowW, arrowH);
		g.drawImage(arrowImage, dstX, dstY - srcY, 20);
		g.setClip(0, 0, 176, 220);
	}

	private void drawTimer(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.drawImage(timerLabel, 76, 12, 20);
		timerTens.draw(g);
		timerOnes.draw(g);
		g.setClip(0, 0, 176, 220);
	}

	/**
	 * The player's bars grow rightward from x 1 and the rival's leftward from x 175. The dark
	 * trailing health is drawn first and the current health over it, so the dark part shows recent
	 * loss; 500 of 1000 health gives 28 of 57 px.
	 */
	private void drawGauges(Graphics g) {
		g.drawImage(gaugeLeft, 0, 2, 20);
		g.drawImage(gaugeRight, 176, 2, 24);

		// Trailing health:
		g.setColor(0x8c0000);
		g.fillRect(1, 3, playerRacer.trailingValue * 57 / playerRacer.maxValue, 5);
		int rivalBarWidth = rivalRacer.trailingValue * 57 / rivalRacer.maxValue;
		g.fillRect(175 - rivalBarWidth, 3, rivalBarWidth, 5);

		// Health:
		g.setColor(0xff0000);
		g.fillRect(1, 3, playerRacer.value * 57 / playerRacer.maxValue, 5);
		rivalBarWidth = rivalRacer.value * 57 / rivalRacer.maxValue;
		g.fillRect(175 - rivalBarWidth, 3, rivalBarWidth, 5);

		// Stamina:
		g.setColor(0x00dc00);
		g.fillRect(1, 9, playerRacer.stamina * 50 / playerRacer.maxStamina, 4);
		int rivalStaminaWidth = rivalRacer.stamina * 50 / rivalRacer.maxStamina;
		g.fillRect(175 - rivalStaminaWidth, 9, rivalStaminaWidth, 4);
	}

	/**
	 * Routes a key by stage and returns true when it used it; in the fight, most keys act only
	 * while the player is free to move.
	 */
	public final boolean handleKey(int key) {
		if (key == 8 && isShowingFooter()) {
			App.showScreen((byte) 10);
			pauseSent = true;

			return true;
		}

		// Keys 6 and 7 close the scoreboard, drop its sprites and start the next round intro.
		if (stage == 11) {
			if (key != 6 && key != 7) return false;

			for (int i = 0; i < digitSprites.length; ++i)
				digitSprites[i] = null;

			bestOnes = null;
			bestTens = null;
			scoreOnes = null;
			scoreTens = null;

			stage = 5;
			substage = 0;
			return true;
		}

		// Every key is taken in the focus game; keys other than 1 to 4 clear the direction.
		if (stage == 15) {
			switch (key) {
			case 1:
				inputDirection = 1;
			break;

			case 2:
				inputDirection = 2;
			break;

			case 3:
				inputDirection = 3;
			break;

			case 4:
				inputDirection = 4;
			break;

			default:
				inputDirection = 0;
			break;
			}

			return true;
		}

		// Skip the intro texts:
		if (stage == 4) {
			if (key != 6 && key != 7) return false;

			if (subCount < 4 && substage == 2)
				subCount = 4;

			return true;
		}

		if (stage == 13) {
			if (key != 6 && key != 7) return false;
			substage = 100;
			return true;
		}

		if (stage != 7) return false;
		if (fighterDown && currentRacer == rivalRacer) return false;

		if (playerRacer.cooldown > 0) return false;

		// On the player's turn, keys 1, 9 and 10 aim at lane 4, keys 2, 11 and 12 aim at lane 9,
		// and key 6 ends the window. Otherwise 9 and 11 queue move 3, 10 and 12 queue move 1, and
		// 6 queues move 2. Keys 3 and 4 queue moves 3 and 1 on either turn.
		switch (key) {
		case 1:
			if (playerTurn) {
				playerRacer.overtaking = true;
				playerRacer.moveType = 0;
				playerRacer.targetLane = 4;
			}
			return true;
		case 2:
			if (playerTurn) {
				playerRacer.overtaking = true;
				playerRacer.moveType = 0;
				playerRacer.targetLane = 9;
			}
			return true;
		case 3:
			playerRacer.moveQueued = true;
			playerRacer.moveType = 3;
			return true;
		case 4:
			playerRacer.moveQueued = true;
			playerRacer.moveType = 1;
			return true;
		case 6:
			if (playerTurn) {
				playerRacer.overtaking = false;
				nextCheckTimer = 0;
			} else {
				playerRacer.moveQueued = true;
				playerRacer.moveType = 2;
			}
			return true;
		case 9:
			if (playerTurn) {
				playerRacer.overtaking = true;
				playerRacer.moveType = 0;
				playerRacer.targetLane = 4;
			} else {
				playerRacer.moveQueued = true;
				playerRacer.moveType = 3;
			}
			return true;
		case 10:
			if (playerTurn) {
				playerRacer.overtaking = true;
				playerRacer.moveType = 0;
				playerRacer.targetLane = 4;
			} else {
				playerRacer.moveQueued = true;
				playerRacer.moveType = 1;
			}
			return true;
		case 11:
			if (playerTurn) {
				playerRacer.overtaking = true;
				playerRacer.moveType = 0;
				playerRacer.targetLane = 9;
			} else {
				playerRacer.moveQueued = true;
				playerRacer.moveType = 3;
			}
			return true;
		case 12:
			if (playerTurn) {
				playerRacer.overtaking = true;
				playerRacer.moveType = 0;
				playerRacer.targetLane = 9;
			} else {
				playerRacer.moveQueued = true;
				playerRacer.moveType = 1;
			}
			return true;
		default:
			return false;
		}
	}

	public final void onPause() {
		super.onPause();
	}

	/**
	 * Outside the intro, a resume opens the pause screen. If pauseSent is already true, the flag
	 * is cleared instead of opening the screen a second time.
	 */
	public final void onResume() {
		super.onResume();
		// Open the pause screen on resume unless it was just opened.
		if (isNotIntro() && !pauseSent) {
			pauseSent = true;
			App.showScreen((byte) 10);
		} else {
			pauseSent = false;
		}
	}

	private boolean isNotIntro() {
		if (stage != 4) return true;

		return false;
	}

	/**
	 * The stages in which the pause key and the footer are active.
	 */
	private boolean isShowingFooter() {
		switch (stage) {
		case 5:
		case 7:
		case 9:
		case 11:
		case 13:
		case 15:
			return true;
		default:
			return false;
		}
	}
}
