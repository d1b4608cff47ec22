package JalneLia;

import java.util.ArrayList;

/**
 * The result columns of a procedure call.
 */
public class ColumnList extends ArrayList<ColumnDescriptor>
{
}
