package JalneLia;

/**
 * Receives what a script runtime reports: messages, progress and the output scripts write.
 */
public interface ScriptOutput
{
	/**
	 * ScriptRuntime reports its verbose result with severity 0.
	 */
	void onMessage(int severity, String message);

	void onProgress(long ptr, int size, int max, boolean[] flags);

	void onOutput(String message);
}
