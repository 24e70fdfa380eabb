package unnamed;

// The rival fighter: a TexturedModel of its config's figure and texture, with the action table
// of the same name and the clips that the fight plays on it.
public class Backdrop extends TexturedModel {

	// Rows of {speed %, start ms, end ms}. SceneLayer plays 0 at rest, 8 the fall, 11-14 the intro,
	// 15, 16 and 18 when the player wins (18 after a knockout), 19-22 when the player loses or
	// draws; Racer plays 1 and 2 the punches, 3 the block, 7 its own fall, 10 and 11 the dodges and
	// 30-35 the hits taken. The other rows are spare short moves.
	private static final float[][] CLIPS = {
		{100, 0, 1000},
		{100, 1000, 1500}, {100, 1500, 2000}, {100, 2000, 2500}, {100, 2500, 3000},
		{100, 3000, 3500}, {100, 3500, 4000}, {100, 4000, 4500},
		{100, 4500, 6000},
		{100, 6000, 6500}, {100, 6500, 7000},
		{100, 7000, 9000}, {100, 9000, 11000}, {100, 11000, 13000}, {100, 13000, 15000},
		{100, 15000, 17000}, {100, 17000, 19000},
		{100, 19000, 19500},
		{100, 19500, 22000},
		{100, 22000, 24000}, {100, 24000, 26000}, {100, 26000, 28000}, {100, 28000, 30000},
		{100, 30000, 30500}, {100, 30500, 31000}, {100, 31000, 31500}, {100, 31500, 32000},
		{100, 32000, 32500}, {100, 32500, 33000}, {100, 33000, 33500},
		{100, 33500, 34000}, {100, 34000, 34500}, {100, 34500, 35000},
		{100, 35000, 35500}, {100, 35500, 36000}, {100, 36000, 36500},
	};

	public Backdrop(RacerConfig config, ViewCamera camera) {
		super("/" + config.modelName + ".mbac", "/" + config.textureName + ".bmp", camera, DEFAULT_FLAGS);
		loadAnimations(CLIPS, "/" + config.modelName + ".mtra");
	}
}
