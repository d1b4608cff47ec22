package JalneLia;

import corecassandra.ResultSource;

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

    public void initialize() throws Exception
    {
        prepared = connection.getSession().prepareStatement(command);
    }

    public ResultSource open(ParameterList parameters) throws Exception
    {
        String[] types = prepared.getPreparedMetadata().getBindTypes();
        QueryOptions values = new QueryOptions();
        for (int i = 0; i < types.length; i++)
            values.add(types[i], parameters.get(i).getValue());
        CqlConnection session = connection.getSession();
        ResultResponse page = mode == 1 ? session.prepareBound(new PreparedQuery(command, values), prepared.getPreparedMetadata()) : prepared;
        return new ResultSource(session, command, values, page);
    }
}
