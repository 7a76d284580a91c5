/*
 * Parses an XML report file into a DOM, wraps its root element, and prints one line for each
 * display child with its attributes, then one indented line for each query of that display.
 */
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.xml.report.DisplayElement;
import oracle.dbtools.xml.report.QueryElement;
import oracle.dbtools.xml.report.ReportXmlElements;
import oracle.xml.parser.v2.XMLNode;

/** Reads the report file named on the command line and prints each display with its queries. */
public class ReportExample {
    public static void main(String[] args) throws Exception {
        XMLNode root = new XMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(args[0])).getDocumentElement());
        XMLNode[] displays = XMLHelper.getChildNodes(root, ReportXmlElements.DISPLAY_ELEMENT);
        // A null result from getChildNodes is read as no displays, so the program prints nothing
        // instead of failing.
        for (XMLNode node : displays == null ? new XMLNode[0] : displays) {
            DisplayElement d = new DisplayElement(node);
            System.out.println("display " + d.getId() + " type=" + d.getType() + " style=" + d.getStyle()
                    + " enable=" + d.getEnable() + " name=" + d.getName() + " description=" + d.getDescription()
                    + " tooltip=" + d.getTooltip() + " drillclass=" + d.getDrillClass());
            // Queries print under the display they belong to, in the order getQueries returns
            // them.
            for (QueryElement q : d.getQueries()) {
                System.out.println("  query minversion=" + q.getMinVersion() + " sql=" + q.getSql());
            }
        }
    }
}
