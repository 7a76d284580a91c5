// Stand-in for the design-model library: the physical model; the stand-in keeps nothing in it.
package oracle.dbtools.crest.model.design.storage;

public class StorageDesign {
    public void openStorageDesign() {
    }
}
