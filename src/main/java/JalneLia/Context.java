package JalneLia;

/**
 * The state a visit over one SQL tree passes from node to node.
 */
public class Context
{
}
