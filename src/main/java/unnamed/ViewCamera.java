package unnamed;

// The view camera of a screen: a pose (position, tilt and heading in degrees) plus offsets that the
// fight eases on top of it. Models draw from the pose plus the offsets.
public final class ViewCamera {
	public float x, y, distance, tilt, heading;
	public float dx, dy, dz, dTilt, dHeading;

	public void setPosition(float x, float y, float distance) {
		this.x = x;
		this.y = y;
		this.distance = distance;
	}

	public void setOrientation(float tilt, float heading) {
		this.tilt = tilt;
		this.heading = heading;
	}
}
