/*
 * Holds the tag and attribute names used to read report XML, and DisplayElement implements it to
 * use them unqualified. Several constants share one string: "id" serves folder, display and bind
 * ids, while "name", "tooltip" and "description" serve folders and displays. Separate constants
 * let one context's tag change by editing only its own constant.
 */
package oracle.dbtools.xml.report;

public interface ReportXmlElements {
	public static final String DISPLAYS_ELEMENT = "displays";

	public static final String FOLDER_ELEMENT = "folder";
	/**
	 * Same string as DISPLAY_ID_ATTRIBUTE and BIND_ID_ATTRIBUTE.
	 */
	public static final String FOLDER_ID_ATTRIBUTE = "id";

	public static final String FOLDER_NAME_ELEMENT = "name";
	public static final String FOLDER_TOOLTIP_ELEMENT = "tooltip";
	public static final String FOLDER_DESCRIPTION_ELEMENT = "description";

	public static final String DISPLAY_ELEMENT = "display";
	public static final String DISPLAY_NAME_ELEMENT = "name";
	public static final String DISPLAY_DESCRIPTION_ELEMENT = "description";
	/**
	 * Same string as FOLDER_TOOLTIP_ELEMENT and BIND_TOOLTIP_ELEMENT.
	 */
	public static final String DISPLAY_TOOLTIP_ELEMENT = "tooltip";

	/**
	 * DisplayElement builds one QueryElement for each child with this tag.
	 */
	public static final String QUERY_ELEMENT = "query";
	public static final String SQL_ELEMENT = "sql";
	public static final String BINDS_ELEMENT = "binds";
	public static final String BIND_ELEMENT = "bind";

	public static final String PROMPT_ELEMENT = "prompt";
	public static final String BIND_TOOLTIP_ELEMENT = "tooltip";
	public static final String BIND_VALUE_ELEMENT = "value";

	public static final String COLUMNS_ELEMENT = "columns";
	public static final String COLUMN_ELEMENT = "column";

	/**
	 * DisplayElement reads this as child element text, not as an attribute.
	 */
	public static final String DRILL_CLASS_ELEMENT = "drillclass";

	public static final String DISPLAY_ID_ATTRIBUTE = "id";
	public static final String MINVERSION_ATTRIBUTE = "minversion";
	/**
	 * DisplayElement reads TYPE, STYLE and ENABLE as attributes of the display node itself.
	 */
	public static final String TYPE_ATTRIBUTE = "type";
	public static final String STYLE_ATTRIBUTE = "style";
	public static final String ENABLE_ATTRIBUTE = "enable";

	public static final String BIND_ID_ATTRIBUTE = "id";

	public static final String REQUIREDACCESSOBJECTS_ATTRIBUTE = "requiredAccessObjects";
	
	/**
	 * XML names are case-sensitive, so the mixed case of colFormat and colName must match the
	 * documents exactly.
	 */
	public static final String COLFORMAT_ATTRIBUTE = "colFormat";
	
	public static final String COLNAME_ELEMENT = "colName";
}
