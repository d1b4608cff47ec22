package JalneLia;

import java.util.ArrayList;

/**
 * An ordered list of SQL tree nodes (select items, arguments, column definitions).
 */
public class NodeList<T> extends ArrayList<T>
{
}
