package oracle.dbtools.jdv.model;

import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import oracle.dbtools.crest.model.PropertiesObject;

/**
 * The part that views, elements and links share: dictionary values turned into the model's, and
 * the properties as JSON.
 */
abstract class JDVModelObject extends PropertiesObject implements JDVConstants {

    /**
     * Flags become true or false, and the dictionary's WHERE_CLAUSE becomes the tableFilter.
     */
    @Override
    public void propsToVars() {
        for (String flag : FLAGS) {
            String value = getProperty(flag);
            if (value != null) {
                setProperty(flag, String.valueOf(value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("Y")
                        || value.equalsIgnoreCase("true") || value.equals("1")));
            }
        }
        if (getProperties().containsKey(WHERE_CLAUSE)) {
            setProperty(TABLE_FILTER, getProperty(WHERE_CLAUSE));
            removeProperty(WHERE_CLAUSE);
        }
    }

    JsonObjectBuilder toJson() {
        JsonObjectBuilder res = Json.createObjectBuilder();
        for (Map.Entry<String, String> property : getProperties().entrySet()) {
            if (property.getValue() != null) {
                res.add(property.getKey(), property.getValue());
            }
        }
        return res;
    }
}
