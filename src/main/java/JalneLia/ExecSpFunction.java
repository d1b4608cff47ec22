package JalneLia;

import corecassandra.ResultSource;

/**
 * ExecSPFunction is the table value function for executing store procedure.
 */
class ExecSpFunction extends TableValueFunctionBase
{
	private TableReference procedure;
	private String procedureName;
	private NodeList<SqlExpression> parameters;

	public ExecSpFunction(ConnectionSettings connection)
	{
		super(connection);
	}

	@Override
	public ResultSource openCursor(int mode) throws Exception
	{
		// Analyze the invoking sql statement
		extractParameters();

		// Describe the result set when needed
		if (mode == 2)
		{
			// In mode 2 the result set is only described; a null description falls through to
			// actually running the call.
			ResultSource results = describeProcedure(connection, context.getStatement(), procedure);

			if (results != null)
				return results;
		}

		// Build the statement for calling procedure
		SqlStatement stmt = buildCallStatement();
		PreparedQuery query = new PreparedQuery(stmt, context.getOptions(), context.getLimit(), context.getOffset());

		// Build the input parameters for the underlying query
		inputParams = buildInputParams();

		// Create the cursor implementation and produce the row source
		CallCursorBuilder cursor = new CallCursorBuilder();
		cursor.setConnection(connection);
		cursor.setCommand(query.getCommand());
		cursor.setMode(1);
		// The result columns are the select list's, as describe gives them
		cursor.setColumns(buildOutputColumns(connection, procedure, context.getStatement().getSelect().getItems()));
		cursor.initialize();

		return cursor.open(inputParams);
	}

	/**
	 * Parse the given procedure reference.
	 *
	 * @param parameter The procedure parameter to be parsed.
	 * @return The procedure reference.
	 */
	public static TableReference parseProcedureRef(SqlExpression parameter) throws Exception
	{
		String procedureRef = parameter.getValue().getString(null);
		if (StringUtil.isNullOrEmpty(procedureRef))
			throw ErrorFactory.create("ExecSP", "The first parameter of TableValueFunction ExecSP should be the procedure name.", new Object[0]);

		TableReference name = SqlParsing.parseTableName(new TokenReader(procedureRef), null);
		return new TableReference(name.getCatalog(), name.getSchema(),
				name.getName());
	}

	public static ResultSource describeProcedure(ConnectionSettings connection, SqlStatement stmt, TableReference procedure) throws Exception
	{
		// Build the output columns first
		ColumnList columns = buildOutputColumns(connection, procedure, stmt.getSelect().getItems());
		if (columns.size() == 0)
		{
			// With no output columns known, a schema-only query is allowed only when
			// EnableExecSpSchemaOnlyQuery is set; otherwise it fails.
			if (connection.getBooleanProperty("EnableExecSpSchemaOnlyQuery", false))
				return null;

			throw ErrorFactory.create("Core", "The procedure '{0}' is dynamic and must be executed multiple times to " +
					"determine its outputs. Enable the '{1}' connection property if you want to allow this.", new Object[]
			{
					procedure.getName(),
					"EnableExecSpSchemaOnlyQuery"
			});
		}

		return new ProcedureDescriber(connection, null).describe(columns, null, procedure);
	}

	private static ColumnList buildOutputColumns(ConnectionSettings connection, TableReference procedure, NodeList<Element> items) throws ProcessingException
	{
		// Get the columns of this store procedure
		ColumnSet meta = connection.getProcedureColumns(procedure.getCatalog(), procedure.getSchema(), procedure.getName());

		ColumnList results = new ColumnList();
		for (Element element : items)
		{
			// Build all output columns when wildcard is used or add a column.
			if (element instanceof AllColumns)
			{
				int position = 0;
				for (ParameterDescriptor desc : meta.getColumns())
				{
					// Direction 6 marks an output column
					if (desc.getDirection() == 6)
						results.add(new ColumnDescriptor(position++, desc.getCatalog(), desc.getSchema(), desc.getTableName(),
								desc.getTableName(), desc.getName(), desc.getName(), desc.getDataType(), 0, desc.getSize(),
								desc.getPrecision(), desc.getScale(),
								false, false, false, true, true, false, false, null, null, null));
				}
				continue;
			}

			String name = element.getName();
			String alias = element.getLabel();

			int column = 0;
			boolean found = false;
			// A named column keeps its metadata index as its position, not its place in the select
			// list; names match on output columns only.
			for (; column < meta.getColumnCount(); column++)
			{
				ParameterDescriptor desc = meta.getColumn(column);
				if (desc.getDirection() == 6 && StringUtil.equalsIgnoreCase(desc.getName(), name))
				{
					found = true;
					break;
				}
			}

			if (!found)
				throw ErrorFactory.create("", "The column [{0}] does not exist.", new Object[] { name });

			// Add an output column
			ParameterDescriptor desc = meta.getColumn(column);
			results.add(new ColumnDescriptor(column, desc.getCatalog(), desc.getSchema(), desc.getTableName(),
					desc.getTableName(), name, alias, desc.getDataType(), 0, desc.getSize(), desc.getPrecision(),
					desc.getScale(),
					false, false, false, true, true, false, false, null, null, null));
		}

		return results;
	}

