/*
 * Runs Liquibase statements and changes through the SQLcl script engine, while anything that is
 * not an Oracle statement, and raw SQL unless SQLCL_ENGINE is "true", goes to the stock JDBC
 * executor. Change-level execute calls turn an Oracle change into statements and send each through
 * the statement-level execute. Each SQL string there runs in a branch picked by statement type,
 * and its result is reported. A failure records the error, may undo the change from the action
 * log, rolls back the transaction, and then stops or continues according to failonerror or
 * continueOnError. Output is flushed after each step so the report stays in step with execution.
 */
package oracle.dbtools.raptor.liquibase.executor.jvm;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.jvm.JdbcExecutor;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.liquibase.exception.InternalSqlException;
import oracle.dbtools.raptor.liquibase.exception.RollbackSqlException;
import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropCommentStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleActionStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleSyncStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunInternalScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOrdsScriptStatement;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;

public class SqlClExecutor extends JdbcExecutor {

    /**
     * Holds "YES" only when the SQLCL_SKIP_RB environment variable is exactly "YES", and otherwise
     * the empty string; it is read once, when the executor is built.
     */
    private final String SQLCL_SKIP_RB = "YES".equals(System.getenv("SQLCL_SKIP_RB"))?"YES":"";
    /**
     * One listener per executor instance, used only to record failed changesets in the error path
     * of execute.
     */
    OracleChangeExecListener listener = new OracleChangeExecListener();
    
    /**
     * Uses the same name as Liquibase's own JDBC executor, so a lookup by "jdbc" can return this
     * class.
     */
    public String getName() {
        return "jdbc";
    }
    
    @Override
    public int getPriority()
    {
        // Raising the parent's priority by 5 makes Liquibase's priority-based selection choose
        // this executor over the base JDBC one.
        return super.getPriority() + 5;
    }

    // Anything with one arg goes to super unless it's ours
    public void execute(SqlStatement sql) throws DatabaseException {
        // Raw SQL arriving through this one-argument form goes to the parent even when
        // SQLCL_ENGINE is "true"; only the two-argument form can send it to SQLcl.
        if(!( sql instanceof AbstractOracleStatement)){
            super.execute(sql, new ArrayList<SqlVisitor>());
            return;
        }
        this.execute(sql, new ArrayList<>());
    }

