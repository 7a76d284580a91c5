/*
 * Turns a JSON duality-view description into Oracle SQL text. The full form is a CREATE ... JSON
 * RELATIONAL DUALITY VIEW statement whose body is a GraphQL-style query; the query-only form is a
 * SELECT over GRAPHQL(...) with that query embedded as a string literal. The JSON is first mapped
 * onto a JDVView, then addTable walks the root element recursively: each table writes its name and
 * annotations, and addElements emits its plain columns, @nest groups and child tables, raising the
 * position by one per level. All text goes into one ExpNode.StringAdd passed down the recursion.
 * Flags arrive as strings and are read through getBoolean, each with its own default.
 */
package oracle.dbtools.jdv.ddl;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.crest.util.string.StringUtilities;
import oracle.dbtools.jdv.model.JDVConstants;
import oracle.dbtools.jdv.model.JDVElement;
import oracle.dbtools.jdv.model.JDVView;
import oracle.dbtools.mle_js.ExpNode;

public class GqlGenerator implements JDVConstants {

    public static String getGQLQuery(String json, boolean includeSchema, boolean queryOnly) {
        JDVView view = getView(json);
        return getGQLQuery(view, includeSchema, queryOnly); 
    }

    /**
     * Starts at position 0 with the view's root definition element; everything below it comes from
     * recursion.
     */
    public static String getGQLQuery(JDVView view, boolean includeSchema, boolean queryOnly) {
        ExpNode.StringAdd res = new ExpNode.StringAdd();
        addTable(view.getDefinition(), 0, res, includeSchema, queryOnly);
        return res.toString(); 
    }

    public static String getViewDefinition(String json, boolean update, boolean includeSchema) {
        return getViewDefinition(json, update, includeSchema, false, false);
    }

    public static String getViewDefinition(String json, boolean update, boolean includeSchema, boolean queryOnly, boolean checkMixedCase) {
        JDVView view = getView(json);
        return getViewDefinition(view, update, includeSchema, queryOnly, checkMixedCase); 
    }

    public static String getViewDefinition(JDVView view, boolean update, boolean includeSchema) {
        return getViewDefinition(view, update, includeSchema, false, false);
    }

    public static String getViewDefinition(final JDVView view, boolean update, boolean includeSchema, boolean queryOnly, boolean checkMixedCase) {
        // Runs before any text is built, so whatever it sets on the tables is seen when addTable
        // compares table and view owners.
        view.applyViewOwnerToTables();
        if (!queryOnly) { 
            // Header, newline, query, newline and semicolon, then a blank line and the comment DDL
            // only when the view has an RDBMS comment defined.
            return getCreatePart(view, update, includeSchema, checkMixedCase) + "\n"
                   + getGQLQuery(view, includeSchema, queryOnly)
                   + "\n;" + (view.hasCommentInRdbmsDefined() ? "\n\n" + SqlGenerator.getCommentDDL(view, checkMixedCase) : "");
        } else {
            // Each single quote is doubled so the query survives as a SQL string literal, e.g. a
            // filter holding 'A' becomes ''A''.
            return "SELECT * from GRAPHQL('" + getGQLQuery(view, includeSchema, queryOnly).replace("'", "''") + "')" + "\n;";
        }
    }

    /**
     * E.g. update true, editionable unset, includeSchema true, owner HR and name EMP_DV give
     * CREATE OR REPLACE FORCE EDITIONABLE JSON RELATIONAL DUALITY VIEW hr.emp_dv, a newline and
     * AS, provided both names count as valid identifiers.
     */
    private static String getCreatePart(final JDVView view, boolean update, boolean includeSchema, boolean checkMixedCase) {
        String res = "CREATE";
        if (update) {
            res = res + " OR REPLACE";
        }
        res = res + " FORCE";
        
        // Editionable defaults to true when unset; any value other than true or 1 gives
        // NONEDITIONABLE.
        if (getBoolean(view.getEditionable(), true)) {
            res = res + " EDITIONABLE";
        } else {
            res = res + " NONEDITIONABLE";
        }
        res = res + " JSON RELATIONAL DUALITY VIEW ";
        if (includeSchema && view.getView_owner() != null) {
            // The owner always goes through the mixed-case check, while the view name uses the
            // caller's checkMixedCase.
            res = res + getName(view.getView_owner()) + ".";
        }
        res = res + getName(view.getView_name(), checkMixedCase);
        res = res + "\n AS ";
        return res;
    }

