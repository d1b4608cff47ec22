package JalneLia;

/**
 * A READY frame: the server accepted STARTUP without a login, or accepted REGISTER.
 */
public class ReadyAck extends CqlResponse
{
}
