// Stand-in for the design-model library: the database's identifier rules.
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Locale;
import java.util.Set;

public class StorageDesignOracle {
    private static final Set<String> RESERVED = Set.of("ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC",
            "BETWEEN", "BY", "CHAR", "CHECK", "COLUMN", "COMMENT", "CREATE", "DATE", "DECIMAL", "DEFAULT", "DELETE",
            "DESC", "DISTINCT", "DROP", "ELSE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM", "GRANT", "GROUP", "HAVING",
            "IN", "INDEX", "INSERT", "INTEGER", "INTO", "IS", "LEVEL", "LIKE", "LONG", "MODE", "NOT", "NULL", "NUMBER",
            "OF", "ON", "OR", "ORDER", "PUBLIC", "RAW", "ROW", "ROWID", "ROWNUM", "ROWS", "SELECT", "SET", "SIZE", "START",
            "TABLE", "THEN", "TO", "UID", "UNION", "UNIQUE", "UPDATE", "USER", "VALUES", "VARCHAR", "VARCHAR2", "VIEW",
            "WHERE", "WITH");

    /** A letter, then letters, digits, _, $ or #, at most 128 characters, and no reserved word. */
    public static boolean isValidIdentifier(String name) {
        return name != null && name.matches("[A-Za-z][A-Za-z0-9_$#]{0,127}")
                && !RESERVED.contains(name.toUpperCase(Locale.ROOT));
    }
}