    private static void addTable(final JDVElement table, int position, ExpNode.StringAdd res, boolean includeSchema, boolean queryOnly) {
        String tableName = StringUtils.unQuote(table.getName());
        String key = getKey(table.getJson_key_name());
        // The schema prefix is forced whenever the table owner differs from the view owner, even
        // when includeSchema is false; the table owner must be non-null here.
        boolean addSchema = (includeSchema || !table.getTable_owner().equals(table.getView_owner()));

        // An unnested table gets neither a key nor a schema prefix, only its name followed by
        // @unnest.
        if (!getBoolean(table.getUnnested(), false)) {
            // getKey returns either "" or a string ending in " : ", so a keyed table reads e.g.
            // dept : hr.dept.
            if (key != null && !key.isEmpty()) {
                res.addTabs(key, position);
                res.addText((addSchema ? getName(table.getTable_owner()) + "." : "") + getName(tableName));
            } else {
                res.addTabs((addSchema ? getName(table.getTable_owner()) + "." : "") + getName(tableName), position);
            }
        } else {
            res.addTabs(getName(tableName), position);
            res.addText(" @unnest");
        }
        // DML annotations are left out in query-only mode; check defaults to true, so @nocheck
        // appears only for an explicit non-true value, while insert, update and delete default to
        // false.
        if (!queryOnly) {
            if (!getBoolean(table.getCheck(), true)) {
                res.addText(" @nocheck");
            }
            if (getBoolean(table.getAllow_insert(), false)) {
                res.addText(" @insert");
            }
            if (getBoolean(table.getAllow_update(), false)) {
                res.addText(" @update");
            }
            if (getBoolean(table.getAllow_delete(), false)) {
                res.addText(" @delete");
            }
        }
        
        String filter = table.getTableFilter();
        if (filter != null && !filter.isEmpty()) {
            // The filter is JSON-escaped inside a double-quoted sql argument, on a new line one
            // level deeper than the table.
            res.addNL_Tabs("@where (sql: \"" + StringUtilities.encodeAttributeValueJSON(filter) + "\")", position + 1);
        }
        
        // Only one @link is written: this table's FK columns take precedence over the other
        // side's.
        if (table.getFkColumns() != null) {
            res.addNL_Tabs(" @link (to : [" + table.getFkColumns() + "])", position + 2);
        } else if (table.getOther_FkColumns() != null) {
            res.addNL_Tabs(" @link (from : [" + table.getOther_FkColumns() + "])", position + 2);
        } 
        res.addText(" {");
        // The table name is passed already formatted, because @nest groups repeat it as their
        // source.
        addElements(table, getName(tableName), table.getElements(), position, res, includeSchema, queryOnly);
        res.addNL_Tabs("}", position);
    }

    private static void addColumn(final JDVElement element, int position, ExpNode.StringAdd res, final JDVElement table, boolean queryOnly) {
        boolean tableCheck = getBoolean(table.getCheck(), true);
        boolean tableUpdate = getBoolean(table.getAllow_update(), false);
        String key = getKey(element.getJson_key_name());
        // Flex columns never get a key prefix, even when one is set.
        if (key != null && !key.isEmpty() && !getBoolean(element.getIs_flex_col(), false) ) {
            res.addTabs(key, position);
            res.addText(getName(element.getColumn_name()));
        } else {
            res.addTabs(getName(element.getColumn_name()), position);
        }
        String withClause = "";
        if (!queryOnly) {
            // Primary key columns never get a check annotation but may still get update ones.
            if (!element.isPkColumn()) { 
                // A column with no check flag of its own follows its table.
                if (!getBoolean(element.getCheck(), tableCheck)) {
                    if (tableCheck) {
                        withClause = " @nocheck";
                    }
                } else if (!tableCheck) {
                    withClause = " @check";
                }
            }
            // Unlike check, an unset column update flag counts as false, so an unset column under
            // an updatable table gets @noupdate.
            if (!getBoolean(element.getAllow_update(), false)) {
                if (tableUpdate) {
                    withClause = withClause + " @noupdate";
                }
            } else if (!tableUpdate) {
                withClause = withClause + " @update";
            }
        }
        // The flex annotation is added even in query-only mode.
        if (getBoolean(element.getIs_flex_col(), false)) {
            withClause = withClause + " @flex " + getFlexConflictResolution(element);
        }
        if (!withClause.isEmpty()) {
            res.addText(withClause);
        } 
    }
    
    /**
     * Conflict resolution values accepted for flex columns, compared after upper-casing.
     */
    private static Set<String> conflicts = new HashSet<>();
    static {
        conflicts.add("KEEP_NESTED");
        conflicts.add("IGNORE");
        conflicts.add("ARRAY");
        conflicts.add("ERROR");
    }
    
