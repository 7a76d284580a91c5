// Stand-in for the design-model library: a table column, with the first foreign key it belongs to.
package oracle.dbtools.crest.model.design.relational;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObject;

public class Column extends ContainedObject implements FKElement {
    private final String dataType;
    private final boolean nullable;
    private final String defaultValue;
    private FKIndexAssociation fk;

    public Column(String name, String dataType, boolean nullable, String defaultValue) {
        super(name);
        this.dataType = dataType;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
    }

    public FKIndexAssociation getFKIndexAssociation() {
        return fk;
    }

    void setFKIndexAssociation(FKIndexAssociation fk) {
        if (this.fk == null) {
            this.fk = fk;
        }
    }

    public Map<String, Object> getProperties() {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("name", getName());
        res.put("dataType", dataType);
        res.put("nullable", nullable);
        res.put("defaultValue", defaultValue);
        return res;
    }
}
