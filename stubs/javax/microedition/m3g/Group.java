// Stand-in for the JSR-184 (M3G) renderer API, which no registry serves: it draws nothing.
// Group: a node that holds child nodes.
package javax.microedition.m3g;

public class Group extends Node {

	private Node[] children = new Node[0];

	public void addChild(Node child) {
		Node[] grown = new Node[children.length + 1];
		System.arraycopy(children, 0, grown, 0, children.length);
		grown[children.length] = child;
		children = grown;
	}

	public Node getChild(int index) {
		return children[index];
	}

	public int getChildCount() {
		return children.length;
	}
}
