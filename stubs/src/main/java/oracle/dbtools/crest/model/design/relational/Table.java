// Stand-in for the design-model library: a table: its schema, columns, primary key and foreign keys.
package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObject;

public class Table extends DesignObject {
    private final String schema;
    private final List<Column> columns = new ArrayList<>();
    private final List<FKIndexAssociation> foreignKeys = new ArrayList<>();
    private Index primaryKey;

    public Table(String schema, String name) {
        super(name);
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    /** schema.name */
    public String getLongName() {
        return schema + "." + getName();
    }

    public List<Column> getColumns() {
        return columns;
    }

    public List<FKIndexAssociation> getForeignKeys() {
        return foreignKeys;
    }

    public Index getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Index primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** The column with the name, or null. */
    public ContainedObject getElementByName(String name) {
        return columns.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    public Map<String, Object> getProperties() {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("name", getName());
        res.put("schema", schema);
        res.put("columns", columns);
        res.put("primaryKey", primaryKey);
        res.put("foreignKeys", foreignKeys);
        return res;
    }
}
