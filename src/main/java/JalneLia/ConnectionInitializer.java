package JalneLia;

import java.util.List;

/**
 * The first query of a session: records the server's release version in the session state.
 */
public class ConnectionInitializer
{
	private final CqlConnection connection;

	public ConnectionInitializer(CqlConnection connection)
	{
		this.connection = connection;
	}

	public void run() throws Exception
	{
		// Runs with no bound values.
		List<Object[]> rows = connection.executeQuery("SELECT release_version FROM system.local", null).getRows();
		// An empty result leaves releaseVersion as it was.
		if (!rows.isEmpty())
		{
			connection.getSessionState().releaseVersion = (String)rows.get(0)[0];
		}
	}
}
