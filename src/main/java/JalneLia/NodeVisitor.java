package JalneLia;

import java.util.List;

/**
 * A visitor of SQL tree nodes, built over a sub-visitor, that collects its errors in a list.
 */
public abstract class NodeVisitor
{
    protected final NodeVisitor visitor;
    protected final List<Exception> errors;

    protected NodeVisitor(NodeVisitor visitor, List<Exception> errors)
    {
        // Both are held as given, so visitors built over one list collect their errors into it.
        this.visitor = visitor;
        this.errors = errors;
    }

    public abstract void visit(Parent parent, Context context) throws Exception;
}
