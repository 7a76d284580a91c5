package oracle.dbtools.xml.report;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

/**
 * Read-only view of one query node: its minversion attribute and its sql text, read once in the
 * constructor.
 */
public class QueryElement implements ReportXmlElements {
	private final String minVersion;
	private final String sql;

	public QueryElement(XMLNode node) {
		minVersion = XMLHelper.getAttributeNode(node, MINVERSION_ATTRIBUTE);
		sql = XMLHelper.getNodeValue(node, SQL_ELEMENT);
	}

	public String getMinVersion() {
		return minVersion;
	}

	public String getSql() {
		return sql;
	}
}
