// Stand-in for the design-model library: the relational model: its tables and storage.
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

public class RelationalDesign {
    private final TableSet tableSet = new TableSet();
    private final StorageDesign storageDesign = new StorageDesign();

    /** The stand-in designs for the connected database only, so the site is not kept. */
    public void setSelectedRDBMSSite(Object site) {
    }

    public StorageDesign getStorageDesign() {
        return storageDesign;
    }

    public TableSet getTableSet() {
        return tableSet;
    }
}
