/*
 * Tests GqlGenerator on a hand-written view description, with no database involved. It checks the
 * CREATE DDL, the bare GraphQL query, and the SELECT ... GRAPHQL wrapper produced from the same
 * JSON. It also checks that Quoting treats an empty name as not quoted.
 */
package oracle.dbtools.jdv.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class GqlGeneratorTest {
    /**
     * The description mixes the cases the output must handle: a mixed-case view name, a LEVEL
     * column, a flex column, and a child table in another schema with a filter and a foreign-key
     * link.
     */
    private static final String JSON = "{\"VIEW_OWNER\":\"HR\",\"VIEW_NAME\":\"Emp_dv\",\"EDITIONABLE\":\"false\","
            + "\"definition\":{\"OBJECT_TYPE\":\"TABLE\",\"TABLE_OWNER\":\"HR\",\"TABLE_NAME\":\"EMP\",\"CHECK\":\"false\","
            + "\"ALLOW_UPDATE\":\"1\",\"elements\":["
            + "{\"OBJECT_TYPE\":\"COLUMN\",\"COLUMN_NAME\":\"EMPNO\",\"JSON_KEY_NAME\":\"_id\",\"IS_PRIMARY_KEY\":\"true\"},"
            + "{\"OBJECT_TYPE\":\"COLUMN\",\"COLUMN_NAME\":\"LEVEL\",\"JSON_KEY_NAME\":\"level\",\"CHECK\":\"TRUE\",\"ALLOW_UPDATE\":\"true\"},"
            + "{\"OBJECT_TYPE\":\"COLUMN\",\"COLUMN_NAME\":\"EXTRAS\",\"JSON_KEY_NAME\":\"x\",\"IS_FLEX_COL\":\"true\","
            + "\"conflictResolutionOnFlex\":\"keep_nested\"},"
            + "{\"OBJECT_TYPE\":\"TABLE\",\"TABLE_OWNER\":\"SALES\",\"TABLE_NAME\":\"BONUS\",\"JSON_KEY_NAME\":\"bonus\","
            + "\"fkColumns\":\"EMPNO\",\"tableFilter\":\"kind = 'A'\",\"elements\":[{\"OBJECT_TYPE\":\"COLUMN\",\"COLUMN_NAME\":\"AMOUNT\"}]}]}}";

    @Test
    void handWrittenDescriptionGivesDDLAndGraphQL() {
        // By the expected text, "Emp_dv" keeps its quotes while emp is lowercased, "1" in
        // ALLOW_UPDATE yields @update, CHECK "false" yields @nocheck and "TRUE" yields @check. The
        // primary key and flex columns get @noupdate, and keep_nested is uppercased.
        assertEquals("CREATE FORCE NONEDITIONABLE JSON RELATIONAL DUALITY VIEW \"Emp_dv\"\n AS \n"
                + "emp @nocheck @update {\n"
                + "  _id : empno @noupdate\n"
                + "  level : \"LEVEL\" @check\n"
                + "  extras @noupdate @flex (conflict: KEEP_NESTED)\n"
                + "  bonus : sales.bonus\n"
                + "    @where (sql: \"kind = 'A'\")\n"
                + "       @link (to : [EMPNO]) {\n"
                + "    amount\n"
                + "  }\n"
                + "}\n;", GqlGenerator.getViewDefinition(JSON, false, false, false, true));
        // The query form keeps the hr. owner and drops @noupdate, @check and @update, but keeps
        // @flex, @where and @link.
        assertEquals("hr.emp {\n  _id : empno\n  level : \"LEVEL\"\n  extras @flex (conflict: KEEP_NESTED)\n"
                + "  bonus : sales.bonus\n    @where (sql: \"kind = 'A'\")\n       @link (to : [EMPNO]) {\n    amount\n  }\n}",
                GqlGenerator.getGQLQuery(JSON, true, true));
        // Inside the GRAPHQL('...') literal, single quotes are doubled, so kind = 'A' becomes kind
        // = ''A''.
        assertEquals("SELECT * from GRAPHQL('emp {\n  _id : empno\n  level : \"LEVEL\"\n"
                + "  extras @flex (conflict: KEEP_NESTED)\n  bonus : sales.bonus\n    @where (sql: \"kind = ''A''\")\n"
                + "       @link (to : [EMPNO]) {\n"
                + "    amount\n  }\n}')\n;", GqlGenerator.getViewDefinition(JSON, false, false, true, false));
    }

    @Test
    void emptyNameIsNotQuoted() {
        // An empty name must not count as quoted.
        assertFalse(Quoting.isQuoted(""));
    }
}
