package JalneLia;

import corecassandra.ResultSource;
import java.util.regex.Pattern;

/**
 * A table value function: a function a SELECT reads rows from. ExecSP, which runs a procedure,
 * is the one there is.
 */
public abstract class TableValueFunctionBase
{
    /**
     * After leading whitespace the text must start with SELECT and later hold FROM ExecSP(. Case
     * is ignored, and DOTALL lets .* span line breaks.
     */
    private static final Pattern SELECT_EXECSP = Pattern.compile("\\s*SELECT\\s.*\\sFROM\\s+ExecSP\\s*\\(.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    protected final ConnectionSettings connection;
    // The query that selects from the function.
    protected PreparedQuery context;
    protected ParameterList inputParams;

    protected TableValueFunctionBase(ConnectionSettings connection)
    {
        this.connection = connection;
    }

    // Mode 1 gives the rows, mode 2 may give only the columns.
    public abstract ResultSource openCursor(int mode) throws Exception;

    // The result of sql when it selects from ExecSP, else null; values are for its ? markers, limit is
    // the most rows wanted (0: all).
    public static ResultSource open(ConnectionSettings connection, String sql, QueryOptions values, int limit, int mode) throws Exception
    {
        // null tells the caller the text is not for this function.
        if (!SELECT_EXECSP.matcher(sql).matches())
            return null;
        TableValueFunctionBase function = new ExecSpFunction(connection);
        // The text is parsed as a SELECT, whose item list comes before FROM.
        SqlStatement statement = new SqlStatement(sql, new ParseContext(new TokenReader(sql), connection.getDialect()), StatementType.SELECT);
        function.context = new PreparedQuery(statement, values, limit, 0);
        return function.openCursor(mode);
    }
}
