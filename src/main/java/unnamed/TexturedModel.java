package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

// A textured figure (.mbac with a .bmp texture), posed from its action table (.mtra) at the
// frame time and drawn at its position and rotation, seen from the view camera.
public class TexturedModel extends Model {

	// The flags that the screens pass: a lit figure.
	public static final int DEFAULT_FLAGS = Effect3D.LIGHTING;
	// Lengths and angles of the renderer: 4096 to a unit and to a turn.
	private static final int UNIT = 4096;
	private static final Graphics3D g3d = new Graphics3D();

	private final Figure figure;
	private final Effect3D effect;
	private final FigureLayout layout = new FigureLayout();
	private final AffineTrans trans = new AffineTrans();
	private ActionTable actions;

	public TexturedModel(String mbac, String bmp, ViewCamera camera, int flags) {
		super(camera);
		try {
			figure = new Figure(mbac);
			figure.setTexture(new Texture(bmp, true));
		} catch (IOException e) {
			throw new RuntimeException(mbac + ": " + e.getMessage());
		}
		effect = new Effect3D(flags);
		// 60 degrees field of view, from 0.1 to 100 units.
		layout.setPerspective(UNIT / 10, 100 * UNIT, UNIT / 6);
	}

	// Loads the action table and takes its clips, rows of {speed %, start ms, end ms}.
	public void loadAnimations(float[][] clips, String mtra) {
		try {
			actions = new ActionTable(mtra);
		} catch (IOException e) {
			throw new RuntimeException(mtra + ": " + e.getMessage());
		}
		setPoints(clips);
	}

	public void setColors(int primary, int tint) {
		effect.setColors(primary, tint);
	}

	public void update(int now) {
		super.update(now);
		if (actions != null) figure.setPosture(actions, 0, frameTime);
	}

	public void draw(Graphics g) {
		// The view camera's inverse (z is up, heading 0 looks along +y), then the model's place.
		trans.setIdentity();
		trans.rotateX(angle(-90 - camera.tilt - camera.dTilt));
		trans.rotateZ(angle(-camera.heading - camera.dHeading));
		trans.translate((int) ((x - camera.x - camera.dx) * UNIT), (int) ((y - camera.y - camera.dy) * UNIT),
				(int) ((z - camera.distance - camera.dz) * UNIT));
		trans.rotateZ(angle(rotationZ));
		trans.rotateY(angle(rotationY));
		trans.rotateX(angle(rotationX));
		layout.setAffineTrans(trans);
		layout.setCenter(g.getClipX() + g.getClipWidth() / 2, g.getClipY() + g.getClipHeight() / 2);
		g3d.bind(g);
		try {
			g3d.renderFigure(figure, 0, 0, layout, effect);
			g3d.flush();
		} finally {
			g3d.release(g);
		}
	}

	private static int angle(float degrees) {
		return (int) (degrees * UNIT / 360);
	}
}
