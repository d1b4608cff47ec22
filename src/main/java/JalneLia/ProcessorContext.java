package JalneLia;

/**
 * The context shared by a chain of processors.
 */
class ProcessorContext
{
}
