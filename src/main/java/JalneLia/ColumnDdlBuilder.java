/*
 * Builds and parses column definitions for CREATE and ALTER statements, always quoting column
 * names with double quotes through QUOTE_FORMAT after escapeText doubles any closing quote
 * character inside the name. formatColumnDefinition and formatAlterAction both go through
 * formatColumnInternal; an AlterContext whose type is ALTER_COLUMN is what adds the SET DATA TYPE
 * words. parseColumnDefinition reads a name, a type spec and optional PRIMARY KEY and NOT NULL
 * clauses. formatPrimaryKey and formatExpression handle their own cases and hand the rest to the
 * base dialect.
 */
package JalneLia;

/**
 * ColumnDDLBuilder is created for Create Statement/Alter Statement.
 */
public class ColumnDdlBuilder extends SqlDialect
{
	// Column name should use " as quoter
	private static final IdentifierFormat QUOTE_FORMAT = new IdentifierFormat("\"%s\"", "@{0}", true, false, true, true, false);

	@Override
	public String escapeText(String column, String head, String tail)
	{
		// An empty head or tail turns escaping off and returns the name unchanged; if either is
		// null, both fall back to a double quote. Only the first character of tail is escaped, so
		// with tail " the name a"b becomes a""b.
		if (StringUtil.isNullOrEmpty(column))
			return column;

		if ((head != null && 0 == head.length())
				|| (tail != null && 0 == tail.length()))
			return column;

		if (null == head || null == tail)
		{
			head = "\"";
			tail = "\"";
		}
		char end = tail.charAt(0);

		// Double every closing quote character
		StringBuilder buffer = new StringBuilder();
		char ch;
		for (int i = 0; i < column.length(); i++)
		{
			ch = column.charAt(i);
			if (ch == end)
				buffer.append(ch);
			buffer.append(ch);
		}
		return buffer.toString();
	}

	@Override
	public String formatAlterAction(AlterAction column) throws Exception
	{
		// Only ALTER_COLUMN is formatted, and only from the first column of the action; any other
		// action type returns null.
		ColumnAlterAction ac = (ColumnAlterAction) column;
		AlterActionType type = ac.getActionType();
		if (AlterActionType.ALTER_COLUMN == type)
		{
			StringBuilder builder = new StringBuilder();

			AlterContext ctx = new AlterContext();
			ctx.type = type;
			builder.append(" ALTER COLUMN");
			builder.append(formatColumnInternal(ac.getColumns().get(0), ctx));

			return builder.toString();
		}

		return null;
	}

	@Override
	public String formatColumnDefinition(ColumnDefinition column) throws Exception
	{
		return formatColumnInternal(column, null);
	}

	private String formatColumnInternal(ColumnDefinition column, AlterContext context) throws Exception
	{
		// quotes supplies the head and tail that escapeText doubles, so the name can be wrapped by
		// QUOTE_FORMAT without closing early.
		String[] quotes = QUOTE_FORMAT.getQuotes();
		StringBuilder builder = new StringBuilder();
		builder.append(" ").append(QUOTE_FORMAT.quote(escapeText(column.name, quotes[0], quotes[1])));
		builder.append((context != null && context.type == AlterActionType.ALTER_COLUMN) ? " SET DATA TYPE" : "");

		// Append the type of column
		builder.append(" ").append(DialectUtilities.formatType(column.dataType, column.length, column.scale));

		// Append the constraint of column
		if (!column.nullable || column.primaryKey)
			builder.append(" NOT NULL");
		if (!column.constraints.equals(""))
			builder.append(" ").append(column.constraints);

		// Append the default value of column
		if (!StringUtil.isNullOrEmpty(column.defaultValue))
			builder.append(" DEFAULT ").append(column.defaultValue);

		return builder.toString();
	}

	@Override
	public ColumnDefinition parseColumnDefinition(TokenReader p) throws Exception
	{
		Token column = p.next();

		ColumnDefinition info = new ColumnDefinition();
		info.name = normalizeIdentifier(column);

		TypeSpec typeSpec = DialectUtilities.parseTypeSpec(p, null);
		info.dataType = typeSpec.getName();
		if (typeSpec.getParameters().length >= 1)
			info.length = typeSpec.getParameters()[0];
		if (typeSpec.getParameters().length >= 2)
			info.scale = typeSpec.getParameters()[1];

		// The optional clauses are checked in this order, so PRIMARY KEY is consumed only when it
		// comes before NOT NULL; any later tokens are left unread.
		if (p.peek().is("PRIMARY"))
		{
			p.next();
			p.expect("KEY");
			info.primaryKey = true;
		}

		if (p.peek().is("NOT"))
		{
			p.next();
			p.expect("NULL");
			info.nullable = false;
		}

		return info;
	}

	@Override
	public String formatPrimaryKey(NodeList<ColumnDefinition> definitions) throws Exception
	{
		String[] quotes = QUOTE_FORMAT.getQuotes();
		StringBuilder buffer = new StringBuilder();
		for (ColumnDefinition column : definitions)
		{
			// Names of primary key columns are joined in list order, so columns a (key), b, c
			// (key) give PRIMARY KEY(a, c) with each name quoted; with no key columns the base
			// dialect decides.
			if (column.primaryKey)
			{
				if (buffer.length() > 0)
				{
					buffer.append(", ");
				}
				buffer.append(QUOTE_FORMAT.quote(escapeText(column.name, quotes[0], quotes[1])));
			}
		}

		if (buffer.length() > 0)
		{
			buffer.insert(0, "PRIMARY KEY(");
			buffer.append(")");
			return buffer.toString();
		}

		return super.formatPrimaryKey(definitions);
	}

	@Override
	public String formatExpression(SqlExpression ex) throws Exception
	{
		if (ex instanceof FunctionCall)
		{
			FunctionCall fce = (FunctionCall) ex;

			// A NEGATE call is written as a column list using this dialect's quoting; every other
			// expression goes to the base dialect.
			if (StringUtil.equalsIgnoreCase(fce.getName(), "NEGATE"))
			{
				FormatContext scope = FormatContext.forDialect(this);
				scope.setQuoter(QUOTE_FORMAT);
				return DialectUtilities.formatColumnList(fce, scope);
			}
		}

		return super.formatExpression(ex);
	}

	/**
	 * The context for building an ALTER COLUMN clause.
	 */
	class AlterContext
	{
		/**
		 * Set to ALTER_COLUMN by formatAlterAction; a null context means a plain column
		 * definition.
		 */
		public AlterActionType type;
	}
}
