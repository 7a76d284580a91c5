/*
 * Reads a CLOB's whole character stream into a String. The reader and the writer both close on
 * return and on failure.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.SQLException;

public class LiquibaseStringUtils {

	public static String clobToString(Clob clob) throws SQLException, IOException {
		try (Reader reader = clob.getCharacterStream(); StringWriter writer = new StringWriter()) {
			reader.transferTo(writer);
			return writer.toString();
		}
	}
}
