package unnamed;

import static org.junit.Assert.*;

import com.superscape.aliboxing3d.App;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

// The fight: a round played through SceneLayer's stages and keys, then the rules of a punch's
// landing (Racer.update against a real scene); the focus mini-game; and fights started from the
// running game's hub, through their intro, pause and result back to the hub.
public class FightTest {

	private static SceneLayer newFight() {
		TestDevice.init();
		GameState.newCareer();
		GameState.fightId = 0;
		GameState.setupFight();
		return new SceneLayer();
	}

	@Test
	public void hintedKeysLandPunchesAndDodgeThroughARound() throws Exception {
		SceneLayer s = newFight();
		Field hint = SceneLayer.class.getDeclaredField("hintDirection");
		hint.setAccessible(true);
		int answered = 0;
		for (int i = 0; i < 3000 && s.stage != 11 && !s.fighterDown; i++) {
			s.frameDelta = 40;
			s.now += 40;
			s.update();
			int h = hint.getInt(s);
			if (s.stage != 7 || h == 0 || s.playerRacer.cooldown > 0) continue;
			if (s.playerTurn) {
				// The up arrow asks for key 1, the down arrow for key 2.
				s.handleKey(h == 2 ? 1 : 2);
			} else if (s.rivalRacer.lapIndex != answered) {
				// Left arrow: key 3 dodges left; right arrow: key 4 dodges right.
				answered = s.rivalRacer.lapIndex;
				s.handleKey(h == 4 ? 3 : 4);
			}
		}
		assertTrue("scoreboard or a knockdown", s.stage == 11 || s.fighterDown);
		assertTrue("the rival punched", answered > 0);
		assertTrue("the player's punches landed", s.rivalRacer.value < s.rivalRacer.maxValue);
		assertTrue(s.totalScores[0] > 0);
		assertEquals("every rival punch dodged", s.playerRacer.maxValue, s.playerRacer.value);
		assertEquals(0, s.totalScores[1]);
	}

	// attacker throws the punch of lane while the other fighter starts defence (-1: none); both
	// fighters update until it lands. Returns the health the defender lost.
	private static int exchange(SceneLayer s, Racer attacker, int lane, int defence) {
		Racer defender = attacker == s.playerRacer ? s.rivalRacer : s.playerRacer;
		s.playerRacer.reset();
		s.rivalRacer.reset();
		attacker.overtaking = true;
		attacker.moveType = 0;
		attacker.targetLane = lane;
		if (defence >= 0) {
			defender.moveQueued = true;
			defender.moveType = defence;
		}
		int before = defender.value;
		for (int i = 0; i < 50 && !attacker.locked; i++) {
			s.now += 40;
			s.playerRacer.update(s, 40, s.now);
			s.rivalRacer.update(s, 40, s.now);
		}
		assertTrue("landed", attacker.locked);
		return before - defender.value;
	}

	private static SceneLayer newRound() {
		SceneLayer s = newFight();
		GameState.roundNumber = 1;
		return s;
	}

	@Test
	public void aDodgeThatAnswersAvoidsThePunchAndBuildsBoost() {
		SceneLayer s = newRound();
		// Lane 9 is marker 0, from direction 0: a dodge left (moveType 3) answers it.
		assertEquals(0, exchange(s, s.rivalRacer, 9, 3));
		assertEquals(2, s.playerRacer.phase);
		assertTrue(s.playerRacer.boost > 0);
		assertEquals(0, s.totalScores[1]);
		// The boost is spent on the player's next punch that lands.
		int boost = s.playerRacer.boost;
		assertEquals(s.playerRacer.config.power + boost, exchange(s, s.playerRacer, 4, -1));
		assertEquals(0, s.playerRacer.boost);
		assertTrue(s.sweatEffect.visible);
		assertEquals(s.playerRacer.config.power + boost, s.totalScores[0]);
	}

	@Test
	public void aDodgeTheWrongWayIsHit() {
		SceneLayer s = newRound();
		int lost = exchange(s, s.rivalRacer, 9, 1);
		assertEquals(s.rivalRacer.config.power, lost);
		assertEquals(4, s.playerRacer.phase);
		assertEquals(33, s.playerRacer.animation);
		assertEquals(lost, s.totalScores[1]);
		assertEquals(512, s.boostTimer);
		assertTrue(s.shakeTimer > 0);
		assertTrue(s.playerRacer.trailingValue > s.playerRacer.value);
	}

