// Stand-in for the JSR-184 (M3G) renderer API, which no registry serves: it draws nothing.
// Node: a placed part of the scene graph. Transforms only matter for drawing, so none is kept.
package javax.microedition.m3g;

public abstract class Node extends Object3D {

	// Like the real API, an alpha outside 0..1 is refused.
	public void setAlphaFactor(float alpha) {
		if (alpha < 0 || alpha > 1)
			throw new IllegalArgumentException("alpha " + alpha);
	}

	public void getTransform(Transform transform) {
	}

	public void setTransform(Transform transform) {
	}
}
