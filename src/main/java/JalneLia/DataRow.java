package JalneLia;

/**
 * A row of values passed along a chain of processors.
 */
abstract class DataRow
{
}
