// Stand-in for the Mascot Capsule v3 renderer API, which no registry serves: it draws nothing
// and reads no file.
// AffineTrans: a 3x4 transform; lengths in 1/4096 of a unit, angles in 1/4096 of a turn. Each
// operation applies after the ones before (post-multiplies). Transforms only matter for drawing,
// so the stand-in keeps none.
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {

	public void setIdentity() {
	}

	public void translate(int x, int y, int z) {
	}

	public void rotateX(int angle) {
	}

	public void rotateY(int angle) {
	}

	public void rotateZ(int angle) {
	}
}
