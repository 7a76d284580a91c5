// Stand-in for the XML parser's node type: a thin wrapper over a JDK DOM node.
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

public class XMLNode {
    private final Node node;

    public XMLNode(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
