package unnamed;

// A fighter of the fight scene: its health, stamina and current move. SceneLayer sets the moves
// (from the keys or the rival's AI) and calls update() once a frame; update() plays the move out
// against the scene's other fighter: a punch lands, is dodged or blocked, and may knock down.
public final class Racer {
	// Move lengths in ms: a punch lasts its marker's distance (to the landing) plus PUNCH_RECOIL.
	// A dodge or block outlasts the slowest punch's wind-up (1100 ms), so one started any time
	// after the defence hint shows is still on when the punch lands.
	private static final int PUNCH_RECOIL = 300;
	private static final int DODGE_TIME = 1200;
	private static final int BLOCK_TIME = 1200;
	private static final int HIT_TIME = 400;
	private static final int FALL_TIME = 5000;
	// ms from a knockdown to the scene's stage 8 (the fall runs on to FALL_TIME).
	private static final int KNOCKDOWN_DELAY = 3000;
	// Stamina a punch costs; a fighter with less left still punches, at half damage.
	private static final int PUNCH_COST = 40;

	public Model model;
	public RacerConfig config;
	public RacerConfig.Marker[] markers;

	public int value, maxValue, trailingValue, distance;
	public int stamina, maxStamina, pace;
	public int recovery, knockdowns;
	// phase: 0 ready, 1 punching, 2 dodging, 3 blocking, 4 hit, 5 down.
	public int phase, animation, cooldown, moveDuration;
	// Requests: overtaking (punch at targetLane, moveType 0) or moveQueued (moveType 3 dodge left,
	// 1 dodge right, 2 block).
	public int targetLane, moveType;
	public int markerIndex, lapIndex, lastLapIndex, baseDistance, boost;
	public boolean overtaking, moveQueued, locked;

	private final int power;
	private boolean weak;

	public Racer(Model model, RacerConfig config) {
		this.model = model;
		this.config = config;
		markers = new RacerConfig.Marker[config.markers.length];
		for (int i = 0; i < markers.length; i++) {
			RacerConfig.Marker m = config.markers[i];
			markers[i] = new RacerConfig.Marker(m.distance, m.lane, m.direction);
		}
		value = maxValue = trailingValue = config.health;
		stamina = maxStamina = config.stamina;
		recovery = config.recovery;
		power = config.power;
		refreshHealth();
		refreshStamina();
	}

	// distance is value per mille of maxValue, at least 1: the rival's AI divides by it.
	public void refreshHealth() {
		distance = value * 1000 / maxValue;
		if (distance < 1) distance = 1;
	}

	public void refreshStamina() {
		pace = stamina * 1000 / maxStamina;
	}

	public void reset() {
		phase = 0;
		animation = 0;
		cooldown = 0;
		moveDuration = 0;
		baseDistance = 0;
		overtaking = false;
		moveQueued = false;
		locked = false;
	}

	public void update(SceneLayer scene, int frameDelta, int now) {
		Racer other = this == scene.playerRacer ? scene.rivalRacer : scene.playerRacer;

		if (trailingValue > value) trailingValue -= maxValue * frameDelta / 3000 + 1;
		if (trailingValue < value) trailingValue = value;

		if (cooldown > 0) {
			cooldown -= frameDelta;
			if (cooldown < 0) cooldown = 0;
			if (phase == 1) {
				baseDistance = moveDuration - cooldown;
				if (!locked && baseDistance >= markers[markerIndex].distance) {
					locked = true;
					land(scene, other, now);
				}
			}
			if (cooldown == 0 && phase != 5) {
				phase = 0;
				animation = 0;
				model.play(0, now, true);
			}
		}

		if (phase != 0 || cooldown > 0) return;
		if (scene.fighterDown) {
			overtaking = false;
			moveQueued = false;
			return;
		}
		if (overtaking) {
			overtaking = false;
			for (int i = 0; i < markers.length && moveType == 0; i++) {
				if (markers[i].lane == targetLane) {
					markerIndex = i;
					lapIndex++;
					locked = false;
					baseDistance = 0;
					weak = stamina < PUNCH_COST;
					stamina -= PUNCH_COST;
					if (stamina < 0) stamina = 0;
					refreshStamina();
					// Clips 1 and 2 are the punches of markers 0 and 1.
					start(1, 1 + i, markers[i].distance + PUNCH_RECOIL, now);
					return;
				}
			}
		}
		if (moveQueued) {
			moveQueued = false;
			if (moveType == 3) start(2, 10, DODGE_TIME, now);
			else if (moveType == 1) start(2, 11, DODGE_TIME, now);
			else if (moveType == 2) start(3, 3, BLOCK_TIME, now);
		}
	}

	private void start(int phase, int animation, int duration, int now) {
		this.phase = phase;
		this.animation = animation;
		moveDuration = duration;
		cooldown = duration;
		model.play(animation, now, false);
	}

	// The punch of markerIndex reaches the other fighter.
	private void land(SceneLayer scene, Racer other, int now) {
		if (other.phase == 5) return;
		int direction = markers[markerIndex].direction;
		if (other.phase == 2 && (other.animation == 10 && direction == 0 || other.animation == 11 && direction == 1)) {
			other.boost += power / 2;
			return;
		}
		int damage = power + boost;
		if (weak) damage /= 2;
		if (other.phase == 3) {
			other.boost += power / 4;
			other.takeDamage(scene, damage / 4, now);
			return;
		}
		boost = 0;
		int taken = damage < other.value ? damage : other.value;
		scene.totalScores[(GameState.roundNumber - 1) * 2 + (this == scene.playerRacer ? 0 : 1)] += taken;
		// Hit clips: 30 to 32 high (marker 1), 33 to 35 low; from direction 0, direction 1, ahead.
		int side = direction == 0 || direction == 1 ? direction : 2;
		other.start(4, (markerIndex == 1 ? 30 : 33) + side, HIT_TIME, now);
		other.moveQueued = false;
		other.overtaking = false;
		if (other == scene.playerRacer) {
			scene.boostTimer = 512;
			scene.shakeTimer = 300;
		} else {
			scene.sweatTimer = 500;
			scene.sweatEffect.visible = true;
			scene.sweatEffect.play(markerIndex, now, false);
		}
		other.takeDamage(scene, damage, now);
	}

	private void takeDamage(SceneLayer scene, int damage, int now) {
		value -= damage;
		if (value <= 0) {
			value = 0;
			moveQueued = false;
			overtaking = false;
			// Clip 7: knocked down.
			start(5, 7, FALL_TIME, now);
			scene.currentRacer = this;
			scene.fighterDown = true;
			scene.countdown = KNOCKDOWN_DELAY;
		}
		refreshHealth();
	}
}
