// Stand-in for the design-model library: the tables of a relational model, in the order they were added.
package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

public class TableSet {
    private final List<Table> tables = new ArrayList<>();

    public int size() {
        return tables.size();
    }

    public Table getElement(int index) {
        return tables.get(index);
    }

    public void add(Table table) {
        tables.add(table);
    }
}
