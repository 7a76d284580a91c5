// Stand-in for the design-model library: an element that a foreign key is made of.
package oracle.dbtools.crest.model.design.relational;

public interface FKElement {
    String getName();
}
