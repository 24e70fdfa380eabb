/*
 * Checks the career rules GameState applies when a fight's result is set, and then that a saved
 * career loads back. GameState keeps its state in static fields, so setUp starts each test on a
 * new career. play sets up a fight of the current level, closes both trainings and sets the
 * result, so the asserts show what that result reopened or changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The career's rules after a match, and the save and load round trip.
public class GameStateTest {

	/**
	 * Runs before each test, since GameState's static fields would otherwise carry one test's
	 * level and flags into the next.
	 */
	@Before
	public void setUp() {
		GameState.newCareer();
	}

	/**
	 * Fight ids go in fours per level, so n = 3 at level 1 is id 7.
	 */
	private static void play(int n, int result) {
		GameState.fightId = GameState.level * 4 + n;
		GameState.setupFight();
		GameState.prepareRound();
		GameState.firstTrainingOpen = false;
		GameState.secondTrainingOpen = false;
		GameState.setResult(result);
	}

	@Test
	public void sparringWinsOpenTheTitleFight() {
		play(0, 2);
		assertEquals(1, GameState.titleFightsLeft);
		assertEquals(1, GameState.storedDifficulty);
		assertTrue(GameState.firstTrainingOpen && GameState.secondTrainingOpen);
		play(1, 2);
		assertEquals(0, GameState.titleFightsLeft);
		// Two wins bring titleFightsLeft to 0 without opening the title fight; the third win opens
		// it, still at level 0.
		assertFalse(GameState.titleFightOpen);
		play(2, 2);
		assertEquals(0, GameState.titleFightsLeft);
		assertTrue(GameState.titleFightOpen);
		assertEquals(0, GameState.level);
	}

	@Test
	public void drawAndLossOnlyReopenTheTrainings() {
		play(0, 1);
		assertEquals(1, GameState.result);
		assertTrue(GameState.firstTrainingOpen && GameState.secondTrainingOpen);
		play(1, 0);
		assertEquals(0, GameState.result);
		assertTrue(GameState.firstTrainingOpen && GameState.secondTrainingOpen);
		assertEquals(2, GameState.titleFightsLeft);
		assertEquals(0, GameState.storedDifficulty);
	}

	@Test
	public void titleWinRaisesTheLevel() {
		// This is the state three sparring wins leave, so fight 3 is played with the title fight
		// open.
		GameState.titleFightOpen = true;
		GameState.titleFightsLeft = 0;
		play(3, 2);
		assertEquals(2, GameState.mode);
		assertEquals(1, GameState.level);
		assertFalse(GameState.titleFightOpen);
		assertEquals(2, GameState.titleFightsLeft);
		assertEquals(30, GameState.firstStatMax());
	}

	@Test
	public void fourthTitleEndsTheCareer() {
		GameState.level = 3;
		GameState.titleFightOpen = true;
		play(3, 2);
		assertTrue(GameState.level > 3);
	}

	@Test
	public void saveAndLoadKeepTheCareer() {
		TestDevice.init();
		assertFalse(GameState.load((byte) 1));
		assertEquals(0, GameState.level);
		GameState.level = 2;
		GameState.location = 3;
		GameState.titleFightsLeft = 1;
		GameState.firstTrainingOpen = false;
		GameState.tutorialSeen = true;
		GameState.fourthStat = 37;
		GameState.lastOpponent = 2;
		GameState.save((byte) 1);
		GameState.save((byte) 1);
		// Resets every field set above, so the asserts below can pass only through load.
		GameState.newCareer();
		assertTrue(GameState.load((byte) 1));
		assertEquals(2, GameState.level);
		assertEquals(3, GameState.location);
		assertEquals(1, GameState.titleFightsLeft);
		assertFalse(GameState.firstTrainingOpen);
		assertTrue(GameState.tutorialSeen);
		assertEquals(37, GameState.fourthStat);
		assertEquals(2, GameState.lastOpponent);
	}
}
