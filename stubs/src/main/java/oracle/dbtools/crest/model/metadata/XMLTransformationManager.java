// Stand-in for the design-model library: the registry of transformers.
package oracle.dbtools.crest.model.metadata;

public class XMLTransformationManager {
    private static final XMLTransformationManager INSTANCE = new XMLTransformationManager();
    private final MDTransformationManager mdTransformationManager = new MDTransformationManager();

    public static XMLTransformationManager getInstance() {
        return INSTANCE;
    }

    public MDTransformationManager getMDTransformationManager() {
        return mdTransformationManager;
    }
}
