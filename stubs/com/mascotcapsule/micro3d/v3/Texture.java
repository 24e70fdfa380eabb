// Stand-in for the Mascot Capsule v3 renderer API, which no registry serves: it draws nothing
// and reads no file.
// Texture: a .bmp image; forModel is true for a figure's texture.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {

	public Texture(String name, boolean forModel) throws IOException {
	}
}