    private static String getFlexConflictResolution(JDVElement element) {        
        if (getBoolean(element.getIs_flex_col(), false)) {
            String choice = element.getConflictResolutionOnFlex();
            if (choice != null) {
                choice = choice.toUpperCase(Locale.ROOT);
            }                
            if (conflicts.contains(choice)) {
                return "(conflict: " + choice + ")";
            }
        }
        return "";
    }

    private static void addElements(final JDVElement table, String tableName, List<JDVElement> list, int position, ExpNode.StringAdd res, boolean includeSchema, boolean queryOnly) {
        // Holds JSON key names already written, so each @nest group is emitted once, where its
        // first member appears in the list.
        Set<String> addedNested =  new HashSet<>();
        Map<String, List<JDVElement>> nested = createNestingMap(list);
        for (JDVElement el : list ) {
            if (!el.isTable()) {
                if (el.getNestedKey() != null && !el.getNestedKey().isEmpty()) {
                    if (!addedNested.contains(el.getJson_key_name())) {
                        // addNestedColumns records every member's key name, so the later members
                        // of the same group are skipped by the check above.
                        addNestedColumns(tableName, el.getNestedKey(), nested, addedNested, position + 1, res, table, queryOnly);
                        addedNested.add(el.getJson_key_name());
                    }
                } else {
                    res.addNL();
                    addColumn(el, position + 1, res, table, queryOnly);
                }
            } else {
                res.addNL();
                addTable(el, position + 1, res, includeSchema, queryOnly);
            }
        }
    }

    private static void addNestedColumns(String tableName, String nestedKey, Map<String, List<JDVElement>> nested, Set<String> addedNested, int position, ExpNode.StringAdd res, final JDVElement table, boolean queryOnly) {
        String key = getKey(nestedKey);
        List<JDVElement> list = nested.get(nestedKey);
        if (key != null && !key.isEmpty() && list != null && list.size() > 0) {
            res.addNL_Tabs(key, position);
            res.addText(tableName).addText(" @nest {");
            for (JDVElement el : list) {
                res.addNL();
                addColumn(el, position + 1, res, table, queryOnly);
                addedNested.add(el.getJson_key_name());
            }
            res.addNL_Tabs("}", position);
        }
    }

    /**
     * Groups elements by nested key, keeping list order within each group; elements without a
     * nested key are left out.
     */
    private static Map<String, List<JDVElement>> createNestingMap(List<JDVElement> list) {
        Map<String, List<JDVElement>> map = new HashMap<>();
        for (JDVElement el : list ) {
            if (el.getNestedKey() != null && !el.getNestedKey().isEmpty()) {
                List<JDVElement> nested = map.get(el.getNestedKey());
                if (nested == null) { 
                    nested = new ArrayList<>();
                    map.put(el.getNestedKey(), nested);
                }
                nested.add(el);
            }
        }
        return map;
    }

    /**
     * Null gives the default; "true" in any case or "1" gives true; anything else, e.g. "yes" or
     * "0", gives false.
     */
    private static boolean getBoolean(String value, boolean defValue) {
        if (value == null) {
            return defValue;
        }
        if ("true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)) {
            return true;
        }
        return false;
    } 

    private static String getName(String name) {
       return getName(name, true);
    }

    /**
     * E.g. with checkMixedCase true, Emp is quoted as "Emp" while EMP becomes emp; with it false,
     * Emp is lowercased if it is a valid identifier.
     */
    static String getName(String name, boolean checkMixedCase) {
       // valid identifiers go out in lower case, anything else is quoted unless it already is
       if (!Quoting.isValidIdentifier(name) || (checkMixedCase && Quoting.isMixedCase(name))) {
            if (!Quoting.isQuoted(name)) {
                return "\"" + name + "\"";
            } else {
                return name;
            }
       } 
       return name.toLowerCase(Locale.ROOT);
    } 

    /**
     * E.g. "dept" becomes "dept : "; null or empty gives "", which callers take as "no key".
     */
    private static String getKey(String key) {
        if (key != null && !key.isEmpty()) {
            return key + " : ";
        } 
        return "";
    } 
    
    /**
     * Decodes the text as UTF-8 and reads a single JSON object from it.
     */
    public static JsonObject getJSON(String json) {
        InputStream stream  = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
        return Json.createReader(stream).readObject();
    }

    /**
     * Starts from an empty JDVView and fills its properties from the JSON through the generic
     * properties transformer.
     */
    public static JDVView getView(String json) {
        JDVView view = new JDVView();
        JSONToPropertiesObject transformer = new JSONToPropertiesObject();
        transformer.transformToObject(view, json);
        return view;
    }

}
