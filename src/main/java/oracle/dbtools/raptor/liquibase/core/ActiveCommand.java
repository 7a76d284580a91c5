package oracle.dbtools.raptor.liquibase.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import liquibase.Scope;
import liquibase.changelog.ChangeLogParameters;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandFactory;
import liquibase.command.CommandScope;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CommandExecutionException;
import liquibase.exception.DatabaseException;
import liquibase.resource.ResourceAccessor;
import liquibase.resource.SearchPathResourceAccessor;
import liquibase.ui.CompositeUIService;
import liquibase.ui.ConsoleUIService;
import liquibase.ui.UIService;
import liquibase.util.StringUtil;

import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.liquibase.util.UncloseableJdbcConnection;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions.Commands;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions.Options;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * This class is used to track command lifecycle issues
 */
public class ActiveCommand {

    /** The command context. */
    private final ScriptRunnerContext                               _ctx;

    /**
     * The option values map.
     */
    private Map<String, Object>                                     _optionValuesMap           =
                                                                                     new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** The lb command definition. */
    private CommandDefinition                                       _lbCommandDef;
    /** The connection. */
    private JdbcConnection                                          _conn;
    /** The DB connection. */
    private Database                                                _db;
    /** A cached copy of the properties from a properties file passed in as the defaults file */
    private Properties                                              _props;

    /** The LB command. */
    private CommandScope                                            _lbCommand;

    /** The sqlclc command. */
    private ParsedCommand                                           _sqlclCommand;

    /** The scope values. */
    private Map<String, Object>                                     _scopeValues;

    /**
     * Instantiates a new active command.
     *
     * @param parsedCommand the parsed command
     * @param ctx the context
     * @param conn the conn
     * @throws CommandExecutionException the command execution exception
     */
    @SuppressWarnings("unchecked")
    private ActiveCommand(ParsedCommand parsedCommand, ScriptRunnerContext ctx, Connection conn) throws CommandExecutionException, DatabaseException, IOException {

        try {
            this._ctx = ctx;

            // Keep a handle to the parsedCommand
            this._sqlclCommand = parsedCommand;

            // Create a connection that cannot be closed for creating the command
            this._conn = new UncloseableJdbcConnection(conn);

            // Generate commands and VERSION stop here: no Liquibase CommandScope, database or
            // scope values are built, so _lbCommand, _db and _scopeValues stay null for them, and
            // only the SQLcl arguments are shown.
            if (this.isGenerateCommand((Commands)parsedCommand.getType().getId())) {
                this.dispSqlClArgs();
                this._ctx.getOutputStream().flush();
                return;
            }

            // Get the Liquibase Command Factory
            CommandFactory _factory = Scope.getCurrentScope().getSingleton(CommandFactory.class);

            // The SQLcl DATA command runs as the Liquibase generateChangelog command
            if (this._sqlclCommand.getType().getName().equals(Commands.DATA.toString())) {
                // DATA runs as generateChangelog. loadParsedArgs later restricts its diff types to
                // data.
                this._lbCommandDef =
                                   _factory.getCommandDefinition(StringUtil.toCamelCase(Commands.GENERATE_CHANGELOG.toString()));
            } else {
                this._lbCommandDef =
                                   _factory.getCommandDefinition(StringUtil.toCamelCase(this._sqlclCommand.getType().getName()));
            }

            this._lbCommand = new CommandScope(this._lbCommandDef.getName());
            this._lbCommand.setOutput(ctx.getOutputStream());
            // We are running.
            this._ctx.consumerRuning(true);

            // Both the normal and the error output of every console UI service go to the command's
            // output stream.
            UIService ui = Scope.getCurrentScope().getUI();
            // Point the console UI services at the command output
            if (ui instanceof CompositeUIService) {
                ((CompositeUIService)ui).getOutputServices().stream().filter(service -> service instanceof ConsoleUIService)
                        .forEach(console -> ((ConsoleUIService)console).setOutputStream(new PrintStream(this._ctx.getOutputStream())));

                ((CompositeUIService)ui).getOutputServices().stream().filter(service -> service instanceof ConsoleUIService)
                        .forEach(console -> ((ConsoleUIService)console).setErrorStream(new PrintStream(this._ctx.getOutputStream())));

            } else if (ui instanceof ConsoleUIService) {
                ((ConsoleUIService)ui).setOutputStream(new PrintStream(this._ctx.getOutputStream()));
                ((ConsoleUIService)ui).setErrorStream(new PrintStream(this._ctx.getOutputStream()));
            }

            this._scopeValues = new HashMap<>();
            this._scopeValues.put(Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));

            /* Load up the properties file - if it's given */
            String def = (String)this._sqlclCommand.getOptionValue(LBOptions.Options.DEFAULTS_FILE);
            if (def != null && !def.isEmpty()) {
                // This must run before loadParsedArgs, because defaultsFileExists only sees values
                // once _props is filled here.
                loadSystemProperties(def);
            }

            // This must run after the CommandScope is created and before loadDatabase, since
            // loadDatabase reads option values that may have been remembered from the defaults
            // file.
            loadParsedArgs();

            this._db = loadDatabase(_conn);

            ChangeLogParameters cp = new ChangeLogParameters(this._db);
            // The version is put in both the scope and the changelog parameters, so changelogs can
            // use it as a parameter.
            cp.set(Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));
            this._scopeValues.put("changeLogParameters", cp);

