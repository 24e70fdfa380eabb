package unnamed;

// A fighter: its figure and colours, its two punches (markers) and its health, stamina, recovery
// and power. Holds the player's (built from the career's stats) and the rival's for the next fight,
// and the table of the sixteen opponents.
public final class RacerConfig {

	public static RacerConfig player;
	public static RacerConfig rival;

	public static final class Materials {
		public int primary;
	}

	// A punch: ms from its start to its landing, the lane that aims it and the side it comes from.
	public static final class Marker {
		public int distance, lane, direction;

		public Marker(int distance, int lane, int direction) {
			this.distance = distance;
			this.lane = lane;
			this.direction = direction;
		}
	}

	// By fightId = level * 4 + n (n 0..2 the level's sparring partners, 3 its champion), rows of
	// {health, stamina, recovery per mille, power, minCheckpoints, maxCheckpoints, primary, tint}.
	private static final int[][] opponents = {
		{850, 700, 100, 65, 2, 4, 0xc02020, 0xe0b090},
		{900, 700, 100, 70, 2, 4, 0x208020, 0xc09060},
		{950, 750, 110, 75, 2, 4, 0xd0a020, 0x8a5a3a},
		{1000, 800, 150, 85, 3, 5, 0x802080, 0xe0b090},
		{950, 800, 130, 80, 2, 5, 0x2060c0, 0xc09060},
		{1000, 800, 130, 85, 2, 5, 0xe06010, 0xe0b090},
		{1050, 850, 140, 90, 2, 5, 0x106060, 0x8a5a3a},
		{1100, 900, 180, 105, 3, 5, 0xa01010, 0xc09060},
		{1050, 900, 160, 95, 2, 5, 0x404040, 0xe0b090},
		{1100, 900, 160, 100, 2, 5, 0x20a0a0, 0x8a5a3a},
		{1150, 950, 170, 105, 2, 5, 0xa0a020, 0xc09060},
		{1200, 1000, 210, 125, 3, 6, 0x200060, 0xe0b090},
		{1150, 1000, 190, 110, 2, 5, 0x602000, 0xc09060},
		{1200, 1000, 190, 115, 2, 5, 0x008040, 0xe0b090},
		{1250, 1050, 200, 120, 2, 6, 0xc0c0c0, 0x8a5a3a},
		{1350, 1100, 250, 145, 3, 6, 0xd0b000, 0xc09060},
	};

	public String modelName, textureName;
	public Materials materials = new Materials();
	public int tint;
	// The scene draws minCheckpoints..maxCheckpoints - 1 punches for each of this fighter's turns.
	public int minCheckpoints, maxCheckpoints;
	public int health, stamina, recovery, power;
	public Marker[] markers;

	private RacerConfig(String modelName, String textureName, int firstPunch, int secondPunch) {
		this.modelName = modelName;
		this.textureName = textureName;
		// Marker 0 (key down, lane 9) comes from direction 0 and marker 1 (key up, lane 4) from
		// direction 1, for every fighter.
		markers = new Marker[] {new Marker(firstPunch, 9, 0), new Marker(secondPunch, 4, 1)};
	}

	public static RacerConfig opponent(int fightId) {
		int[] row = opponents[fightId];
		RacerConfig c = new RacerConfig("boxer", "t_boxer" + fightId, Timings.firstMarkDistance[3], Timings.secondMarkDistance[3]);
		c.health = row[0];
		c.stamina = row[1];
		c.recovery = row[2];
		c.power = row[3];
		c.minCheckpoints = row[4];
		c.maxCheckpoints = row[5];
		c.materials.primary = row[6];
		c.tint = row[7];
		return c;
	}

	// The player from the four career stats (each 10 at the start, 50 at most): power 70..150,
	// health 900..1300, stamina 700..1100, recovery 100..300 per mille.
	public static RacerConfig forPlayer(int power, int toughness, int stamina, int recovery) {
		RacerConfig c = new RacerConfig("player", "t_player", 350, 400);
		c.power = 50 + power * 2;
		c.health = 800 + toughness * 10;
		c.stamina = 600 + stamina * 10;
		c.recovery = 50 + recovery * 5;
		c.minCheckpoints = 2;
		c.maxCheckpoints = 5;
		c.materials.primary = 0x2050d0;
		c.tint = 0xe0b090;
		return c;
	}
}
