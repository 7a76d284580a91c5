// Stand-in for the design-model library: a foreign key: its columns, the table it refers to and that table's key.
package oracle.dbtools.crest.model.design.relational;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;

public class FKIndexAssociation extends DesignObject {
    private final List<Column> columns;
    private final Table remoteTable;
    private final Index remoteIndex;

    public FKIndexAssociation(String name, List<Column> columns, Table remoteTable, Index remoteIndex) {
        super(name);
        this.columns = columns;
        this.remoteTable = remoteTable;
        this.remoteIndex = remoteIndex;
        columns.forEach(column -> column.setFKIndexAssociation(this));
    }

    public FKElement[] getColumns() {
        return columns.toArray(new FKElement[0]);
    }

    public Table getRemoteTable() {
        return remoteTable;
    }

    public Index getRemoteIndex() {
        return remoteIndex;
    }

    public Map<String, Object> getProperties() {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("name", getName());
        res.put("columns", columns.stream().map(Column::getName).toList());
        res.put("remoteTable", remoteTable.getLongName());
        return res;
    }
}
