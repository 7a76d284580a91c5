// Stand-in for the design-model library: an object contained in another, such as a column in a table.
package oracle.dbtools.crest.model.design;

public abstract class ContainedObject extends DesignObject {
    protected ContainedObject(String name) {
        super(name);
    }
}
