// Stand-in for the Mascot Capsule v3 renderer API, which no registry serves: it draws nothing
// and reads no file.
// FigureLayout: where a figure is drawn: its view transform, the screen centre and the projection.
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {

	public void setAffineTrans(AffineTrans trans) {
	}

	public void setCenter(int x, int y) {
	}

	// near and far in 1/4096 of a unit, angle (field of view) in 1/4096 of a turn.
	public void setPerspective(int near, int far, int angle) {
	}
}
