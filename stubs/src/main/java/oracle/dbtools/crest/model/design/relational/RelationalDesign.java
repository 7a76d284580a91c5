// Stand-in for the design-model library: the relational model: its tables and storage.
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

public class RelationalDesign {
    private final TableSet tableSet = new TableSet();
    private final StorageDesign storageDesign = new StorageDesign();
    private Object rdbmsSite;

    public void setSelectedRDBMSSite(Object site) {
        this.rdbmsSite = site;
    }

    public StorageDesign getStorageDesign() {
        return storageDesign;
    }

    public TableSet getTableSet() {
        return tableSet;
    }
}
