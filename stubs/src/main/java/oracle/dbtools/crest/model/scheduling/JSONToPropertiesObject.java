// Stand-in for the design-model library: fills a model object from JSON: a value becomes a property, an object the
// argument of the matching setter, and an array's objects the items of the matching list getter.
package oracle.dbtools.crest.model.scheduling;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import oracle.dbtools.crest.model.PropertiesObject;

public class JSONToPropertiesObject {

    public void transformToObject(PropertiesObject object, String json) {
        try {
            fill(object, Json.createReader(new StringReader(json)).readObject());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read the JSON into " + object.getClass().getSimpleName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void fill(PropertiesObject object, JsonObject json) throws ReflectiveOperationException {
        for (Map.Entry<String, JsonValue> entry : json.entrySet()) {
            JsonValue value = entry.getValue();
            switch (value.getValueType()) {
            case OBJECT:
                Method setter = method(object, "set" + entry.getKey());
                PropertiesObject child = (PropertiesObject) setter.getParameterTypes()[0].getConstructor().newInstance();
                fill(child, value.asJsonObject());
                setter.invoke(object, child);
                break;
            case ARRAY:
                Method getter = method(object, "get" + entry.getKey());
                Class<?> type = (Class<?>) ((ParameterizedType) getter.getGenericReturnType()).getActualTypeArguments()[0];
                for (JsonValue item : value.asJsonArray()) {
                    PropertiesObject element = (PropertiesObject) type.getConstructor().newInstance();
                    fill(element, item.asJsonObject());
                    ((List<Object>) getter.invoke(object)).add(element);
                }
                break;
            case NULL:
                break;
            case STRING:
                object.setProperty(entry.getKey(), ((JsonString) value).getString());
                break;
            default:
                object.setProperty(entry.getKey(), value.toString());
            }
        }
    }

    private static Method method(Object object, String name) throws NoSuchMethodException {
        for (Method m : object.getClass().getMethods()) {
            if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == (name.startsWith("set") ? 1 : 0)) {
                return m;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
