// Stand-in for the design-model library: imports the chosen tables' columns, primary keys and
// foreign keys into the design from the connection's JDBC metadata.
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableSet;
import oracle.dbtools.crest.util.logging.ImportLogger;

public class DBMExtractionHandlerOracle {
    private final Design design;
    private String rdbmsSite;

    public DBMExtractionHandlerOracle(Design design) {
        this.design = design;
    }

    public void init(Connection conn) throws SQLException {
        rdbmsSite = conn.getMetaData().getDatabaseProductName();
    }

    public String getRDBMSSite() {
        return rdbmsSite;
    }

    /** Adds the tables that exist to the design's table set, then their foreign keys. */
    public void generateDesign(Connection conn, List<DBObject> objects, ImportLogger log) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        TableSet tables = design.getRelationalDesign().getTableSet();
        Map<String, Table> read = new LinkedHashMap<>();
        for (DBObject object : objects) {
            if ("TABLE".equalsIgnoreCase(object.getType())) {
                Table table = readTable(md, object.getSchema(), object.getName());
                if (table != null) {
                    tables.add(table);
                    read.put(table.getLongName(), table);
                }
            }
        }
        for (Table table : new ArrayList<>(read.values())) {
            Map<String, List<String[]>> keys = new LinkedHashMap<>();
            try (ResultSet rs = md.getImportedKeys(null, table.getSchema(), table.getName())) {
                while (rs.next()) {
                    keys.computeIfAbsent(rs.getString("FK_NAME"), k -> new ArrayList<>()).add(new String[] {
                            rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_NAME"),
                            rs.getString("PKCOLUMN_NAME") });
                }
            }
            for (Map.Entry<String, List<String[]>> key : keys.entrySet()) {
                String[] first = key.getValue().get(0);
                Table remote = read.get(first[1] + "." + first[2]);
                if (remote == null) {
                    remote = readTable(md, first[1], first[2]);
                    read.put(remote.getLongName(), remote);
                }
                List<Column> columns = new ArrayList<>();
                List<Column> remoteColumns = new ArrayList<>();
                for (String[] row : key.getValue()) {
                    columns.add((Column) table.getElementByName(row[0]));
                    remoteColumns.add((Column) remote.getElementByName(row[3]));
                }
                table.getForeignKeys().add(new FKIndexAssociation(key.getKey(), columns, remote,
                        new Index(remote.getPrimaryKey() == null ? null : remote.getPrimaryKey().getName(), remoteColumns)));
            }
        }
    }

    /** The table with its columns and primary key, or null when it does not exist. */
    private static Table readTable(DatabaseMetaData md, String schema, String name) throws SQLException {
        Table table = new Table(schema, name);
        try (ResultSet rs = md.getColumns(null, schema, name, null)) {
            while (rs.next()) {
                table.getColumns().add(new Column(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"),
                        rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, rs.getString("COLUMN_DEF")));
            }
        }
        if (table.getColumns().isEmpty()) {
            return null;
        }
        Map<Integer, Column> pk = new TreeMap<>();
        String pkName = null;
        try (ResultSet rs = md.getPrimaryKeys(null, schema, name)) {
            while (rs.next()) {
                pk.put(rs.getInt("KEY_SEQ"), (Column) table.getElementByName(rs.getString("COLUMN_NAME")));
                pkName = rs.getString("PK_NAME");
            }
        }
        if (!pk.isEmpty()) {
            table.setPrimaryKey(new Index(pkName, new ArrayList<>(pk.values())));
        }
        return table;
    }
}
