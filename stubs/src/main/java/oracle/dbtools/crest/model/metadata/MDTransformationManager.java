// Stand-in for the design-model library: the transformers of each model class; every design object goes out as JSON.
package oracle.dbtools.crest.model.metadata;

import oracle.dbtools.crest.model.design.DesignObject;

public class MDTransformationManager {

    public static class TrObjects {
        private final Object toJsonStream = new JSONObjToStreamTransformer();

        public Object getFromObjectToJsonStreamTransformer() {
            return toJsonStream;
        }
    }

    /** The transformers of the class, or null for a class that is no design object. */
    public TrObjects getTransformersFor(Class<?> clazz) {
        return DesignObject.class.isAssignableFrom(clazz) ? new TrObjects() : null;
    }
}
