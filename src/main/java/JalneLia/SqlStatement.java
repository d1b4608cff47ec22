/*
 * Parses a SELECT or CALL statement from tokens into a Select whose source is a function call with
 * literal or ? arguments, and produces the CQL to run it. The constructor consumes the keyword,
 * the select items (a CALL gets a single *), the function name and the parenthesised argument
 * list, and requires the statement to end there. toCql turns a CALL into a SELECT of the function
 * with one ? marker per argument; any other type runs its text unchanged.
 */
package JalneLia;

import java.math.BigDecimal;

/**
 * A parsed SQL statement. From text it parses SELECT <items> FROM <function>(<values>) and
 * CALL <function>(<values>), which selects all the function's columns.
 */
public class SqlStatement
{
    // The dialect that parsed the statement.
    protected final SqlDialect dialect;
    /**
     * Returned by toCql for statements other than CALL; null when the object was built with the
     * dialect-only constructor.
     */
    private String text;
    private StatementType type;
    private Select select;
    /**
     * Used to build the FunctionCall and again in toCql to quote the function and name its result
     * column.
     */
    private TableReference function;

    public SqlStatement(SqlDialect dialect)
    {
        this.dialect = dialect;
    }

    public SqlStatement(String text, ParseContext context, StatementType type) throws Exception
    {
        this(context.dialect);
        this.text = text;
        this.type = type;
        TokenReader reader = context.reader;
        // The statement type's name is the keyword expected first, for example SELECT or CALL.
        reader.expect(type.name());
        NodeList<Element> items = new NodeList<Element>();
        if (type == StatementType.CALL)
            items.add(new AllColumns(null));
        else
        {
            do
                items.add(parseItem(reader));
            while (reader.peek().is(",") && reader.next() != null);
            reader.expect("FROM");
        }
        function = SqlParsing.parseTableName(reader, dialect);
        reader.expect("(");
        NodeList<SqlExpression> arguments = new NodeList<SqlExpression>();
        Token token = reader.peek();
        if (!token.is(")"))
        {
            do
            {
                // After each argument the next token is peeked and then consumed. A comma
                // continues the loop; on exit, token holds whatever ended the list, which must be
                // the closing parenthesis. So f(1 2) stops at 2 and fails.
                arguments.add(parseValue(reader));
                token = reader.peek();
            }
            while (reader.next().is(","));
        }
        else
            reader.next();
        // For an empty list, token is the parenthesis that was already consumed; anything after
        // the closing parenthesis is also rejected.
        if (!token.is(")") || !reader.isEndOfStatement())
            throw reader.error("Unexpected '" + token.text + "'.");
        select = new Select(items, new SelectSource(new FunctionCall(function.getFullName(), arguments)));
    }

    public Select getSelect()
    {
        return select;
    }

    // The CQL that runs the statement: a CALL selects its function (a user-defined function), its
    // name quoted, once over system.local, the result column named as the function; other
    // statements keep their text.
    public String toCql()
    {
        if (type != StatementType.CALL)
            return text;
        FunctionCall call = select.getSource().getFunction();
        // For example, CALL ks.f(1, 'a') becomes SELECT with the quoted ks.f, two ? markers, AS
        // the quoted f, FROM system.local; the argument values themselves stay out of the text.
        StringBuilder cql = new StringBuilder("SELECT ").append(function.quote(dialect, null)).append('(');
        for (int i = 0; i < call.getArguments().size(); i++)
            cql.append(i > 0 ? ", ?" : "?");
        return cql.append(") AS ").append(dialect.quoteIdentifier(function.getName())).append(" FROM system.local").toString();
    }

    // * or a column with an optional alias.
    private Element parseItem(TokenReader reader) throws Exception
    {
        if (reader.peek().is("*"))
        {
            reader.next();
            return new AllColumns(null);
        }
        Element item = new ColumnReference(DialectUtilities.resolveName(reader.next(), dialect));
        Token token = reader.peek();
        // An identifier right after the column is an implicit alias unless it is FROM, so SELECT a
        // b FROM aliases a as b.
        if (token.is("AS") || (token.type == TokenType.Identifier && !token.is("FROM")))
        {
            if (token.is("AS"))
                reader.next();
            item.setAlias(DialectUtilities.resolveName(reader.next(), dialect));
        }
        return item;
    }

    // A string, a number, NULL, TRUE, FALSE or a ? marker.
    private static SqlExpression parseValue(TokenReader reader) throws Exception
    {
        Token token = reader.next();
        // A leading minus is joined to the number's text, so - 5 gives BigDecimal -5.
        String sign = token.is("-") ? "-" : "";
        if (sign.length() > 0)
            token = reader.next();
        if (token.type == TokenType.Number)
            return new ConstantNode(new LiteralNode(ValueType.NUMBER, new BigDecimal(sign + token.text)));
        if (token.type == TokenType.Literal)
            return new ConstantNode(new LiteralNode(ValueType.STRING, token.text));
        if (token.is("NULL"))
            return new ConstantNode(new LiteralNode(ValueType.NULL, null));
        // Boolean.valueOf ignores case, so TRUE and true both give true.
        if (token.is("TRUE") || token.is("FALSE"))
            return new ConstantNode(new LiteralNode(ValueType.BOOLEAN, Boolean.valueOf(token.text)));
        // A ? marker carries no value; it stands for a parameter bound later.
        if (token.is("?"))
            return new ConstantNode(new LiteralNode(ValueType.PARAMETER, null));
        throw reader.error("Expected a value but found '" + token.text + "'.");
    }
}
