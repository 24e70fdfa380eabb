// Stand-in for the Mascot Capsule v3 renderer API, which no registry serves: it draws nothing
// and reads no file.
// Effect3D: how a figure is shaded: the flags and the colours its materials take.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {

	// Flag: the figure is lit.
	public static final int LIGHTING = 1;

	public Effect3D(int flags) {
	}

	public void setColors(int primary, int tint) {
	}
}
