// Stand-in for the JSR-184 (M3G) renderer API, which no registry serves: it draws nothing.
// World: the top group of a scene, with the camera it is seen from.
package javax.microedition.m3g;

public class World extends Group {

	private Camera activeCamera;

	public Camera getActiveCamera() {
		return activeCamera;
	}

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}
}
