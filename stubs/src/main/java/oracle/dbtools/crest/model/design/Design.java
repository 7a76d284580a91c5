// Stand-in for the design-model library: a design and its relational model.
package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.design.relational.RelationalDesign;

public class Design {
    /** Where the library's internal files are; unused by the stand-in. */
    public static String dmInternalsDistDir;

    private final RelationalDesign relationalDesign = new RelationalDesign();

    public RelationalDesign getRelationalDesign() {
        return relationalDesign;
    }
}