    @Override
    public void execute(SqlStatement stmt, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        // The engine switch is read from the environment on every call, case-insensitively, so a
        // null variable counts as false.
        boolean useSqlcl = (System.getenv("SQLCL_ENGINE") != null)&&( System.getenv("SQLCL_ENGINE").equalsIgnoreCase("true")) ;
        boolean isRaw = (stmt instanceof RawSqlStatement);
        boolean isOrcl = (stmt instanceof AbstractOracleStatement);
        // Parent handles a statement when it is neither Oracle nor raw, or when it is raw and the
        // SQLcl engine is off; all other cases fall through to the SQLcl path.
        if( !(isOrcl || isRaw)|| (isRaw&&!useSqlcl)){
            super.execute(stmt, sqlVisitors);
            this.flushBuffer();
            return;
        }
        String result= null;
        Logger.info(SqlClExecutor.class, "Executing with the 'SqlCl-jdbc' executor");
        
        // The visitors rewrite the generated SQL first, and one statement may give several
        // strings, each run and reported on its own below.
        String[] sqls = this.applyVisitors(stmt, sqlVisitors);
        if( null == sqls){
            LbUtils.report("No SQL to execute, nothing to do." + System.lineSeparator());
            this.flushBuffer();
        } else {
            for(String sSql:sqls){
                if( null == sSql || sSql.isEmpty()){
                    LbUtils.report("No SQL to execute, nothing to do." + System.lineSeparator());
                    this.flushBuffer();
                } else {
                    Logger.info(SqlClExecutor.class, "Executing sql \n"+sSql );
                    // An earlier string's output must not stand for this one's failure.
                    result = null;
                    try{
                        // Internal bookkeeping statements always run with substitution scanning
                        // on. Their failures become InternalSqlException, which the later catch
                        // turns into a DatabaseException without adding to the error list or
                        // trying a rollback.
                        if((stmt instanceof LogOracleActionStatement) ||  (stmt instanceof LogOracleSyncStatement) || (stmt instanceof CreateInternalSxmlStatement) || (stmt instanceof RunInternalScriptStatement) || (stmt instanceof DropInternalSxmlStatement)){
                            try {
                                // result is reset above and only set once this call returns, so
                                // when the call fails the message comes from the root cause.
                                result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), true);                                    
                            } catch (Exception e) {
                                if(result!=null && !result.isEmpty()){
                                    throw new InternalSqlException(result);
                                }else{
                                    throw new InternalSqlException(LbUtils.getRoot(e).getMessage());
                                }
                                
                            }
                        }else if(stmt instanceof RollbackOraclePlSqlStatement || stmt instanceof RollbackOracleSxmlStatement){
                            try {
                                result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), true);    
                                LbUtils.report(result);
                            } catch (Exception e) {                      
                                if(result!=null && !result.isEmpty()){
                                    throw new RollbackSqlException(result);
                                }else{
                                    throw new RollbackSqlException(LbUtils.getRoot(e).getMessage());
                                }
                            }
                        }else if(stmt instanceof DropCommentStatement){
                            try {
                                result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), true); 
                                // Every "created" in the output is reported as "dropped". If the
                                // output is null, the NullPointerException is caught and the root
                                // cause's message is used.
                                LbUtils.report(result.replaceAll("created","dropped"));
                            } catch (Exception e) {                        
                                if(result!=null && !result.isEmpty()){
                                    throw new DatabaseException(result);
                                }else{
                                    throw new DatabaseException(LbUtils.getRoot(e).getLocalizedMessage());
                                }
                            }
                        }else{
                            if(stmt instanceof RawSqlStatement){
                                String schema;
                                try{
                                    // A schema that cannot be read is passed on as null rather
                                    // than failing the statement.
                                    schema = LbUtils.getContext().getCurrentConnection().getSchema();
                                }catch(Exception e){
                                    schema = null;
                                }
                                sSql = LbUtils.replaceUserSchema(sSql,schema);
                            }
                            // If we are running a script then we will be relative to the changelog file, we need to use that directory
                            // We will cd to it and then reset our context afterwards
                            Path cwd = null;
                            ScriptRunnerContext ctx = LbUtils.getContext();
                            if(ctx == null){
                                throw new DatabaseException("context can not be null at this point");
                            }
                            // Only the three script statement kinds with relativeToChangelogFile
                            // set to "true" change directory, into the folder that holds the
                            // resolved resource. The earlier directory is kept in cwd.
                            if( (stmt instanceof RunApexScriptStatement || stmt instanceof RunOrdsScriptStatement || stmt instanceof RunOracleScriptStatement) && "true".equalsIgnoreCase(((AbstractOracleStatement)stmt).getRelativeToChangelogFile())){
                                cwd = Paths.get(ctx.prependCD("")).toAbsolutePath();
                                String cdDir = Paths.get(LbFileUtils.getResource((AbstractOracleStatement)stmt).getUri().getPath()).getParent().toString();        
                                LbFileUtils.setCWD(cdDir, LbUtils.getContext());
                            }
                            // APEX scripts always scan for substitution variables; every other
                            // statement follows the context's current scan setting.
                            boolean scan = stmt instanceof RunApexScriptStatement ? true:ctx.getScanOn();
                            // Convince SQLCl to scan for substitutions
                            
                            try {
                                result = QueryUtils.runSqlReturnResult(sSql, ((JdbcConnection) database.getConnection()).getUnderlyingConnection(), scan );    
                                LbUtils.report(result);                       
                            } catch (Exception e) {   
                                // The directory is restored before rethrowing, so a failed script
                                // does not leave the session in the changelog's folder; the
                                // success path restores it again after the try.
                                if( cwd!= null){
                                    LbFileUtils.setCWD(cwd.toString(), LbUtils.getContext());
                                }
                                if(result!=null && !result.isEmpty()){
                                    throw new DatabaseException(result);
                                }else{
                                    throw new DatabaseException(LbUtils.getRoot(e).getMessage());
                                }
                                
                            }
                            if( cwd!= null){
                                LbFileUtils.setCWD(cwd.toString(), LbUtils.getContext());
                            }
                        }
                        this.flushBuffer();
                    }catch(DatabaseException e){
                        // Raw SQL has no changelog, so its errors are filed under the name
                        // "FormattedSql"; a null changelog name falls back to the root exception's
                        // class name.
                        String fileName = stmt instanceof RawSqlStatement ? "FormattedSql" : ((AbstractOracleStatement) stmt).getChange().getChangeSet().getChangeLog().toString();
                        String message = e.getLocalizedMessage();
                        LbUtils.addError(Objects.requireNonNullElse(fileName, LbUtils.getRoot(e).getClass().toString()), LbUtils.getRoot(e));
                        // Automatic rollback runs only when the field is empty, meaning
                        // SQLCL_SKIP_RB is not "YES", and the statement is Oracle, not raw. Raw
                        // SQL and the opt-out get a report instead.
                        if("NO".equals(SQLCL_SKIP_RB) || (SQLCL_SKIP_RB.isEmpty() && !(stmt instanceof RawSqlStatement))){
                            try{
                                LbUtils.report("Migration failed : "+ message);
                                assert(stmt instanceof AbstractOracleStatement);
                                // Any exception from rollbackChange is dropped here, including the
                                // deliberate ones for scripts and internal statements, so a failed
                                // undo never hides the first error.
                                this.rollbackChange((AbstractOracleStatement) stmt);                            
                            }catch(Exception ignored){}                    
                        }else{
                            if(stmt instanceof RawSqlStatement){
                                LbUtils.report("Migration failed : "+ message+"\nNo Rollback for formatted sql change type\n");
                            }else{
                                LbUtils.report("Migration failed : "+ message+"\nSkipping rollback due to setting SQLCL_SKIP_RB.\n");
                            }
                        }
                        // Uncommitted work from the failed string is rolled back after any
                        // action-log undo has run.
                        database.rollback();
                        AbstractOracleStatement aoStmt = null;
                        if(stmt instanceof AbstractOracleStatement){
                            aoStmt = (AbstractOracleStatement) stmt;
                            // The failure goes through the listener against the command's
                            // database, which is then committed so its writes survive the rollback
                            // just done.
                            listener.runFailed(aoStmt.getChange().getChangeSet(),aoStmt.getChange().getChangeSet().getChangeLog(), LbUtils.getCommand().getDb(), e);
                            LbUtils.getCommand().getDb().commit();
                            AbstractOracleChange change = aoStmt.getChange();
                            // failonerror true, or unset as Liquibase's default, stops execution. A
                            // missing change or changeset also stops, because the setting cannot be
                            // read. Only an explicit false continues.
                            if(change != null && change.getChangeSet() != null && !Boolean.FALSE.equals(change.getChangeSet().getFailOnError())){
                                throw new DatabaseException("Error occured and failonerror set to true, stopping execution.", e);
                            }else if(change== null || change.getChangeSet() == null || change.getChangeSet().getFailOnError() ){
                                throw new DatabaseException("Can not determine failonerror state, unable to continue.", e);    
                            }else{
                                LbUtils.report("failonerror set to false, continuing execution");
                            }
                        }
                        // else we have a raw sql statement
                        else if(!stmt.continueOnError()){
                            throw new DatabaseException("Error occured and continueonerror set to false, stopping execution.", e);
                        }else{
                            LbUtils.report("continueonerror set to true, continuing execution");
                        }
                        this.flushBuffer();
                    }catch (InternalSqlException | RollbackSqlException e) {
                        this.flushBuffer();
                        // do not record this to our errors.
                        throw new DatabaseException(LbUtils.getRoot(e).getLocalizedMessage());
                    }
                    catch (IOException e) {
                        this.flushBuffer();
                        // An IOException is wrapped unchecked and stops the whole run, without
                        // error recording or rollback.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * The name comes from the default schema option when the output-default-schema flag is set, or
     * from the connection's user name when that option is absent. When the flag is false the
     * result is null.
     */
    private String getUserName() {    	
    	String desn = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
    	boolean ouds = (Boolean) LbUtils.getCommand().getParsedCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
    	if(ouds) {
    		if(desn != null) {
    			return desn;
    		}
    		return LbUtils.getCommand().getConn().getConnectionUserName();
    		
    	}
    	return null;
	}



	@Override
    public void execute(Change change) throws DatabaseException {
        // Non-Oracle changes run entirely in Liquibase, followed by a flush so their output shows
        // up before whatever runs next.
        if( !( change instanceof AbstractOracleChange)){
            super.execute(change);
            this.flushBuffer();
            return;
        }
        this.execute(change, new ArrayList<>());
    }
    @Override
    public void execute(Change change, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        if( !( change instanceof AbstractOracleChange)){
            super.execute(change, sqlVisitors);
            this.flushBuffer();
            return;
        }
        // Oracle changes generate their statements against the current database and run each
        // through the two-argument execute, so every one of them takes the SQLcl path.
        SqlStatement[] sqlStatements = change.generateStatements(database);
        if (sqlStatements != null) {
            for (SqlStatement statement : sqlStatements) {
                // A statement marked skipOnUnsupported is skipped without notice when no SQL
                // generator supports it for this database.
                if (!statement.skipOnUnsupported() || SqlGeneratorFactory.getInstance().supports(statement, database)) {
                    Scope.getCurrentScope().getLog(getClass()).fine("Executing Statement: " + statement);
                    try {
                        this.execute(statement, sqlVisitors);
                    } catch (DatabaseException e) {
                        // The changeset is marked FAILED with the root cause's message before
                        // deciding whether to stop, so the status is set even when execution
                        // continues.
                        if(change.getChangeSet()!=null){
                            change.getChangeSet().setExecType(ChangeSet.ExecType.FAILED);
                            change.getChangeSet().setErrorMsg(LbUtils.getRoot(e).getLocalizedMessage());
                        }
                        if (!statement.continueOnError()) {
                            // A root cause that is already a DatabaseException is rethrown as
                            // caught. Otherwise the root cause is wrapped, so the caller always
                            // receives a DatabaseException.
                            if(LbUtils.getRoot(e) instanceof DatabaseException){

                                this.flushBuffer();
                                throw e;
                            }else{
                                this.flushBuffer();
                                throw new DatabaseException(LbUtils.getRoot(e));
                            }

                        } else {
                            Scope.getCurrentScope().getLog(getClass()).warning("Error executing statement '"+statement+"', but continuing", e);
                            LbUtils.report("ContinueOnError set to true, processesing will continue.");
                            this.flushBuffer();
                        }
                    }
                    this.flushBuffer();
                }
            }
        }
    }

    /**
     * Flushes the context's output stream when there is a context and it has one. A flush failure
     * is only logged, so reporting can never break a migration.
     */
    private void flushBuffer(){
        try {
            if(LbUtils.getContext()!=null)
                if(LbUtils.getContext().getOutputStream()!=null)
                    LbUtils.getContext().getOutputStream().flush();
        }catch(IOException e){
            Logger.severe(this.getClass(),e.getMessage());
        }
    }



    // TO rollback we will get our action log entry, and clean up after ourselves.
    private void rollbackChange(AbstractOracleStatement stmt) throws DatabaseException {
        // Script statements cannot be undone. Throwing here goes to the caller's empty catch, so
        // the only visible effect is this report.
        if((stmt instanceof RunOracleScriptStatement) || (stmt instanceof RunApexScriptStatement)|| (stmt instanceof RunOrdsScriptStatement)){
            LbUtils.report("Unable to rollback Scripts automatically, taking no action.");
            throw new DatabaseException("Unable to rollback Scripts automatically, taking no action.");
        }else if((stmt instanceof LogOracleActionStatement) ||  (stmt instanceof LogOracleSyncStatement) || (stmt instanceof CreateInternalSxmlStatement) || (stmt instanceof RunInternalScriptStatement) || (stmt instanceof DropInternalSxmlStatement)){
            // we can't rollback internal settings.
            Logger.warn(SqlClExecutor.class, "Error occured running internal sql.");
            // The failing internal SQL is written to the log for diagnosis before refusing to
            // continue.
            Logger.warn(SqlClExecutor.class, stmt.getSource());
            throw new DatabaseException("Error occured running internal sql can not continue.");
        }
        LbUtils.report("\nRolling back changeset.\n");
        try {
            ActionLogTableManager tm = new ActionLogTableManager(this.database);
            // The action log entry for this changeset's id, author and file gives the object's
            // earlier definition, which becomes the source for the rollback statement.
            String origObject = tm.getActionFromActionLog(stmt.getId(), stmt.getAuthor(), stmt.getFile());
            stmt.setSource(origObject);
            // PL/SQL statements are undone with a PL/SQL rollback and everything else with an SXML
            // rollback. Both run through execute's rollback branch, whose failure surfaces here as
            // a DatabaseException.
            if(stmt instanceof AbstractCommonPlSqlStatement){
                this.execute(new RollbackOraclePlSqlStatement(stmt),null);
            }
            else{
                this.execute(new RollbackOracleSxmlStatement(stmt),null);
            }

        } catch (IOException | SQLException | DatabaseException ignored) {
            // Any failure while reading the action log or running the undo is reported with this
            // one fixed message, and the success line below is skipped.
            throw new DatabaseException("Migration failed and continue on error is set to false");
        }
        LbUtils.report("Rollback completed successfully.\n");
    }

}
