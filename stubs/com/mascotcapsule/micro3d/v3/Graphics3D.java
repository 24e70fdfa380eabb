// Stand-in for the Mascot Capsule v3 renderer API, which no registry serves: it draws nothing
// and reads no file.
// Graphics3D: the renderer, bound to a 2D target (a Graphics) between bind and release.
package com.mascotcapsule.micro3d.v3;

public class Graphics3D {

	public void bind(Object target) {
	}

	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
	}

	public void flush() {
	}

	public void release(Object target) {
	}
}
