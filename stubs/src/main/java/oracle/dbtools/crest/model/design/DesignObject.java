// Stand-in for the design-model library: a named object of a design.
package oracle.dbtools.crest.model.design;

import java.util.Map;

public abstract class DesignObject {
    private final String name;

    protected DesignObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The properties written as JSON, in order; a list holds names or design objects. */
    public abstract Map<String, Object> getProperties();
}
