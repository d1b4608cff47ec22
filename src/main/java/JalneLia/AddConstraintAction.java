/*
 * Holds one ALTER TABLE constraint addition: an optional constraint name, typed as a table
 * reference, and the constraint; both are fixed at construction.
 */
package JalneLia;

/**
 * ADD [CONSTRAINT name] PRIMARY KEY / UNIQUE / CHECK of ALTER TABLE.
 */
public class AddConstraintAction extends AlterAction
{
    private final TableReference name;
    private final Constraint constraint;

    public AddConstraintAction(TableReference name, Constraint constraint)
    {
        this.name = name;
        this.constraint = constraint;
    }

    public AddConstraintAction(Constraint constraint)
    {
        // The name is null for an unnamed constraint.
        this(null, constraint);
    }

    public TableReference getName()
    {
        return name;
    }

    public Constraint getConstraint()
    {
        return constraint;
    }
}
