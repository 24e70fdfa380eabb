package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

// A model loaded from an .m3g file: each World in it, that world's active camera and its root
// Group. update animates the worlds to the frame time; draw places each root group at the
// model's position (plus its offset) and renders each world.
public class M3gModel extends Model {

	public World[] worlds;
	public Camera[] cameras;
	public Group[] children;
	// true: the worlds are seen from the view camera. false: each world keeps its own camera, for
	// an effect that stays in front of the view (the fight's front flash).
	private final boolean seenFromView;
	private float offsetX, offsetY, offsetZ;
	private final Transform place = new Transform();
	private final Transform view = new Transform();

	public M3gModel(String path, ViewCamera camera) {
		this(path, camera, true);
	}

	public M3gModel(String path, ViewCamera camera, boolean seenFromView) {
		super(camera);
		this.seenFromView = seenFromView;
		Object3D[] roots;
		try {
			roots = Loader.load(path);
		} catch (IOException e) {
			throw new RuntimeException(path + ": " + e.getMessage());
		}
		int n = 0;
		for (int i = 0; i < roots.length; i++)
			if (roots[i] instanceof World) n++;
		worlds = new World[n];
		cameras = new Camera[n];
		children = new Group[n];
		n = 0;
		for (int i = 0; i < roots.length; i++) {
			if (!(roots[i] instanceof World)) continue;
			World world = (World) roots[i];
			worlds[n] = world;
			cameras[n] = world.getActiveCamera();
			// The root group is the world's first child that is a Group.
			for (int j = 0; j < world.getChildCount() && children[n] == null; j++) {
				if (world.getChild(j) instanceof Group) children[n] = (Group) world.getChild(j);
			}
			n++;
		}
	}

	public void setOffset(float x, float y, float z) {
		offsetX = x;
		offsetY = y;
		offsetZ = z;
	}

	public void update(int now) {
		super.update(now);
		for (int i = 0; i < worlds.length; i++)
			worlds[i].animate(frameTime);
	}

	public void draw(Graphics g) {
		place.setIdentity();
		place.postTranslate(x + offsetX, y + offsetY, z + offsetZ);
		place.postRotate(rotationZ, 0, 0, 1);
		place.postRotate(rotationY, 0, 1, 0);
		place.postRotate(rotationX, 1, 0, 0);
		if (seenFromView) {
			// z is up and heading 0 looks along +y: the camera, which looks along its -z, is
			// turned up by 90 degrees before its tilt.
			view.setIdentity();
			view.postTranslate(camera.x + camera.dx, camera.y + camera.dy, camera.distance + camera.dz);
			view.postRotate(camera.heading + camera.dHeading, 0, 0, 1);
			view.postRotate(90 + camera.tilt + camera.dTilt, 1, 0, 0);
		}
		Graphics3D g3d = Graphics3D.getInstance();
		g3d.bindTarget(g);
		try {
			for (int i = 0; i < worlds.length; i++) {
				if (children[i] != null) children[i].setTransform(place);
				if (seenFromView && cameras[i] != null) cameras[i].setTransform(view);
				g3d.render(worlds[i]);
			}
		} finally {
			g3d.releaseTarget();
		}
	}
}
