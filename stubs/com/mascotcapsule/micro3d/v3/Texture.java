// Stand-in for the real renderer API of this package, which no registry serves: it draws nothing
// and reads no file.
// Texture: a .bmp image; forModel is true for a figure's texture.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {

	public Texture(String name, boolean forModel) throws IOException {
	}
}
