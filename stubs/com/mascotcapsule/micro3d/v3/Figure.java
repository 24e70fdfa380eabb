// Stand-in for the Mascot Capsule v3 renderer API, which no registry serves: it draws nothing
// and reads no file.
// Figure: a model (.mbac) that is posed from an action table and drawn with a texture.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {

	public Figure(String name) throws IOException {
	}

	public void setTexture(Texture texture) {
	}

	// Poses the figure at frame (ms into the action) of the table's action.
	public void setPosture(ActionTable table, int action, int frame) {
	}
}
