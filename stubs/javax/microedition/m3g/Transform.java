// Stand-in for the JSR-184 (M3G) renderer API, which no registry serves: it draws nothing.
// Transform: a 4x4 transform. Transforms only matter for drawing, so the stand-in keeps none.
package javax.microedition.m3g;

public class Transform {

	public void setIdentity() {
	}

	public void postTranslate(float tx, float ty, float tz) {
	}

	// angle in degrees about the axis (ax, ay, az).
	public void postRotate(float angle, float ax, float ay, float az) {
	}
}
