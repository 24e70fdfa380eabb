// Stand-in for the JSR-184 (M3G) renderer API, which no registry serves: it draws nothing.
// Graphics3D: the renderer, bound to a 2D target (a Graphics) between bindTarget and releaseTarget.
// Rendering a World only clears the target to black, as a World with no Background is cleared.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

	private static final Graphics3D instance = new Graphics3D();
	private Object target;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		return instance;
	}

	public void bindTarget(Object target) {
		if (this.target != null)
			throw new IllegalStateException("already bound");
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void render(World world) {
		if (target == null)
			throw new IllegalStateException("no target bound");
		Graphics g = (Graphics) target;
		g.setColor(0);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}
}
