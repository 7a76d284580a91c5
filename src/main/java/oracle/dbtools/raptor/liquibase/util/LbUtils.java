package oracle.dbtools.raptor.liquibase.util;

import java.util.Map;

import liquibase.database.Database;

import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions.Options;
import oracle.dbtools.util.Logger;

/**
 * The context and the command of the lb run in progress, and helpers that the executor shares.
 */
public class LbUtils {

	/** Written in raw SQL where the current schema goes. */
	public static final String USER_SCHEMA = "%USER_SCHEMA%";

	private static ScriptRunnerContext s_ctx;
	private static ActiveCommand s_command;

	public static ScriptRunnerContext getContext() {
		return s_ctx;
	}

	public static void setContext(ScriptRunnerContext ctx) {
		s_ctx = ctx;
	}

	public static ActiveCommand getCommand() {
		return s_command;
	}

	public static void setCommand(ActiveCommand command) {
		s_command = command;
	}

	/**
	 * The schema of the changelog tables: the Liquibase schema when one is set, else the default one.
	 */
	public static String getLiquibaseSchema(Database database) {
		if (database.getLiquibaseSchemaName() != null) {
			return database.getLiquibaseSchemaName();
		}
		return database.getDefaultSchemaName();
	}

	public static boolean isDebug() {
		return s_command != null && s_command.isFlagSet(Options.DEBUG);
	}

	public static void log(Class<?> cls, Throwable e) {
		Logger.warn(cls, e);
	}

	/**
	 * The innermost cause.
	 */
	public static Throwable getRoot(Throwable e) {
		while (e.getCause() != null && e.getCause() != e) {
			e = e.getCause();
		}
		return e;
	}

	public static String mapToString(Map<String, ?> map) {
		return String.valueOf(map);
	}

	/**
	 * Writes the text, ended by a line break, to the context's output. Null or empty text writes
	 * nothing.
	 */
	public static void report(String text) {
		if (s_ctx != null && text != null && !text.isEmpty()) {
			s_ctx.write(text.endsWith("\n") ? text : text + System.lineSeparator());
		}
	}

	/**
	 * A null schema leaves the SQL as it is.
	 */
	public static String replaceUserSchema(String sql, String schema) {
		return schema == null ? sql : sql.replace(USER_SCHEMA, schema);
	}

	/**
	 * Logs the failure of a change in the named file.
	 */
	public static void addError(String fileName, Throwable e) {
		Logger.warn(LbUtils.class, fileName + ": " + e.getMessage());
	}
}
