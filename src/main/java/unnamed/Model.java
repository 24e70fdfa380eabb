package unnamed;

import javax.microedition.lcdui.Graphics;

// A model of a scene: where it stands, how it is turned, and which clip of its animation it
// plays. A clip is a row of the clip table, {speed in %, start ms, end ms}; update works out the
// frame time, the ms into the model's animation that it is drawn at.
public abstract class Model {

	public boolean visible = true;
	public float rotationZ;
	protected final ViewCamera camera;
	protected float x, y, z, rotationX, rotationY;
	protected int frameTime;
	private float[][] clips;
	private int clip = -1;
	private int clipStart;
	private boolean loop;

	public Model(ViewCamera camera) {
		this.camera = camera;
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	// Angles in degrees about the x, y and z axes.
	public void setRotation(float x, float y, float z) {
		rotationX = x;
		rotationY = y;
		rotationZ = z;
	}

	public void setPoints(float[][] clips) {
		this.clips = clips;
	}

	// Starts the clip at now, looping or held at its end. -1, or a clip that the table lacks,
	// stops the animation: the frame time stays where it is.
	public void play(int clip, int now, boolean loop) {
		this.clip = (clips != null && clip >= 0 && clip < clips.length) ? clip : -1;
		clipStart = now;
		this.loop = loop;
	}

	// The current clip's length in ms at its speed; 0 when stopped.
	public int getDuration() {
		if (clip < 0) return 0;
		float[] c = clips[clip];
		return (int) ((c[2] - c[1]) * 100 / c[0]);
	}

	public void update(int now) {
		if (clip < 0) return;
		float[] c = clips[clip];
		int length = (int) (c[2] - c[1]);
		int t = (int) ((now - clipStart) * c[0] / 100);
		if (t < 0) t = 0;
		if (loop && length > 0) {
			t %= length;
		} else if (t > length) {
			t = length;
		}
		frameTime = (int) c[1] + t;
	}

	public abstract void draw(Graphics g);
}
