/*
 * Checks how DisplayElement reads a display definition. XML text is parsed by the JDK DOM parser,
 * its root element is wrapped as an XMLNode and passed to the DisplayElement constructor, and the
 * getters are then compared with the source text.
 */
package oracle.dbtools.xml.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

import oracle.xml.parser.v2.XMLNode;

class DisplayElementTest {

	/**
	 * Builds a DisplayElement from XML text read as UTF-8 bytes. The root element of the text must
	 * be the display element itself.
	 */
	private static DisplayElement read(String xml) throws Exception {
		return new DisplayElement(new XMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement()));
	}

	@Test
	void readsDisplayAndQueriesInDocumentOrder() throws Exception {
		DisplayElement d = read("<display id='d1' type='Editor' style='Table' enable='true'>"
				+ "<name>Tables</name><description>All</description><tooltip>tip</tooltip>"
				+ "<drillclass>x.Drill</drillclass>"
				+ "<query minversion='10.1'><sql>select 1 from dual</sql></query>"
				+ "<query><sql>select 2 from dual</sql></query></display>");
		// Joining all eight values with | lets one assert cover the four attributes (id, type,
		// style, enable) and the four child texts (name, description, tooltip, drillclass).
		assertEquals("d1|Editor|Table|true|Tables|All|tip|x.Drill", String.join("|", d.getId(), d.getType(),
				d.getStyle(), d.getEnable(), d.getName(), d.getDescription(), d.getTooltip(), d.getDrillClass()));
		assertEquals(2, d.getQueries().size());
		assertEquals("10.1", d.getQueries().get(0).getMinVersion());
		assertEquals("select 1 from dual", d.getQueries().get(0).getSql());
		// Queries keep document order, and only the first carries minversion, so the second one's
		// value is null rather than empty.
		assertNull(d.getQueries().get(1).getMinVersion());
		assertEquals("select 2 from dual", d.getQueries().get(1).getSql());
	}

	@Test
	void displayWithoutQueriesOrOptionalPartsReadsAsEmptyAndNull() throws Exception {
		// With only an id and a name, the missing query elements give an empty list rather than
		// null, while the missing type attribute and description element give null.
		DisplayElement d = read("<display id='d2'><name>Empty</name></display>");
		assertTrue(d.getQueries().isEmpty());
		assertNull(d.getType());
		assertNull(d.getDescription());
	}
}