            this._lbCommand.addArgumentValue("database", _db);
            this._lbCommand.addArgumentValue("changeLogParameters", cp);
            loadSearchPath();

            dispArgs();
            this._ctx.getOutputStream().flush();
            return;

        } catch (CommandExecutionException e) {
            // Only CommandExecutionException is logged here. Database and IO exceptions pass
            // through unlogged.
            Logger.warn(this.getClass(), e);
            throw e;
        }
    }

    /**
     * Checks if is generate command.
     *
     * @param cmd the cmd
     * @return true, if is generate command
     */
    private boolean isGenerateCommand(LBOptions.Commands cmd) {
        return cmd == Commands.GENERATE_APEX_OBJECT || cmd == Commands.GENERATE_CONTROLFILE || cmd == Commands.GENERATE_DB_OBJECT ||
                cmd == Commands.GENERATE_ORDS_MODULE || cmd == Commands.GENERATE_ORDS_SCHEMA || cmd == Commands.GENERATE_SCHEMA ||
                cmd == Commands.VERSION;
    }

    /**
     * Disp sql cl args.
     */
    private void dispSqlClArgs() {
        // Arguments are listed only when the DEBUG flag is set.
        if (this._sqlclCommand.isFlagSet(Options.DEBUG) == false) {
            return;
        }
        try {
            _ctx.write("/*-----------------------------  DISPLAY ARGUMENTS ------------------------------------      */"
                    + System.lineSeparator());
            _ctx.write("  " + System.lineSeparator());
            _ctx.write("-------Provided Arguments-------" + System.lineSeparator());
            List<Option<?>> options = this._sqlclCommand.getType().getOptions();
            for (Option<?> option : options) {
                String val = null == getOptionValue(option.getId()) ? "null" : getOptionValue(option.getId()).toString();
                String req = option.isRequired() ? "REQUIRED  " : "";
                // Names are padded to a 40-character column counted from the name and REQUIRED
                // marker, not the PARAM prefix. For example, a 14-character required name gets 40
                // - (14 + 10) = 16 spaces.
                _ctx.write("PARAM   " + req + option.getName() + pad(40 - (option.getName().length() + req.length())) + val +
                        System.lineSeparator());
            }
            _ctx.write("---------------------" + System.lineSeparator());
            _ctx.write("  " + System.lineSeparator() + System.lineSeparator());
        } catch (RuntimeException e) {
            Logger.warn(CommandGenerator.class, e);
        }

    }

    private void loadSystemProperties(String propertyFileName) throws IOException {
        File propertyFile;
        if (Paths.get(propertyFileName).isAbsolute()) {
            propertyFile = new File(propertyFileName);
        } else {
            propertyFile = new File(this._ctx.prependCD(propertyFileName));
        }
        // A defaults file that does not exist is ignored without error, and _props stays null.
        if (propertyFile.exists()) {
            try (FileInputStream stream = new FileInputStream(propertyFile)) {
                // Cache them for later. Used in determining defaults
                this._props = new Properties();
                this._props.load(stream);
            }
            // Update System properties
            for (Entry<?, ?> entry : this._props.entrySet()) {
                // The pattern is a regex, so the "." after "parameter" matches any one character.
                // A key such as parameter.x becomes the system property x.
                System.setProperty(((String)entry.getKey()).replaceFirst("^parameter.", ""), (String)entry.getValue());
            }
            System.setProperty(Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));
            // Turn off Liquibase logging
            System.setProperty("liquibase.logLevel", "OFF");
            System.setProperty("liquibase.sql.logLevel", "OFF");
            System.setProperty("liquibase.logChannels", "ALL");
            System.setProperty("logLevel", "OFF");
            System.setProperty("sql.logLevel", "OFF");
            System.setProperty("logChannels", "ALL");
        }
    }

    /**
     * Load parsed args.
     *
     * @throws CommandExecutionException the command execution exception
     */
    private void loadParsedArgs() throws CommandExecutionException {
        List<Option<?>> options = this._sqlclCommand.getType().getOptions();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Option<?> option : options) {
            Object value;
            if (option.getId() == Options.DATE) {
                try {
                    value = formatter.parse((String)this._sqlclCommand.getOptionValue(Options.DATE));
                } catch (ParseException e) {
                    throw new CommandExecutionException("Unable to format date parameter.");
                }
            } else {
                // if option is not set on command line and defaultsFile exists, read default from
                // defaults file
                value = this._sqlclCommand.getOptionValue(option.getId());

                // A value equal to the option's own default counts as not given, so the defaults
                // file overrides it as well as a missing value.
                if ((value == null || value.equals(option.getDefaultValue())) && defaultsFileExists()) {
                    value = getOptionFromPropertiesFile(option);
                    // Remembering the value lets getOptionValue (loadDatabase, the debug listing)
                    // return the file value instead of the parsed one.
                    setOptionValue(option.getId(), value);// remember the value taken from the defaults file
                }

            }
            this._lbCommand.addArgumentValue(StringUtil.toCamelCase(option.getId().toString()), value);
        }

        // This is what turns generateChangelog into a data-only export for DATA.
        if (this._sqlclCommand.getType().getName().equals(Commands.DATA.toString())) {
            this._lbCommand.addArgumentValue(StringUtil.toCamelCase(Options.DIFF_TYPES.toString()), "data");
        }

        // These upper-case argument names are added alongside the camelCase option arguments
        // above.
        this._lbCommand.addArgumentValue("CHANGEEXECLISTENER", new OracleChangeExecListener());

        // Pass the SQLcl version to the command
        this._lbCommand.addArgumentValue(Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));

        // Use the logger UI service and turn off Liquibase logging
        this._lbCommand.addArgumentValue("UISERVICE", "LOGGER");
        this._lbCommand.addArgumentValue("SQLLOGLEVEL", "OFF");
        this._lbCommand.addArgumentValue("LOGLEVEL", "OFF");
        this._lbCommand.addArgumentValue("LOGCHANNELS", "ALL");
    }

    /**
     * Load database.
     *
     * @param connection the connection
     * @return the database
     * @throws DatabaseException the database exception
     */
    private Database loadDatabase(JdbcConnection connection) throws DatabaseException {
        this._db = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(connection);
        this._db.setConnection(connection);
        // isParmSet only tests for null, so an empty string still counts as set.
        if (isParmSet(this.getOptionValue(Options.OUTPUT_DEFAULT_SCHEMA))) {
            // The value is a Boolean when typed and text when it comes from the defaults file.
            boolean ouds = Boolean.parseBoolean(this.getOptionValue(Options.OUTPUT_DEFAULT_SCHEMA).toString());
            this._db.setOutputDefaultSchema(ouds);
        }
        if (isParmSet(this.getOptionValue(Options.DEFAULT_SCHEMA_NAME))) {
            this._db.setDefaultSchemaName((String)this.getOptionValue(Options.DEFAULT_SCHEMA_NAME));
        }
        if (isParmSet(this.getOptionValue(Options.LIQUIBASE_TABLESPACE_NAME))) {
            this._db.setLiquibaseTablespaceName((String)this.getOptionValue(Options.LIQUIBASE_TABLESPACE_NAME));
        }
        if (isParmSet(this.getOptionValue(Options.LIQUIBASE_SCHEMA_NAME))) {
            this._db.setLiquibaseSchemaName((String)this.getOptionValue(Options.LIQUIBASE_SCHEMA_NAME));
            // The same value is used as both the Liquibase schema and catalog name.
            this._db.setLiquibaseCatalogName((String)this.getOptionValue(Options.LIQUIBASE_SCHEMA_NAME));
        }

        this._db.setOutputDefaultCatalog(true);
        // The lock table name is the changelog table name with LOCK appended, e.g.
        // DATABASECHANGELOG gives DATABASECHANGELOGLOCK.
        this._db.setDatabaseChangeLogLockTableName(this.getOptionValue(Options.DATABASE_CHANGELOG_TABLE_NAME) + "LOCK");
        this._db.setDatabaseChangeLogTableName((String)this.getOptionValue(Options.DATABASE_CHANGELOG_TABLE_NAME));

        return this._db;
    }

    /**
     * Load search path.
     *
     * @throws IOException if the script directory cannot be resolved
     */
    private void loadSearchPath() throws IOException {

        SearchPathResourceAccessor spa = new SearchPathResourceAccessor(new ResourceAccessor[0]);
        ArrayList<String> sps;
        if (this.getOptionValue(Options.SEARCH_PATH) instanceof String) {
            // A defaults file gives the search path as comma-separated text.
            sps = new ArrayList<>(Arrays.asList(((String)this.getOptionValue(Options.SEARCH_PATH)).split(",")));
        } else if (null != this.getOptionValue(Options.SEARCH_PATH)) {
            sps = (ArrayList<String>)this.getOptionValue(Options.SEARCH_PATH);
        } else {
            sps = new ArrayList<>();
        }
        // cwd - current working directory of SQLcl
        String cwd = StringUtils.chop(this._ctx.prependCD(""));
        // jvm run directory
        String rundir = Paths.get("").toAbsolutePath().toString();
        // The scriptDir is needed so that search paths defined in @-files are always relative to the
        // @-file and supersede cwd
        String scriptFile = this._ctx.getSourceRef();
        String scriptDir;
        if (null != scriptFile && !scriptFile.isBlank()) {
            // A source reference with the file: prefix has those 5 characters removed, e.g.
            // file:/a/b/x.sql gives /a/b/x.sql and scriptDir /a/b.
            if (scriptFile.startsWith("file:")) {
                scriptFile = scriptFile.substring(5);
            }
            // toRealPath throws IOException if the directory does not exist, and that exception
            // leaves the constructor.
            scriptDir = Paths.get(scriptFile).getParent().normalize().toRealPath().toString();
        } else {
            scriptDir = "";
        }

        ArrayList<String> paths = new ArrayList<>();

        /*
         * Go through the parsed out search path.
         * 
         * A relative path (other than ".") is resolved against the scriptDir, or against the CWD when
         * there is no scriptDir, and is only kept if it is an existing directory. Absolute paths and
         * "." are kept as given.
         */
        if (!sps.isEmpty()) {
            for (String path : sps) {
                // A relative entry that does not resolve to an existing directory is dropped
                // without notice. Absolute entries and "." are kept even if they do not exist.
                if (!Paths.get(path).isAbsolute() && !path.equals(".")) {
                    Path p;
                    if (scriptDir.isEmpty()) {
                        p = Paths.get(cwd, path);
                    } else {
                        p = Paths.get(scriptDir, path);
                    }
                    if (p.toFile().isDirectory()) {
                        paths.add(p.toString());
                    }
                } else {
                    paths.add(path);
                }
            }

        }

        // The location of the current working directory must be added or the path to the
        // script will not be resolved as liquibase creates a scope with the commands
        // SearchPathResourceAccessor, and will not recognize the current working directory.
        if (!paths.contains(cwd)) {
            paths.add(cwd);
        }

        // The location of the java running directory needs to be added in case the user is outside
        // of the current working directory
        // For example, if the user is working in directory "./nested/changeLogs" but they reference
        // lb sql ../dbtool1/ or ../tictactoe/h2/changelog.sql we must know how to handle those
        // relative paths
        if (!paths.contains(rundir)) {
            paths.add(rundir);
        }

        // Only add scriptdir if it hasn't all ready been included
        if (!paths.contains(scriptDir)) {
            // When there is no script, an empty string is added here.
            paths.add(scriptDir);
        }

        // Register every path with the resource accessor
        for (String path : paths) {
            spa.addResourceAccessor(path);
        }

        // The accessor only takes effect inside the child scope that runCommand opens with these
        // values.
        this._scopeValues.put(Scope.Attr.resourceAccessor.name(), spa);
    }

    /**
     * Disp args.
     */
    private void dispArgs() {
        dispSqlClArgs();
        dispLbArgs();
    }

    /**
     * Gets the option value.
     *
     * @param optionId the option id
     * @return the option value
     */
    @SuppressWarnings("unchecked")
    public <T> T getOptionValue(Id optionId) {
        try {
            // Values stored through setOptionValue take precedence over the parsed command. The
            // map's keys ignore case.
            if (this._optionValuesMap.containsKey(optionId.toString())) {
                return (T)this._optionValuesMap.get(optionId.toString());
            } else {
                if (null == this._sqlclCommand.getOptionValue(optionId)) {
                    return null;
                }
                return (T)this._sqlclCommand.getOptionValue(optionId);
            }
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    /**
     * Pad.
     *
     * @param howMany the how many
     * @return the string
     */
    private String pad(int howMany) {
        // Negative counts are clamped to 0, so a name longer than the column gets no padding.
        return " ".repeat(Math.max(0, howMany));
    }

    /**
     * Determine if the user passed in a properties file containing some default values and its
     * properties were loaded.
     *
     * @return true, if a defaults file was given and it has properties
     */
    private boolean defaultsFileExists() {
        // A defaults file that loaded no properties counts as absent.
        return isParmSet(_sqlclCommand.getOptionValue(Options.DEFAULTS_FILE)) && _props != null && !_props.isEmpty();
    }

    /**
     * Gets the value for an option from the loaded properties, or the option's default value.
     *
     * @param option the option
     * @return the option from properties file
     */
    private Object getOptionFromPropertiesFile(Option<?> option) {
        // The key is the camelCase form of the lowercased id. A key missing from the file falls
        // back to the option's own default.
        return this._props.getOrDefault(StringUtil.toCamelCase(option.getId().toString().toLowerCase()), option.getDefaultValue());
    }

    /**
     * Sets the option value.
     *
     * @param id the id
     * @param value the value
     */
    public void setOptionValue(Id id, Object value) {
        this._optionValuesMap.put(id.toString(), value);
    }

    /**
     * Checks whether a parameter value is set.
     */
    private boolean isParmSet(Object parm) {
        boolean isSet;
        if (parm == null) {
            isSet = false;
        } else {
            isSet = true;
        }
        return isSet;
    }

    /**
     * Disp lb args.
     */
    private void dispLbArgs() {

        if (this._sqlclCommand.isFlagSet(Options.DEBUG) == false) {
            return;
        }
        SortedMap<String, CommandArgumentDefinition<?>> args = this._lbCommand.getCommand().getArguments();
        try {
            _ctx.write("--------Command Arguments----------" + System.lineSeparator());
            for (Entry<String, CommandArgumentDefinition<?>> entry : args.entrySet()) {
                String arg = entry.getKey();
                String pre = (entry.getValue().getHidden() ? "HIDDEN " : "PARAM  ") +
                        (entry.getValue().isRequired() ? " REQUIRED " : " ");
                _ctx.write(pre + arg + pad(40 - (arg.length() + pre.length())) + this._lbCommand
                        .getConfiguredValue(this._lbCommand.getCommand().getArguments().get(arg)).getValueObfuscated() +
                        System.lineSeparator());
            }
            _ctx.write("---------------------" + System.lineSeparator() + System.lineSeparator());
        } catch (RuntimeException e) {
            Logger.warn(CommandGenerator.class, e);
        }
        // The closing banner is written even if the argument loop failed. A flush failure is
        // ignored.
        _ctx.write("/*--------------------------  END DISPLAY ARGUMENTS ---------------------------------  */"
                + System.lineSeparator());
        try {
            this._ctx.getOutputStream().flush();
        } catch (IOException e) {
        }
    }

    /**
     * Creates the active command.
     *
     * @param parsedCommand the parsed command
     * @param ctx the context
     * @param conn the connection
     * @return the active command
     * @throws CommandExecutionException the command execution exception
     */
    public static ActiveCommand createActiveCommand(ParsedCommand parsedCommand, ScriptRunnerContext ctx, Connection conn)
            throws CommandExecutionException, DatabaseException, IOException {

        return new ActiveCommand(parsedCommand, ctx, conn);
    }

    /**
     *
     *
     * @return the conn
     */
    public JdbcConnection getConn() {
        return this._conn;
    }

    /**
     *
     *
     * @return the db
     */
    public Database getDb() {
        return this._db;
    }

    /**
     *
     *
     * @return the context
     */
    public ScriptRunnerContext getContext() {
        return this._ctx;
    }

    /**
     * Run the LB command in the current LB scope.
     *
     * @throws Exception the exception
     */
    public void runCommand() throws Exception {
        // The scope values (resource accessor, changelog parameters, version) are visible only
        // while execute runs in this child scope.
        Scope.child(this._scopeValues, this._lbCommand::execute);

        this._ctx.getOutputStream().flush();
    }

    /**
     * Close the command and release its resources.
     */
    public void close() {
        this._optionValuesMap = null;
        this._lbCommandDef = null;
        try {
            if (this._db != null) {
                // If close throws, the exception is swallowed and _db keeps its reference.
                this._db.close();
            }
            this._db = null;
        } catch (DatabaseException e) {
        }
        this._conn = null;
        // This removes the system properties taken from the defaults file. After close the getters
        // return null.
        clearDefaultProperties();
        this._lbCommand = null;
        this._sqlclCommand = null;
        this._scopeValues = null;
    }

    public void clearDefaultProperties() {
        if (this._props == null || this._props.isEmpty()) {
            return;
        }
        for (Entry<?, ?> entry : this._props.entrySet()) {
            // This uses the same key rewrite as loading, so the same names are removed. Earlier
            // values of those properties are not restored, and the version and log-level
            // properties set while loading stay set.
            System.clearProperty(((String)entry.getKey()).replaceFirst("^parameter.", ""));
        }
        // Once _props is null, later calls return at once.
        this._props = null;
    }

    /**
     * Gets the scope values.
     *
     * @return the scope values
     */
    public Map<String, Object> getScopeValues() {
        return this._scopeValues;
    }

    /**
     * Gets the parsedCommand.
     *
     * @return the parsedCommand
     */
    public ParsedCommand getParsedCommand() {
        return this._sqlclCommand;
    }

    /**
     * Gets the argument value.
     *
     * @param argument the argument
     * @return the argument value
     */
    public <T> T getArgumentValue(CommandArgumentDefinition<T> argument) {
        return this._lbCommand.getArgumentValue(argument);
    }

    /**
     * Add an argument value to the command.
     *
     * @param argument the argument
     * @param value the value
     */
    public void addArgumentValue(String argument, Object value) {
        // addArgumentValue returns the CommandScope, and the field keeps that result.
        this._lbCommand = this._lbCommand.addArgumentValue(argument, value);
    }

    /**
     * Add an argument value to the command.
     *
     * @param <T> the generic type
     * @param argument the argument
     * @param value the value
     */
    public <T> void addArgumentValue(CommandArgumentDefinition<T> argument, T value) {
        // addArgumentValue returns the CommandScope, and the field keeps that result.
        this._lbCommand = this._lbCommand.addArgumentValue(argument, value);
    }

    /**
     * Gets the command definition.
     *
     * @return the definition
     */
    public CommandDefinition getDefinition() {
        return this._lbCommandDef;
    }

    /**
     * Gets the lb command.
     *
     * @return the lbCommand
     */
    public CommandScope getCommandScope() {
        return this._lbCommand;
    }

    /**
     * Returns whether the given flag is set.
     * 
     * @param flagId the parameter whose flag is being queried.
     * @returns true if the flag is set, false otherwise.
     */
    public boolean isFlagSet(Id flagId) {
        boolean value = false;
        try {
            // After close, _sqlclCommand is null and every flag reads as false.
            if (this._sqlclCommand == null) {
                return false;
            }
            value = this._sqlclCommand.isFlagSet(flagId);
        } catch (Exception e) {
            try {
                // fall back to reading the flag as a boolean option value
                value = (Boolean)this._sqlclCommand.getOptionValue(flagId);
            } catch (Exception e1) {
                value = false;
            }
        }
        return value;

    }
}
