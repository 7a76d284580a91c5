// Stand-in for the design-model library: writes a design object as a JSON object, less the excluded properties.
package oracle.dbtools.crest.model.metadata;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import oracle.dbtools.crest.model.design.DesignObject;

public class JSONObjToStreamTransformer {
    /** Properties that are never written. */
    public static final List<String> POPERTIES_TO_SKIP = List.of("class");

    /** Writes the object, after a comma unless it is the first of a list. */
    public void transformFromObject(DesignObject object, Object parent, Writer writer, boolean processExternals,
            boolean withChildren, Collection<String> exclude, boolean first) throws IOException {
        writer.write((first ? "" : ",") + toJson(object, exclude));
    }

    private static JsonObject toJson(DesignObject object, Collection<String> exclude) {
        JsonObjectBuilder res = Json.createObjectBuilder();
        for (Map.Entry<String, Object> entry : object.getProperties().entrySet()) {
            Object value = entry.getValue();
            if (exclude.contains(entry.getKey()) || value == null) {
                continue;
            } else if (value instanceof DesignObject) {
                res.add(entry.getKey(), toJson((DesignObject) value, exclude));
            } else if (value instanceof Collection) {
                JsonArrayBuilder array = Json.createArrayBuilder();
                for (Object item : (Collection<?>) value) {
                    if (item instanceof DesignObject) {
                        array.add(toJson((DesignObject) item, exclude));
                    } else {
                        array.add(String.valueOf(item));
                    }
                }
                res.add(entry.getKey(), array);
            } else if (value instanceof Boolean) {
                res.add(entry.getKey(), (Boolean) value);
            } else {
                res.add(entry.getKey(), value.toString());
            }
        }
        return res.build();
    }
}
