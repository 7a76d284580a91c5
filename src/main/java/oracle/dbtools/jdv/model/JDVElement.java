/*
 * Models one node of a duality view's tree, which its OBJECT_TYPE marks as either a table or a
 * column; a table's mutable element list holds its columns and child tables. Tree walks recurse
 * only through table elements: they fill in owners, derive a table's check flag from its columns,
 * and write JSON with an elements array under each table. Flag tests read parsed booleans, so they
 * give the expected answer only after propsToVars has turned the flags into true or false.
 */
package oracle.dbtools.jdv.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import oracle.dbtools.crest.model.design.relational.Table;

/**
 * A table or a column of a duality view. A table holds its elements: its columns and the tables
 * under it.
 */
public class JDVElement extends JDVModelObject {

    private final List<JDVElement> elements = new ArrayList<>();
    private Table table;

    public List<JDVElement> getElements() {
        // Returns the live list, so callers build the tree by adding to it.
        return elements;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public boolean isTable() {
        // A missing OBJECT_TYPE gives false, so such an element counts as a column.
        return "TABLE".equalsIgnoreCase(getProperty(OBJECT_TYPE));
    }

    public String getName() {
        return getProperty(TABLE_NAME);
    }

    /**
     * owner.name, as the design's tables are named.
     */
    public String getLongName() {
        // For example, owner HR and table EMP give HR.EMP.
        return getTable_owner() + "." + getTable_name();
    }

    public String getView_owner() {
        return getProperty(VIEW_OWNER);
    }

    public String getTable_owner() {
        return getProperty(TABLE_OWNER);
    }

    public String getTable_name() {
        return getProperty(TABLE_NAME);
    }

    public String getTable_number() {
        return getProperty(TABLE_NUMBER);
    }

    public String getParent_table_number() {
        return getProperty(PARENT_TABLE_NUMBER);
    }

    public String getRelationship() {
        return getProperty(RELATIONSHIP);
    }

    public String getColumn_name() {
        return getProperty(COLUMN_NAME);
    }

    public String getJson_key_name() {
        return getProperty(JSON_KEY_NAME);
    }

    public void setJson_key_name(String name) {
        setProperty(JSON_KEY_NAME, name);
    }

    public String getAllow_insert() {
        return getProperty(ALLOW_INSERT);
    }

    public String getAllow_update() {
        return getProperty(ALLOW_UPDATE);
    }

    public String getAllow_delete() {
        return getProperty(ALLOW_DELETE);
    }

    public String getCheck() {
        return getProperty(CHECK);
    }

    public String getIs_flex_col() {
        return getProperty(IS_FLEX_COL);
    }

    public String getConflictResolutionOnFlex() {
        return getProperty(CONFLICT_RESOLUTION_ON_FLEX);
    }

    public boolean isPkColumn() {
        // Boolean.parseBoolean accepts only true, in any case, so a raw YES from the dictionary
        // reads as false.
        return Boolean.parseBoolean(getProperty(IS_PRIMARY_KEY));
    }

    public String getTableFilter() {
        return getProperty(TABLE_FILTER);
    }

    public String getUnnested() {
        return getProperty(UNNESTED);
    }

    public void setUnnested(String unnested) {
        setProperty(UNNESTED, unnested);
    }

    public void setNested(String nested) {
        setProperty(NESTED, nested);
    }

    public String getNestedKey() {
        return getProperty(NESTED_KEY);
    }

    public void setNestedKey(String key) {
        setProperty(NESTED_KEY, key);
    }

    public String getFkColumns() {
        return getProperty(FK_COLUMNS);
    }

    public void setFkColumns(String columns) {
        setProperty(FK_COLUMNS, columns);
    }

    public void setFkName(String name) {
        setProperty(FK_NAME, name);
    }

    public String getOther_FkColumns() {
        return getProperty(OTHER_FK_COLUMNS);
    }

    public void setOther_FkColumns(String columns) {
        setProperty(OTHER_FK_COLUMNS, columns);
    }

    public void setOther_FkName(String name) {
        setProperty(OTHER_FK_NAME, name);
    }

    /**
     * The elements by their JSON key; elements without a key are left out.
     */
    public Map<String, JDVElement> getElementsMap(List<JDVElement> list) {
        Map<String, JDVElement> res = new HashMap<>();
        for (JDVElement el : list) {
            if (el.getJson_key_name() != null) {
                // When two elements share a key, the later one in the list replaces the earlier.
                res.put(el.getJson_key_name(), el);
            }
        }
        return res;
    }

    /**
     * The table under this one with the number, or null.
     */
    public JDVElement getChildTableWithNumber(String number) {
        for (JDVElement el : elements) {
            // Only direct children are searched, and the number must not be null; a table with no
            // number never matches.
            if (el.isTable() && number.equals(el.getTable_number())) {
                return el;
            }
        }
        return null;
    }

    /**
     * The first primary key column of this table in the view, or null.
     */
    public JDVElement getFirstPKColumn() {
        // Child tables are skipped, so a key column of a nested table is never returned.
        for (JDVElement el : elements) {
            if (!el.isTable() && el.isPkColumn()) {
                return el;
            }
        }
        return null;
    }

    /**
     * A table whose check the dictionary leaves unset is checked when any of its columns is, and so
     * on for the tables under it.
     */
    public void validateTableCheckFromDatabase() {
        // Only the direct columns count, not the child tables, and a value already set is kept;
        // for example, columns with CHECK true and false give the table true.
        if (getCheck() == null) {
            setProperty(CHECK, String.valueOf(elements.stream()
                    .anyMatch(el -> !el.isTable() && Boolean.parseBoolean(el.getCheck()))));
        }
        // Children are settled after the parent and never change it.
        for (JDVElement el : elements) {
            if (el.isTable()) {
                el.validateTableCheckFromDatabase();
            }
        }
    }

    /**
     * Drops what the view's tree already tells: the view's name and the table numbers, and a
     * column's table and owner.
     */
    public void clearRedundantProperties() {
        // This touches this element only and does not recurse.
        for (String name : List.of(VIEW_NAME, TABLE_NUMBER, PARENT_TABLE_NUMBER)) {
            removeProperty(name);
        }
        if (!isTable()) {
            removeProperty(VIEW_OWNER);
            removeProperty(TABLE_OWNER);
            removeProperty(TABLE_NAME);
        }
    }

    void applyViewOwner(String owner) {
        setProperty(VIEW_OWNER, owner);
        // An owner already read for a table is kept; only a missing one takes the view's owner.
        if (getTable_owner() == null) {
            setProperty(TABLE_OWNER, owner);
        }
        // Columns are skipped, so they get neither owner.
        for (JDVElement el : elements) {
            if (el.isTable()) {
                el.applyViewOwner(owner);
            }
        }
    }

    @Override
    JsonObjectBuilder toJson() {
        JsonObjectBuilder res = super.toJson();
        // A table always gets an elements array, which is empty when it has no elements, while a
        // column gets none; children appear in list order.
        if (isTable()) {
            JsonArrayBuilder list = Json.createArrayBuilder();
            for (JDVElement el : elements) {
                list.add(el.toJson());
            }
            res.add(ELEMENTS, list);
        }
        return res;
    }
}
