// Stand-in for the JSR-184 (M3G) renderer API, which no registry serves: it draws nothing.
// Loader: reads no file. Any name gives one World holding an active Camera and a root Group
// with one node in it.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {

	private Loader() {
	}

	public static Object3D[] load(String name) throws IOException {
		World world = new World();
		Camera camera = new Camera();
		camera.setPerspective(60, 176f / 220f, 0.1f, 100);
		world.addChild(camera);
		world.setActiveCamera(camera);
		Group root = new Group();
		root.addChild(new Group());
		world.addChild(root);
		return new Object3D[] {world};
	}
}
