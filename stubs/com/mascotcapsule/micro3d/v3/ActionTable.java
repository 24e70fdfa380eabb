// Stand-in for the Mascot Capsule v3 renderer API, which no registry serves: it draws nothing
// and reads no file.
// ActionTable: a figure's animations (.mtra).
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable {

	public ActionTable(String name) throws IOException {
	}
}
