package JalneLia;

/**
 * Define various callbacks to handle the result from the coder operations.
 */
public interface ResultHandler
{
	/**
	 * Called with a status code and its message.
	 */
	public void onStatus(int status, String message);

	/**
	 * Called with a notice.
	 */
	public void onNotice(int severity, String status, String message);

	/**
	 * Called with the details of an error.
	 */
	public void onErrorDetail(int code, String message, int line, String source, boolean flag);

	/**
	 * Called with header information.
	 */
	public void onHeader(String info, int columnCount, String hintFinal);

	/**
	 * Called with row data.
	 */
	public void onRow(String info, int columnCount, final byte[] row, String projectName, String projectMessage, String eventClassHint, boolean[] override);
}
