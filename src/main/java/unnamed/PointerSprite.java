package unnamed;

import javax.microedition.lcdui.Graphics;

// The fight's HUD pointer: a small arrow at the top of the screen, pointing down at the ring. It
// bobs while its animation runs and is drawn only while enabled.
public class PointerSprite extends Model {

	public boolean enabled;
	private int now;

	public PointerSprite(ViewCamera camera) {
		super(camera);
		setPoints(new float[][] {{100, 0, 800}});
	}

	// Shows the pointer and starts its animation, from the last update's time.
	public void start() {
		enabled = true;
		play(0, now, true);
	}

	public void update(int now) {
		this.now = now;
		super.update(now);
	}

	public void draw(Graphics g) {
		if (!enabled) return;
		// Down 0..4 px and back up over the 800 ms loop.
		int bob = (frameTime < 400 ? frameTime : 800 - frameTime) / 100;
		int cx = g.getClipX() + g.getClipWidth() / 2;
		int top = 24 + bob;
		g.setColor(0xffffff);
		g.fillTriangle(cx - 6, top, cx + 6, top, cx, top + 8);
	}
}
