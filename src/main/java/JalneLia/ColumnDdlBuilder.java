package JalneLia;

/**
 * ColumnDDLBuilder is created for Create Statement/Alter Statement.
 */
public class ColumnDdlBuilder extends DdlBuilder
{
	// Column name should use " as quoter
	private static final IdentifierFormat QUOTE_FORMAT = new IdentifierFormat("\"%s\"", "@{0}", true, false, true, true, false);

	/**
	 * Empty head or tail turns escaping off; a null head or tail falls back to double quotes. Only
	 * the first character of tail is looked at.
	 */
	@Override
	public String escapeString(String column, String head, String tail)
	{
		if (StringHelper.isNullOrEmpty(column))
			return column;

		if ((head != null && 0 == head.length())
				|| (tail != null && 0 == tail.length()))
			return column;

		if (null == head || null == tail)
		{
			head = "\"";
			tail = "\"";
		}
		char begin = head.charAt(0);
		char end = tail.charAt(0);

		// Double every closing quote character
		StringBuilder buffer = new StringBuilder();
		char ch;
		for (int i = 0; i < column.length(); i++)
		{
			ch = column.charAt(i);
			// Doubling the closing quote, for example a"b becomes a""b, keeps the name inside one
			// quoted identifier.
			if (ch == end)
				buffer.append(ch);
			buffer.append(ch);
		}
		return buffer.toString();
	}

	@Override
	public String buildAlterColumn(AlterClause column) throws Exception
	{
		AlterColumnClause ac = (AlterColumnClause) column;
		AlterType type = ac.getAlterType();
		// Only ALTER COLUMN is handled; every other alter type returns null.
		if (AlterType.ALTER_COLUMN == type)
		{
			StringBuilder builder = new StringBuilder();

			AlterContext ctx = new AlterContext();
			ctx.type = type;
			builder.append(" ALTER COLUMN");
			builder.append(formatColumnInternal((ColumnDefinition) ac.getColumns().get(0), ctx));

			return builder.toString();
		}

		return null;
	}

	@Override
	public String formatColumn(ColumnDefinition column) throws Exception
	{
		return formatColumnInternal(column, null);
	}

	private String formatColumnInternal(ColumnDefinition column, AlterContext context) throws Exception
	{
		String[] quotes = QUOTE_FORMAT.getQuotes();
		StringBuilder builder = new StringBuilder();
		builder.append(" ").append(QUOTE_FORMAT.quote(escapeString(column.name, quotes[0], quotes[1])));
		// The ALTER form puts SET DATA TYPE between the name and the type.
		builder.append((context != null && context.type == AlterType.ALTER_COLUMN) ? " SET DATA TYPE" : "");

		// Append the type of column
		builder.append(" ").append(DialectUtilities.formatType(column.typeName, column.precision, column.scale));

		// Append the constraint of column
		if (!column.nullable || column.primaryKey)
			builder.append(" NOT NULL");
		// The constraints field must not be null here.
		if (!column.constraints.equals(""))
			builder.append(" ").append(column.constraints);

		// Append the default value of column
		if (!StringHelper.isNullOrEmpty(column.defaultValue))
			builder.append(" DEFAULT ").append(column.defaultValue);

		return builder.toString();
	}

	@Override
	public ColumnDefinition parseColumn(SqlTokenizer p) throws Exception
	{
		Token column = p.next();

		ColumnDefinition info = new ColumnDefinition();
		info.name = getIdentifier(column);

		TypeSpec typeSpec = DialectUtilities.parseTypeSpec(p, null);
		info.typeName = typeSpec.getTypeName();
		if (typeSpec.getArguments().length >= 1)
			info.precision = typeSpec.getArguments()[0];
		if (typeSpec.getArguments().length >= 2)
			info.scale = typeSpec.getArguments()[1];

		// PRIMARY KEY is accepted only before NOT NULL; the reverse order is not consumed.
		if (p.peek().matches("PRIMARY"))
		{
			p.next();
			p.expect("KEY");
			info.primaryKey = true;
		}

		if (p.peek().matches("NOT"))
		{
			p.next();
			p.expect("NULL");
			info.nullable = false;
		}

		return info;
	}

	@Override
	public String buildPrimaryKey(NodeList<ColumnDefinition> definitions) throws Exception
	{
		String[] quotes = QUOTE_FORMAT.getQuotes();
		StringBuilder buffer = new StringBuilder();
		for (ColumnDefinition column : definitions)
		{
			if (column.primaryKey)
			{
				if (buffer.length() > 0)
				{
					buffer.append(", ");
				}
				buffer.append(QUOTE_FORMAT.quote(escapeString(column.name, quotes[0], quotes[1])));
			}
		}

		// With no primary key columns, the base builder decides the output.
		if (buffer.length() > 0)
		{
			buffer.insert(0, "PRIMARY KEY(");
			buffer.append(")");
			return buffer.toString();
		}

		return super.buildPrimaryKey(definitions);
	}

	@Override
	public String buildExpression(SqlExpression ex) throws Exception
	{
		if (ex instanceof FunctionCall)
		{
			FunctionCall fce = (FunctionCall) ex;

			// NEGATE calls are formatted as a column list in double-quote format.
			if (StringHelper.areEqual(fce.getName(), "NEGATE"))
			{
				FormatScope scope = FormatScope.create(this);
				scope.setFormat(QUOTE_FORMAT);
				return DialectUtilities.formatColumnList(fce, scope);
			}
		}

		return super.buildExpression(ex);
	}

	/**
	 * The context for building an ALTER COLUMN clause.
	 */
	class AlterContext
	{
		public AlterType type;
	}
}
