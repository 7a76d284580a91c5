// Stand-in for the design-model library: reads a table's comment from the dictionary.
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MOHTableOracle {

    /** The comment of the table or view, or null when it has none. */
    public static String getTableComment(Connection conn, String owner, String name, String objectType, boolean dba)
            throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("select comments from " + (dba ? "dba" : "all")
                + "_tab_comments where owner = ? and table_name = ?")) {
            ps.setString(1, owner);
            ps.setString(2, name);
            try (ResultSet rs = ps.executeQuery()) {
                String comment = rs.next() ? rs.getString(1) : null;
                return comment == null || comment.isEmpty() ? null : comment;
            }
        }
    }
}
