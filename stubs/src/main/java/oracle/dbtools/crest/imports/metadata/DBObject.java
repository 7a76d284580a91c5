// Stand-in for the design-model library: a database object chosen for import.
package oracle.dbtools.crest.imports.metadata;

public class DBObject {
    private final String name;
    private final String type;
    private final String schema;

    /** The selected flag is not kept: every object handed to an import is imported. */
    public DBObject(boolean selected, String name, String type, String schema) {
        this.name = name;
        this.type = type;
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSchema() {
        return schema;
    }
}