	@Test
	public void aBlockTakesPartOfThePunch() {
		SceneLayer s = newRound();
		int lost = exchange(s, s.rivalRacer, 4, 2);
		assertTrue(lost > 0 && lost < s.rivalRacer.config.power);
		assertEquals(3, s.playerRacer.phase);
		assertTrue(s.playerRacer.boost > 0);
		assertEquals(0, s.totalScores[1]);
	}

	@Test
	public void aPunchToZeroHealthKnocksDown() {
		SceneLayer s = newRound();
		s.playerRacer.value = 10;
		s.playerRacer.refreshHealth();
		exchange(s, s.rivalRacer, 4, -1);
		assertEquals(0, s.playerRacer.value);
		assertEquals(5, s.playerRacer.phase);
		assertTrue(s.playerRacer.distance > 0);
		assertSame(s.playerRacer, s.currentRacer);
		assertTrue(s.fighterDown);
		assertTrue(s.countdown > 0 && s.countdown < 5000);
		// No new move starts while the scene counts down to the knockdown.
		s.rivalRacer.reset();
		s.rivalRacer.overtaking = true;
		s.rivalRacer.targetLane = 4;
		s.rivalRacer.update(s, 40, s.now + 40);
		assertEquals(0, s.rivalRacer.phase);
	}

	// A round started, the player knocked down in it (his first time) and the countdown run out:
	// the focus mini-game (no tutorial popup) starts.
	private static SceneLayer knockedDown() {
		SceneLayer s = newRound();
		GameState.tutorialSeen = true;
		s.stage = 6;
		TestDevice.frames(s, 40);
		s.playerRacer.value = 10;
		exchange(s, s.rivalRacer, 4, -1);
		TestDevice.frames(s, 3200);
		assertEquals(15, s.stage);
		return s;
	}

	@Test
	public void focusAgainstTheDriftGetsThePlayerUpAndNoKeyLoses() {
		SceneLayer s = knockedDown();
		// Drift 0 (up) is countered by DOWN, 1 (right) by LEFT, 2 (down) by UP, 3 (left) by RIGHT.
		int[] against = {-2, -3, -1, -4};
		for (int t = 0; t < 10000 && s.stage == 15; t += 40) {
			if (s.wobbleState == 0) s.keyPressed(against[s.wobbleDirection]);
			TestDevice.frames(s, 40);
		}
		assertTrue("focus filled", s.focus >= 3000);
		TestDevice.frames(s, 1200);
		assertEquals("the round goes on", 7, s.stage);
		assertTrue(s.playerRacer.value > 0);
		assertEquals(0, s.playerRacer.phase);
		assertFalse(GameState.matchOver);

		s = knockedDown();
		TestDevice.frames(s, 9500);
		assertEquals(15, s.stage);
		TestDevice.frames(s, 5000);
		assertEquals("the result shows", 13, s.stage);
		assertTrue(GameState.matchOver);
		assertEquals("lost", 0, GameState.result);
	}

	// The running game: a test that leaves a fight or the pause screen shown goes back to an idle
	// hub, so that no fight runs on under the other tests.
	@After
	public void backToAnIdleHub() throws Exception {
		synchronized (BaseLayer.LOCK) {
			if (App.current == null || App.current instanceof TrainingScreen) return;
			GameState.newCareer();
			App.setScreen((byte) 14, true);
		}
		TestDevice.waitFor("an idle hub", () -> ((TrainingScreen) App.current).state == 5);
	}

	// FIRE at the hub's sparring station (a new career's): the fight, waited into its first round
	// (quick: its intro, which no key skips, run to its end at once).
	private static SceneLayer sparring(boolean quick) throws Exception {
		TestDevice.startGame();
		synchronized (BaseLayer.LOCK) {
			GameState.newCareer();
		}
		TestDevice.press(-5);
		TestDevice.waitFor("the fight", () -> App.current instanceof SceneLayer);
		SceneLayer s = (SceneLayer) App.current;
		if (quick) {
			TestDevice.waitFor("the intro", () -> s.substage == 10);
			synchronized (BaseLayer.LOCK) {
				s.raceTimer = 5000;
			}
		}
		TestDevice.waitFor("the round intro", () -> s.stage == 5);
		TestDevice.waitFor("the round", () -> s.stage == 7);
		return s;
	}

