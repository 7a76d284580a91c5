package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * The lb commands and their options. Each prints as its typed kebab-case name, e.g.
 * GENERATE_CHANGELOG as generate-changelog and CHANGELOG_FILE as changelog-file.
 */
public class LBOptions {

    private static String typed(Enum<?> constant) {
        return constant.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    /** Each command lists the options it requires; every command also takes the common options. */
    public enum Commands implements Id {
        UPDATE(Options.CHANGELOG_FILE),
        STATUS(Options.CHANGELOG_FILE),
        ROLLBACK_COUNT(Options.CHANGELOG_FILE, Options.COUNT),
        DATA(Options.CHANGELOG_FILE),
        GENERATE_CHANGELOG(Options.CHANGELOG_FILE),
        GENERATE_APEX_OBJECT,
        GENERATE_CONTROLFILE,
        GENERATE_DB_OBJECT,
        GENERATE_ORDS_MODULE,
        GENERATE_ORDS_SCHEMA,
        GENERATE_SCHEMA,
        VERSION;

        private final Options[] required;

        Commands(Options... required) {
            this.required = required;
        }

        public List<Options> getRequired() {
            return List.of(required);
        }

        @Override
        public String toString() {
            return typed(this);
        }
    }

    /** The value type and default of each option; a null type marks a flag. */
    public enum Options implements Id {
        CHANGELOG_FILE(String.class, null),
        COUNT(Integer.class, null),
        DEBUG(null, null),
        DEFAULTS_FILE(String.class, null),
        SEARCH_PATH(ArrayList.class, null),
        DIFF_TYPES(String.class, null),
        OUTPUT_DEFAULT_SCHEMA(Boolean.class, Boolean.TRUE),
        DEFAULT_SCHEMA_NAME(String.class, null),
        LIQUIBASE_SCHEMA_NAME(String.class, null),
        LIQUIBASE_TABLESPACE_NAME(String.class, null),
        DATABASE_CHANGELOG_TABLE_NAME(String.class, "DATABASECHANGELOG"),
        DATE(String.class, null),
        SQLCLVERSION(String.class, null);

        /** The options that every command takes. */
        public static final List<Options> COMMON = List.of(DEBUG, DEFAULTS_FILE, SEARCH_PATH, DIFF_TYPES,
                OUTPUT_DEFAULT_SCHEMA, DEFAULT_SCHEMA_NAME, LIQUIBASE_SCHEMA_NAME, LIQUIBASE_TABLESPACE_NAME,
                DATABASE_CHANGELOG_TABLE_NAME);

        private final Class<?> type;
        private final Object defaultValue;

        Options(Class<?> type, Object defaultValue) {
            this.type = type;
            this.defaultValue = defaultValue;
        }

        public Class<?> getType() {
            return type;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        @Override
        public String toString() {
            return typed(this);
        }
    }
}
