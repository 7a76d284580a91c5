package oracle.dbtools.jdv.model;

import java.util.List;

/**
 * Property names of the duality view model. Values read from the dictionary keep its column names;
 * values the model works out itself have camel-case names. The JSON of a view uses the same names.
 */
public interface JDVConstants {
    String VIEW_OWNER = "VIEW_OWNER";
    String VIEW_NAME = "VIEW_NAME";
    String JSON_COLUMN_NAME = "JSON_COLUMN_NAME";
    String JSON_SCHEMA = "JSON_SCHEMA";
    String STATUS = "STATUS";
    String EDITIONABLE = "EDITIONABLE";
    String OBJECT_TYPE = "OBJECT_TYPE";
    String TABLE_OWNER = "TABLE_OWNER";
    String TABLE_NAME = "TABLE_NAME";
    String TABLE_NUMBER = "TABLE_NUMBER";
    String PARENT_TABLE_NUMBER = "PARENT_TABLE_NUMBER";
    String RELATIONSHIP = "RELATIONSHIP";
    String COLUMN_NAME = "COLUMN_NAME";
    String JSON_KEY_NAME = "JSON_KEY_NAME";
    String ALLOW_INSERT = "ALLOW_INSERT";
    String ALLOW_UPDATE = "ALLOW_UPDATE";
    String ALLOW_DELETE = "ALLOW_DELETE";
    String READ_ONLY = "READ_ONLY";
    String CHECK = "CHECK";
    String IS_FLEX_COL = "IS_FLEX_COL";
    String IS_PRIMARY_KEY = "IS_PRIMARY_KEY";
    String WHERE_CLAUSE = "WHERE_CLAUSE";
    String PARENT_TABLE_OWNER = "PARENT_TABLE_OWNER";
    String PARENT_TABLE_NAME = "PARENT_TABLE_NAME";
    String CHILD_TABLE_OWNER = "CHILD_TABLE_OWNER";
    String CHILD_TABLE_NAME = "CHILD_TABLE_NAME";
    String FROM_COLUMN = "FROM_COLUMN";
    String TO_COLUMN = "TO_COLUMN";
    String JOIN_TYPE = "JOIN_TYPE";
    String KEY_NAME = "KEY_NAME";

    String TABLE_FILTER = "tableFilter";
    String COMMENT_IN_RDBMS = "commentInRDBMS";
    String UNNESTED = "unnested";
    String NESTED = "nested";
    String NESTED_KEY = "nestedKey";
    String FK_COLUMNS = "fkColumns";
    String FK_NAME = "fkName";
    String OTHER_FK_COLUMNS = "other_FkColumns";
    String OTHER_FK_NAME = "other_FkName";
    String CONFLICT_RESOLUTION_ON_FLEX = "conflictResolutionOnFlex";
    String DEFINITION = "definition";
    String ELEMENTS = "elements";

    /**
     * Dictionary flags: YES or NO (Y or N for objects), given by the model as true or false.
     */
    List<String> FLAGS = List.of(ALLOW_INSERT, ALLOW_UPDATE, ALLOW_DELETE, READ_ONLY, EDITIONABLE, CHECK, IS_FLEX_COL,
            IS_PRIMARY_KEY);
}
