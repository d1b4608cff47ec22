package JalneLia;

/**
 * What a constraint is parsed with: the dialect that names its columns.
 */
public class ConstraintContext
{
    /**
     * Fixed at construction and visible within the package.
     */
    final SqlDialect dialect;

    public ConstraintContext(SqlDialect dialect)
    {
        this.dialect = dialect;
    }
}
