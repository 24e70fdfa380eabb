package unnamed;

// Timings of the fight (by difficulty 0..3), the bag games (by level 0..3) and the focus mini-game.
public final class Timings {

	// The rival's punches: ms from the start of a punch to its landing. Shorter is harder to dodge.
	public static final int[] firstMarkDistance = {1000, 850, 700, 600};
	public static final int[] secondMarkDistance = {1100, 950, 800, 700};

	// ms an attacker has for each checkpoint (the scene adds 1000 for the rival: 1500 at
	// difficulty 3, as in the worked example of SceneLayer.planAiMove).
	public static final int[] playerCheckpointTime = {2000, 1600, 1300, 1100};
	public static final int[] rivalCheckpointTime = {1400, 1000, 700, 500};

	// Heavy bag and speed bag: ms a target shows, and the gap before the next one.
	public static final int[] bagWindow = {1000, 850, 700, 600};
	public static final int[] bagGap = {400, 350, 300, 250};
	public static final int[] speedWindow = {900, 750, 650, 550};
	public static final int[] speedGap = {300, 250, 220, 200};

	// Focus mini-game: speeds in % of 176 px a second (2 drifts 3.52 px/s), the drift ranges in %
	// of the 176 x 220 screen (26 px each way), and the focus gained per 100 ms near the centre:
	// 50 fills the 3000 needed in 6 s of the 10 s allowed.
	public static final int driftSpeed = 2;
	public static final int returnSpeed = 8;
	public static final int bounceSpeed = 4;
	public static final int driftRangeX = 15;
	public static final int driftRangeY = 12;
	public static final int focusRate = 50;

	private Timings() {
	}
}