	/**
	 * Analyze the invoking sql statement
	 */
	private void extractParameters() throws Exception
	{
		NodeList<SqlExpression> parameters = context.getStatement().getSelect().getSource().getFunction().getArguments();
		if (parameters.size() < 1)
			throw ErrorFactory.create("ExecSP", "There are no parameters specified in the ExecSP TableValueFunction.", new Object[0]);
		else if (StringUtil.isNullOrEmpty((parameters.get(0)).getValue().getString(null)))
			throw ErrorFactory.create("ExecSP", "The first parameter of TableValueFunction ExecSP should be the procedure name.", new Object[0]);

		// Retrieve the procedure name
		procedure = parseProcedureRef(parameters.get(0));
		procedureName = procedure.quote(connection.getDialect(), connection.getProperty("Keyspace"));

		this.parameters = parameters;
	}

	/**
	 * Build the CALL statement with one placeholder per procedure argument.
	 */
	private SqlStatement buildCallStatement() throws Exception
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("CALL ");

		// Use the name of procedure
		buffer.append(procedureName);
		buffer.append(" ");

		// Build the parameter clause
		buffer.append("(");
		// Argument 0 is the procedure name, so n arguments give n-1 placeholders; for example
		// ExecSP('p', 1, 2) becomes CALL p (?, ?).
		for (int i = 1; i < parameters.size(); i++)
		{
			if (i != 1)
				buffer.append(", ");
			buffer.append("?");
		}
		buffer.append(")");

		// Build the callstatement
		TokenReader parser = new TokenReader(buffer.toString());
		return new SqlStatement(buffer.toString(),
				new ParseContext(parser, connection.getDialect()),
				StatementType.CALL);
	}

	private ParameterList buildInputParams() throws Exception
	{
		// Get all parameters of the procedure from database
		ColumnSet meta = loadColumns(procedure.getCatalog(), procedure.getSchema(), procedure.getName());
		// The check allows the procedure name plus one value per declared parameter, hence the
		// limit of count + 1 in the message.
		if (parameters.size() - 1 > meta.getColumnCount())
		{
			throw ErrorFactory.create("TableValueFunction", "Invalid parameters. The table value function {0} should have no more than {1} parameters.",
					new Object[]
							{
									procedure.getName(),
									meta.getColumnCount() + 1
							});
		}

		ParameterList list = new ParameterList();
		int marker = 0;
		for (int i = 1; i < parameters.size(); i++)
		{
			// Retrieve the value of parameter
			LiteralNode value = (parameters.get(i)).getValue();
			Object holder = (value.getType() == ValueType.NULL) ? null
					: value.getValue();
			// A ? takes the next of the statement's values
			if (value.getType() == ValueType.PARAMETER)
			{
				QueryOptions options = context.getOptions();
				if (options == null || ++marker > options.getCount())
					throw ErrorFactory.create("ExecSP", "No value is set for parameter {0}.", marker);
				holder = options.getValues()[marker - 1];
			}

			// Build the parameter declared for underlying query
			InputParameter input = new InputParameter(i + "", holder);
			input.applySettings(connection.getParameterSettings());

			list.add(input);
		}
		// The row limit binds to the LIMIT marker that ends the call
		if (context.getLimit() > 0)
			list.add(new InputParameter("limit", context.getLimit()));

		return list;
	}

	/**
	 * Load the parameter specification of the given procedure from backend DBMS
	 *
	 * @param catalog The catalog of the procedure
	 * @param schema  The schema of the procedure
	 * @param table   The procedure name
	 * @return The spec of the procedure parameters
	 * @throws ProcessingException If failed to load the spec from backend DBMS
	 */
	private ColumnSet loadColumns(String catalog, String schema, String table) throws ProcessingException
	{
		try
		{
			return connection.getProcedureParameters(catalog, schema, table);
		}
		catch (Exception ex)
		{
			throw new ProcessingException("ExecSP", StringUtil.getMessage(ex), ex);
		}
	}
}
