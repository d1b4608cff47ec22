package JalneLia;

/**
 * A caller that runs request scripts through a RequestExecutor on its own behalf.
 */
public interface ScriptClient
{
}
