package JalneLia;

import corecassandra.ResultSource;
import java.util.ArrayList;

/**
 * Describes a procedure call's result without running it: its columns and no rows.
 */
public class ProcedureDescriber
{
    public ProcedureDescriber(ConnectionSettings connection, Object options)
    {
    }

    public ResultSource describe(ColumnList columns, Object parameters, TableReference procedure)
    {
        // This always returns the given columns, in list order, with an empty row list; nothing is
        // run.
        return new ResultSource(columns.toArray(new ColumnDescriptor[0]), new ArrayList<Object[]>());
    }
}
