// Stand-in for the design-model library: an index or key: its columns in order.
package oracle.dbtools.crest.model.design.relational;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.DesignObject;

public class Index extends DesignObject {
    private final List<Column> columns;

    public Index(String name, List<Column> columns) {
        super(name);
        this.columns = columns;
    }

    public ContainedObject[] getColumns() {
        return columns.toArray(new ContainedObject[0]);
    }

    public Map<String, Object> getProperties() {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("name", getName());
        res.put("columns", columns.stream().map(Column::getName).toList());
        return res;
    }
}
