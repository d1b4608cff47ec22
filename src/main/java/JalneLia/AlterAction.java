package JalneLia;

/**
 * One action of an ALTER TABLE statement.
 */
public abstract class AlterAction
{
}
