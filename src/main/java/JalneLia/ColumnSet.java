/*
 * Keeps a procedure's parameter descriptors in call order; callers fill them through getColumns,
 * which returns the live list rather than a copy.
 */
package JalneLia;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a procedure, in order.
 */
public class ColumnSet
{
    private final List<ParameterDescriptor> columns = new ArrayList<ParameterDescriptor>();

    public List<ParameterDescriptor> getColumns()
    {
        return columns;
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public ParameterDescriptor getColumn(int index)
    {
        return columns.get(index);
    }
}
