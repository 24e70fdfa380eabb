// Stand-in for the JSR-184 (M3G) renderer API, which no registry serves: it draws nothing.
// Object3D: the root of the scene graph classes.
package javax.microedition.m3g;

public abstract class Object3D {

	// Poses the animated properties at the given time (ms). The stand-in has none.
	public void animate(int time) {
	}
}