	private static String text(Popup p) throws Exception {
		Field lines = Popup.class.getDeclaredField("lines");
		lines.setAccessible(true);
		return String.join(" ", (String[]) lines.get(p));
	}

	@Test
	public void theTitleFightShowsItsLevelsIntroTextsUntilSkipped() throws Exception {
		TrainingScreen hub = TestDevice.startGame();
		synchronized (BaseLayer.LOCK) {
			GameState.newCareer();
			GameState.level = 1;
			GameState.titleFightOpen = true;
		}
		// RIGHT turns from the sparring station to the title fight's; FIRE enters it.
		TestDevice.press(-4);
		TestDevice.waitFor("turned", () -> {
			synchronized (BaseLayer.LOCK) {
				return GameState.location == 2 && hub.transitionTime >= 500;
			}
		});
		TestDevice.press(-5);
		TestDevice.waitFor("the fight", () -> App.current instanceof SceneLayer);
		SceneLayer s = (SceneLayer) App.current;
		assertEquals(2, GameState.mode);
		TestDevice.waitFor("the first text", () -> s.banner != null);
		Popup first = s.banner;
		assertEquals(Strings.texts[108], text(first));
		TestDevice.waitFor("the second text", () -> s.banner != null && s.banner != first);
		assertEquals(Strings.texts[109], text(s.banner));
		TestDevice.press(-6);
		TestDevice.waitFor("the round intro", () -> s.stage == 5);
		assertNull(s.banner);
	}

	private static void paused(SceneLayer s) throws Exception {
		TestDevice.waitFor("the pause screen", () -> App.current != s && App.current.isShown() && !s.isShown());
	}

	private static void backTo(SceneLayer s, int key) throws Exception {
		int at = s.now;
		TestDevice.press(key);
		TestDevice.waitFor("the fight back", () -> App.current == s && s.isShown() && s.now > at);
		assertEquals(7, s.stage);
	}

	@Test
	public void theRightSoftKeyAndAnInterruptionPauseTheRound() throws Exception {
		SceneLayer s = sparring(false);
		TestDevice.press(-7);
		paused(s);
		backTo(s, -5);
		MIDletAccess host = MIDletBridge.getMIDletAccess();
		host.pauseApp();
		host.startApp();
		paused(s);
		backTo(s, -6);
	}

	@Test
	public void aSparringWinMovesTheCareerOnAndSavesIt() throws Exception {
		SceneLayer s = sparring(true);
		synchronized (BaseLayer.LOCK) {
			// Saved with both trainings used; the rival on his last knockdown with 1 health left; the
			// round's first turn (a coin flip) the player's.
			GameState.firstTrainingOpen = GameState.secondTrainingOpen = false;
			GameState.save((byte) 0);
			s.rivalRacer.knockdowns = 2;
			s.rivalRacer.value = 1;
			s.rivalRacer.refreshHealth();
			s.playerTurn = true;
		}
		// On the player's turns, punch as the arrow shows (UP for 2, else DOWN).
		Field hint = SceneLayer.class.getDeclaredField("hintDirection");
		hint.setAccessible(true);
		for (int i = 0; i < 800 && !s.fighterDown; i++) {
			int h = hint.getInt(s);
			if (s.stage == 7 && s.playerTurn && h != 0 && s.playerRacer.cooldown == 0) TestDevice.press(h == 2 ? -1 : -2);
			Thread.sleep(25);
		}
		assertSame("the rival is down", s.rivalRacer, s.currentRacer);
		TestDevice.waitFor("the result", () -> s.stage == 13);
		assertEquals("won", 2, GameState.result);
		Object old = App.current;
		TestDevice.press(53);
		TestDevice.waitFor("a new hub", () -> App.current instanceof TrainingScreen && App.current != old);
		assertEquals(1, GameState.titleFightsLeft);
		assertTrue(GameState.firstTrainingOpen && GameState.secondTrainingOpen);
		synchronized (BaseLayer.LOCK) {
			GameState.newCareer();
			assertTrue(GameState.load((byte) 0));
		}
		assertEquals(1, GameState.titleFightsLeft);
		assertTrue(GameState.firstTrainingOpen && GameState.secondTrainingOpen);
	}
}
