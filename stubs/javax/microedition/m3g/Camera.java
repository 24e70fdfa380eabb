// Stand-in for the JSR-184 (M3G) renderer API, which no registry serves: it draws nothing.
// Camera: a node with a perspective projection {fovy, aspect, near, far}.
package javax.microedition.m3g;

public class Camera extends Node {

	private final float[] projection = new float[4];

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		projection[0] = fovy;
		projection[1] = aspectRatio;
		projection[2] = near;
		projection[3] = far;
	}

	public void getProjection(float[] params) {
		System.arraycopy(projection, 0, params, 0, 4);
	}
}
