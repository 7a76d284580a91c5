/*
 * Reads one display node of report XML into fields that are set once in the constructor and never
 * reassigned. It takes four attributes (id, type, style, enable) and four child element texts
 * (name, description, tooltip, drillclass), and wraps each query child in a QueryElement. The
 * getters only return what the constructor stored.
 */
package oracle.dbtools.xml.report;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class DisplayElement implements ReportXmlElements {
	private final String id;
	private final String type;
	private final String style;
	private final String enable;
	private final String name;
	private final String description;
	private final String tooltip;
	private final String drillClass;
	/**
	 * Filled only by the constructor, one QueryElement per query child, in the order the helper
	 * returns them.
	 */
	private final List<QueryElement> queries = new ArrayList<QueryElement>();

	public DisplayElement(XMLNode node) {
		id = XMLHelper.getAttributeNode(node, DISPLAY_ID_ATTRIBUTE);
		type = XMLHelper.getAttributeNode(node, TYPE_ATTRIBUTE);
		style = XMLHelper.getAttributeNode(node, STYLE_ATTRIBUTE);
		enable = XMLHelper.getAttributeNode(node, ENABLE_ATTRIBUTE);
		name = XMLHelper.getNodeValue(node, DISPLAY_NAME_ELEMENT);
		description = XMLHelper.getNodeValue(node,
				DISPLAY_DESCRIPTION_ELEMENT);
		tooltip = XMLHelper.getNodeValue(node, DISPLAY_TOOLTIP_ELEMENT);
		drillClass = XMLHelper.getNodeValue(node, DRILL_CLASS_ELEMENT);
		
		// When the helper returns null, the loop is skipped and queries stays empty instead of
		// failing.
		XMLNode[] queriesElements = XMLHelper.getChildNodes(node,
				QUERY_ELEMENT);
		if (queriesElements != null) {
			for (XMLNode queryElement : queriesElements) {
				queries.add(new QueryElement(queryElement));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getStyle() {
		return style;
	}

	public String getEnable() {
		return enable;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getDrillClass() {
		return drillClass;
	}

	/**
	 * Returns the same list the constructor filled, not a copy, so changes made through it are
	 * seen by every holder of this element.
	 */
	public List<QueryElement> getQueries() {
		return queries;
	}
}
