package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;

import liquibase.Scope;
import liquibase.resource.Resource;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class LbFileUtils {

	/**
	 * The changelog file of the statement's change, found through the current scope's resource
	 * accessor.
	 */
	public static Resource getResource(AbstractOracleStatement stmt) throws IOException {
		return Scope.getCurrentScope().getResourceAccessor().getExisting(stmt.getFile());
	}

	/**
	 * Makes the folder the context's working folder (_PWD).
	 */
	public static void setCWD(String dir, ScriptRunnerContext ctx) {
		ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), dir);
	}
}
