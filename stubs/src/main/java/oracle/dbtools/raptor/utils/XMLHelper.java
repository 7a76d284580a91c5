// Stand-in for the host's XML helper: reads attributes and child elements through the JDK's DOM.
package oracle.dbtools.raptor.utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.xml.parser.v2.XMLNode;

public class XMLHelper {

    /** The attribute's value, or null when the node does not have it. */
    public static String getAttributeNode(XMLNode node, String name) {
        Element element = (Element) node.getNode();
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /** The text of the first child element with the name, or null when there is none. */
    public static String getNodeValue(XMLNode node, String name) {
        XMLNode[] children = getChildNodes(node, name);
        return children == null ? null : children[0].getNode().getTextContent();
    }

    /** The child elements with the name in document order, or null when there are none. */
    public static XMLNode[] getChildNodes(XMLNode node, String name) {
        List<XMLNode> res = new ArrayList<>();
        for (Node child = node.getNode().getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                res.add(new XMLNode(child));
            }
        }
        return res.isEmpty() ? null : res.toArray(new XMLNode[0]);
    }
}
