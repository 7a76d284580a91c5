// Stand-in for the design-model library: a model object whose values are named properties.
package oracle.dbtools.crest.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public abstract class PropertiesObject {
    private final Map<String, String> properties = new LinkedHashMap<>();

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /** Drops the properties that have no value. */
    public void validate() {
        properties.values().removeIf(Objects::isNull);
    }

    /** Turns the properties as they were read into the object's own values; the base has nothing to turn. */
    public void propsToVars() {
    }
}
