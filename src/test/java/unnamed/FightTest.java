package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

// The fight: a round played through SceneLayer's stages and keys, then the rules of a punch's
// landing (Racer.update against a real scene).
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
		for (int i = 0; i < 3000 && s.stage != 11 && !s.raceOver; i++) {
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
		assertTrue("scoreboard or a knockdown", s.stage == 11 || s.raceOver);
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
		assertTrue(s.raceOver);
		assertTrue(s.countdown > 0 && s.countdown < 5000);
		// No new move starts while the scene counts down to the knockdown.
		s.rivalRacer.reset();
		s.rivalRacer.overtaking = true;
		s.rivalRacer.targetLane = 4;
		s.rivalRacer.update(s, 40, s.now + 40);
		assertEquals(0, s.rivalRacer.phase);
	}
}
