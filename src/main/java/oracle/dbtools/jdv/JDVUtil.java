package oracle.dbtools.jdv;

import oracle.dbtools.crest.model.design.Design;

public class JDVUtil {

    /**
     * A new, empty design for the tables of a view.
     */
    public static Design getDesign() {
        return new Design();
    }
}
