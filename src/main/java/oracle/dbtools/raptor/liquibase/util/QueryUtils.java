/*
 * Runs metadata queries and scripts against an Oracle connection for the Liquibase integration.
 * The object-existence and action-log lookups take their SQL from a lazily loaded XML query
 * catalog shared through getXMLQueries. They bind parameters by position and close result sets and
 * statements in finally blocks. runSqlReturnResult runs script text through a ScriptExecutor whose
 * context getScriptRunnerContext builds from the shared LbUtils context, then turns the captured
 * output and error properties into a returned string or a DatabaseException. The remaining helpers
 * run single-value lookups, DBMS_METADATA session transform settings and updates through DBUtil.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;
import oracle.dbtools.util.Logger;

public class QueryUtils {

	/**
	 * Key that setDDLParameter sends as a string transform parameter; every other key is sent
	 * through the boolean block.
	 */
	public static final String COLLATION_CLAUSE="COLLATION_CLAUSE";
	
	
	/**
	 * Binds name, type and owner, in that order, into the catalog's objectExistsQuery. The type is
	 * first mapped through SchemaGenerator.typeNameTransform and stays as given when it has no
	 * mapping. The count comes from the first column of the last row read, so the result is true
	 * only when that count is positive; a SQLException or an empty result gives false.
	 */
	public static boolean doesObjectExist( Connection conn, String oName, String oType, String oOwner ) {
		String objectExistsQuery = getXMLQueries().getQuery("objectExistsQuery", conn).getSql();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			int count = 0;
			stmt = conn.prepareStatement( objectExistsQuery );
			stmt.setString( 1, oName );
			stmt.setString( 2, SchemaGenerator.typeNameTransform.getOrDefault(oType,oType) );
			stmt.setString( 3, oOwner );
			rs = stmt.executeQuery();
			while( rs.next() ) {
				count = rs.getInt( 1 );
			}
			
			return 0 < count;
		} catch (SQLException e) {
		}	finally {
			// Each close has its own try, so a failure closing the result set still lets the
			// statement close.
			try {if(null != rs) rs.close();	} catch (Exception e) {}
			try {if(null != stmt) stmt.close();	} catch (Exception e) {}
		}
		return false;
	}
	
	/**
	 * Cached catalog, created on first use; read it through the synchronized getter so only one
	 * instance gets built.
	 */
	static QueryXMLSupport s_xml;
	public static synchronized QueryXMLSupport getXMLQueries() {
		if( null == s_xml ) {
			// Loads cmQueries.xml through LbCommand's class loader, so the resource is resolved
			// from that class's classpath.
			s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(LbCommand.class.getClassLoader(), ("oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml")));
		}
		return s_xml;
	}

	/**
	 * Matches on object name only, with no owner filter, so when several owners have an object of
	 * that name the type comes from whichever row the database returns first.
	 */
	public static String getSchedulerObjectType( String name, Database database ) {
		DBUtil dbUtil = DBUtil.getInstance( ((JdbcConnection) database.getConnection()).getUnderlyingConnection() );
		HashMap<String, String> binds = new HashMap<String, String>();
		binds.put( "OBJECT_NAME", name );
		return dbUtil.executeReturnOneCol( "select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1", binds );
	}
	
	/**
	 * The bind map is empty because this query has no bind variables.
	 */
	public static String getUser( Connection conn ) {
		DBUtil dbUtil = DBUtil.getInstance( conn );
		HashMap<String, String> binds = new HashMap<String, String>();
		return dbUtil.executeReturnOneCol( "select user from dual", binds );
	}
	

	
	/**
	 * Returns null when the changelog table's companion table, named with an _ACTIONS suffix, is
	 * missing from the Liquibase schema, or when that check throws. Otherwise it binds id, author
	 * and file into actionLogSxmlQuery, with %DATABASECHANGELOG% replaced by the changelog table
	 * name, and joins the CLOB text of each returned row. A null CLOB returns null, and no rows
	 * gives an empty string.
	 */
	public static String getXmlFromActionsLog(Connection conn, AbstractOracleStatement statement, Database database) throws SQLException, IOException {
		//check the table exists else return null
		try {
			DBUtil dbUtil = DBUtil.getInstance( conn );
			HashMap<String, String> binds = new HashMap<String, String>();
			binds.put( "OWNER", LbUtils.getLiquibaseSchema(database));
			binds.put( "TABLE_NAME", database.getDatabaseChangeLogTableName() + "_ACTIONS");
			String exists = dbUtil.executeReturnOneCol( "select count(*) from all_tables where table_name = :TABLE_NAME and OWNER = :OWNER", binds );
			
			// count(*) comes back as text, so "0" means no table with that name exists under that
			// owner.
			if( "0".equals(exists) ) return null;
		} catch (Exception e) {
			return null;
		}
		
		String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
		actionLogSxmlQuery = actionLogSxmlQuery.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
		
		StringBuilder sb = new StringBuilder();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement( actionLogSxmlQuery );
			stmt.setString( 1, statement.getId() );
			stmt.setString( 2, statement.getAuthor() );
			stmt.setString( 3, statement.getFile() );
			rs = stmt.executeQuery();
			//should only be 1 column of 1 row
			while(rs.next()) {
				Clob sxml = rs.getClob(1);
				if(null == sxml) return null;
				sb.append(LiquibaseStringUtils.clobToString(sxml));
			}
		} finally {
			try {if(null != rs) rs.close();	} catch (Exception e) {}
			try {if(null != stmt) stmt.close();	} catch (Exception e) {}
		}
		return sb.toString();
	}

    /**
     * Turns the VALUE bind into a PL/SQL boolean. Exactly 'OFF' gives false; anything else gives
     * true, including 'off' in lowercase and a null value, because NULL = 'OFF' is not true and
     * falls to the ELSE branch.
     */
    static final String SET_BOOL_DDL = "declare \n" +
            " FUNCTION ifelse (bool_in IN varchar2) \n" +
            "   RETURN boolean \n" +
            " IS \n" +
            " BEGIN \n" +
            "   IF bool_in = 'OFF' \n" +
            "   THEN \n" +
            "     RETURN false; \n" +
            "  ELSE \n" +
            "     RETURN true; \n" +
            "  END IF;\n" +
            "  END; \n" +
            " begin \n" +
            " dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,ifelse(:VALUE)); \n" +
            " end;\n";


    /**
     * Passes VALUE through unchanged, for transform parameters that take a string.
     */
    static final String SET_STRING_DDL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,:VALUE); end;";

	/**
	 * Runs script text with its output captured in memory. Null or empty sql returns "No SQL to
	 * execute" and runs nothing. When the SQLCL_ENGINE variable is "true" in any case, the scan
	 * and substitution state left by the script is saved to the shared context's engine
	 * parameters. The next call's getScriptRunnerContext reads those values back, so the state
	 * carries over from one call to the next.
	 */
	public static String runSqlReturnResult(String sql, Connection conn, boolean scan) throws DatabaseException {
		var useSqlcl = System.getenv("SQLCL_ENGINE")!=null && System.getenv("SQLCL_ENGINE").equalsIgnoreCase("true");

		var output = new ByteArrayOutputStream();
		String result;
		if (sql != null && !sql.isEmpty()) {
			try (output) {
				var bufferedOutput = new BufferedOutputStream(output);
				try {
					var encoding = ScriptRunnerContext.getOutputEncoding();
					var runner = new ScriptExecutor(sql, conn);
					var rctx = getScriptRunnerContext(scan);
					// A trailing slash marks the text as a slash-terminated statement for the
					// runner.
					if (sql.endsWith("/")) {
						rctx.putProperty("script.runner.isslashstatement", "true");
					}
					runner.setScriptRunnerContext(rctx);
					runner.setDirectory(LbUtils.getContext().prependCD(""));
					runner.setOut(bufferedOutput);
					runner.run();
					if (useSqlcl) {
						//put back changes, so I can do set scan off for occurance of & in the changelog
						LbUtils.getContext().getParameterInstance()
								.putParameter("engine", "Substitution", rctx.getSubstitutionOn());
						LbUtils.getContext().getParameterInstance()
								.putParameter("engine", "Scan", rctx.getScanOn());
					}

					// The buffered stream must be flushed before output is read, or trailing output
					// would be missing from the checks and the result.
					bufferedOutput.flush();
					// The error properties are read after run, from the context the runner was
					// given.
					var error = (Boolean) rctx.getProperty("sqldev.error");
					var errorType = (String) rctx.getProperty("sqldev.last.err.type");
					var errorCode = (Integer) rctx.getProperty("sqldev.last.err.sqlcode");
					if (error) {
						// Some error codes map to fixed messages; two of them return their message
						// instead of throwing, so the caller goes on. For other codes the captured
						// output becomes the exception text, or, when there is no output, the
						// context's last error message does.
						if (955 == errorCode) {
							throw new DatabaseException("Name is already used by an existing object\n");
						} else if (2275 == errorCode) {
							return "Such a referential constraint already exists in the table\n";
						} else if (2443 == errorCode) {
							return "Alter table drop constraint, constraint not found\n";
						} else if (2429 == errorCode) {
							throw new DatabaseException("Attempted to drop an index that is being used as the enforcement mechanism for unique or primary key.\n");
						} else if (942 == errorCode) {
							throw new DatabaseException("The specified table or view did not exist\n");
						} else if (4080 == errorCode) {
							throw new DatabaseException("The TRIGGER name is invalid\n");
						} else if (!output.toString().isEmpty()) {
							throw new DatabaseException(output.toString().trim());
						} else {
                            throw new DatabaseException((String) runner.getScriptRunnerContext().getProperty("sqldev.last.err.message.forsqlcode"));
                        }
					} else {
						// Without the error flag, an object type can still be recorded. PLS-00201
						// in the output of a package, type or type body, or PLS-00905 for a type,
						// is raised as an exception, while other output falls through and is
						// returned as the result.
						if (errorType != null) {
							if (("PACKAGE".equals(errorType) || "TYPE".equals(errorType) || ("TYPE BODY".equals(errorType))) && output.toString().contains("PLS-00201:")) {
								throw new DatabaseException("You tried to reference either an undeclared variable, exception, procedure, or other\nitem, or an item to which no privilege was granted or an item to which privilege was\ngranted only through a role.\n");
							} else if ("TYPE".equals(errorType) && output.toString().contains("PLS-00905:")) {
								throw new DatabaseException("An invalid package specification or stored subprogram was referenced. A package\nspecification or stored subprogram is invalid if its source code or any database object\nit references has been DROPped, REPLACEd, or ALTERed since it was last compiled.\n");
							}
						}
					}
					// Output that is only "Substitution cancelled" means a substitution prompt was
					// cancelled, so loading stops with advice to turn scanning off.
					if (output.toString().trim().equals("Substitution cancelled")) {
						throw new DatabaseException(new SQLException("Substitution cancelled." + " Issue SET SCAN OFF and load changelog again.\n"));
					}

					// Decoded with the runner's output encoding, while the checks above used the
					// platform default through toString().
					result = output.toString(encoding);
					if (!result.isEmpty()) {
						return result;
					}
					if (sql.isEmpty()) {
						return "No SQL to execute, nothing to do.";
					}
					if (sql.equals("-- object is the same nothing to do")) {
						return sql ;
					}
					// With no output, the result is a note naming the SQL in debug mode and an
					// empty string otherwise.
					return LbUtils.isDebug() ? "Executed :" + sql + System.lineSeparator() + "Returned no results!!" +System.lineSeparator() : "";
				} finally {
					// Closing the wrapper also closes the byte array stream; the output stays
					// readable afterward, since closing a ByteArrayOutputStream has no effect.
					bufferedOutput.close();
				}
			} catch (IOException e) {
				LbUtils.log(QueryUtils.class, e);
				// I/O failures are logged, then rethrown with the root cause's message.
				throw new DatabaseException(LbUtils.getRoot(e).getMessage());
			}
		}
		return "No SQL to execute";

	}

	/**
	 * Builds the runner's context from orig.clone() and connects it to the shared context's base
	 * connection. Under SQLCL_ENGINE, scan and substitution come from the engine parameters that
	 * runSqlReturnResult stored, and fall back to the original context's flags while those are
	 * unset. Otherwise both follow the scan argument.
	 */
	private static ScriptRunnerContext getScriptRunnerContext(boolean scan) {
		var useSqlcl = System.getenv("SQLCL_ENGINE")!=null && System.getenv("SQLCL_ENGINE").equalsIgnoreCase("true");

		var orig = LbUtils.getContext();
		var ctx= orig.clone();
		ctx.consumerRuning(true);
		ctx.setCurrentConnection(LbUtils.getContext().getBaseConnection());
		ctx.putProperty("script.runner.appinfo.arraylist", new ArrayList<>());
	 	ctx.putProperty("output_stream_wrapper", new WrapListenBufferOutputStream(new BufferedOutputStream(System.out)));
		ctx.setSQLPlusBuffer(new Buffer());
		ctx.putProperty("script.runner.using.systemout", true);
		if (useSqlcl) {
			var sub = Boolean.parseBoolean(Objects.requireNonNullElse(orig.getParameterInstance().getParameterAsString("engine", "Substitution"), String.valueOf(orig.getSubstitutionOn())));
			var scn = Boolean.parseBoolean(Objects.requireNonNullElse(orig.getParameterInstance().getParameterAsString("engine", "Scan"), String.valueOf(orig.getScanOn())));
			ctx.setSubstitutionOn(sub);
			ctx.setScanOn(scn);
		} else{
			ctx.setScanOn(scan);
			ctx.setSubstitutionOn(scan);
		}
		// error handling
		ctx.setSqlError(4);
		ctx.putProperty("sqlplus.error.logging", true);
		ctx.putProperty("script.runner.exit_int_whenever", 2);
		ctx.putProperty("script.runner.exit_int_whenever.wassqlcode", true);
		ctx.setTopLevel(false);
		ctx.putProperty("SQLBLANKLINES","on");
		return ctx;
	}

	/**
	 * Uses the string block only for COLLATION_CLAUSE and the boolean block for any other key,
	 * binding OPTION and VALUE by name. For example, any other key with "OFF" sets that transform
	 * to false for the session. After logging the SQL and binds, it checks getLastException and
	 * rethrows any exception found there.
	 */
	public static void setDDLParameter(Connection conn, String key, String value) throws SQLException {
        Map<String,Object> binds = new HashMap<>();
		String sql;
		DBUtil dbUtil = DBUtil.getInstance( conn );
		if(COLLATION_CLAUSE.equals(key)){
		  sql = SET_STRING_DDL;
        }else{
		  sql = SET_BOOL_DDL;
        }
		binds.put("OPTION", key);
		binds.put( "VALUE", value );
		dbUtil.execute( sql, binds);
        Logger.info( QueryUtils.class,sql);
        Logger.info( QueryUtils.class,LbUtils.mapToString(binds));
        SQLException e = dbUtil.getLastException();
        if(null!=e){
            Logger.warn(QueryUtils.class,e);
            throw e;
        }
    }

	/**
	 * Runs the SQL with no binds on the connection under Liquibase's JdbcConnection and returns
	 * what executeUpdate returns.
	 */
	public static int updateTable( String sql,  Database database  ) {
		DBUtil dbUtil = DBUtil.getInstance( ((JdbcConnection) database.getConnection()).getUnderlyingConnection() );
		return dbUtil.executeUpdate(sql, new HashMap<String,String>() );
	}
}
