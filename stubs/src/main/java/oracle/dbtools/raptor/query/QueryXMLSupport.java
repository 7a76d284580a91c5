// Stand-in for the host's query-file support: <queries><query id="..."><sql>...</sql></query></queries>.
package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.xml.report.QueryElement;
import oracle.dbtools.xml.report.ReportXmlElements;
import oracle.xml.parser.v2.XMLNode;

public class QueryXMLSupport {
    private final Map<String, QueryElement> queries = new HashMap<>();

    public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
        QueryXMLSupport res = new QueryXMLSupport();
        try (InputStream in = resource.openStream()) {
            XMLNode root = new XMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement());
            for (XMLNode node : XMLHelper.getChildNodes(root, ReportXmlElements.QUERY_ELEMENT)) {
                res.queries.put(XMLHelper.getAttributeNode(node, "id"), new QueryElement(node));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the queries file", e);
        }
        return res;
    }

    /** The query with the id; an id not in the file throws. */
    public QueryElement getQuery(String id, Connection conn) {
        QueryElement query = queries.get(id);
        if (query == null) {
            throw new IllegalArgumentException("No query " + id);
        }
        return query;
    }
}
