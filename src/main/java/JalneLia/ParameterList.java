package JalneLia;

import java.util.ArrayList;

/**
 * The input values of a procedure call, in order.
 */
public class ParameterList extends ArrayList<InputParameter>
{
}
