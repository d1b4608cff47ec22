package JalneLia;

import corecassandra.ResultSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a procedure call's CQL: prepares it on the server, then binds the input values as the types
 * the server gives its markers. Mode 1 runs it; any other mode gives only its columns.
 */
public class CallCursorBuilder
{
    private ConnectionSettings connection;
    private String command;
    private int mode;
    private ResultResponse prepared;
    private ColumnList columns;

    public void setConnection(ConnectionSettings connection)
    {
        this.connection = connection;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setColumns(ColumnList columns)
    {
        this.columns = columns;
    }

    public void initialize() throws Exception
    {
        // initialize must run before open, which reuses this one prepare result for every call.
        prepared = connection.getSession().prepareStatement(command);
    }

    public ResultSource open(ParameterList parameters) throws Exception
    {
        // The server's marker types decide how each value is bound; marker i takes
        // parameters.get(i), so there must be at least as many parameters as markers.
        String[] types = prepared.getPreparedMetadata().getBindTypes();
        QueryOptions values = new QueryOptions();
        for (int i = 0; i < types.length; i++)
            values.add(types[i], parameters.get(i).getValue());
        CqlConnection session = connection.getSession();
        // Mode 1 executes the bound statement; any other mode keeps the prepare result, which
        // holds columns only.
        ResultResponse page = mode == 1 ? session.prepareBound(new PreparedQuery(command, values), prepared.getPreparedMetadata()) : prepared;
        // With no result columns, the server's own result is passed through.
        if (columns.isEmpty())
            return new ResultSource(session, command, values, page);
        // A function has one result, so each column of the select list holds it.
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : page.getRows())
        {
            Object[] result = new Object[columns.size()];
            Arrays.fill(result, row[0]);
            rows.add(result);
        }
        return new ResultSource(columns.toArray(new ColumnDescriptor[0]), rows);
    }
}
