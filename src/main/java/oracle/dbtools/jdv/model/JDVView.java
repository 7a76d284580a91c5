package oracle.dbtools.jdv.model;

import java.io.StringWriter;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.stream.JsonGenerator;

/**
 * A JSON duality view: its dictionary values, its comment and the root table of its definition.
 */
public class JDVView extends JDVModelObject {

    private JDVElement definition;

    public JDVElement getDefinition() {
        return definition;
    }

    public void setDefinition(JDVElement definition) {
        this.definition = definition;
    }

    public String getView_owner() {
        return getProperty(VIEW_OWNER);
    }

    public String getView_name() {
        return getProperty(VIEW_NAME);
    }

    public String getJson_column_name() {
        return getProperty(JSON_COLUMN_NAME);
    }

    public String getJson_schema() {
        return getProperty(JSON_SCHEMA);
    }

    public String getStatus() {
        return getProperty(STATUS);
    }

    public String getEditionable() {
        return getProperty(EDITIONABLE);
    }

    public void setCommentInRDBMS(String comment) {
        setProperty(COMMENT_IN_RDBMS, comment);
    }

    public boolean hasCommentInRdbmsDefined() {
        String comment = getProperty(COMMENT_IN_RDBMS);
        return comment != null && !comment.isEmpty();
    }

    /**
     * Gives every table of the definition the view's owner, and its own owner where it has none.
     */
    public void applyViewOwnerToTables() {
        if (definition != null) {
            definition.applyViewOwner(getView_owner());
        }
    }

    /**
     * The view's properties with its definition under "definition", as GqlGenerator.getView reads it.
     */
    public String toJSONString(boolean pretty) {
        JsonObjectBuilder json = toJson();
        if (definition != null) {
            json.add(DEFINITION, definition.toJson());
        }
        StringWriter res = new StringWriter();
        Json.createWriterFactory(pretty ? Map.of(JsonGenerator.PRETTY_PRINTING, true) : Map.of()).createWriter(res)
                .write(json.build());
        return res.toString().trim();
    }
}
