/*
 * The runtime reports back to this host, and the host serves as its scope when none is given.
 * CoderException from setup or evaluation is rethrown as ScriptException, and each callback
 * reaches the listener only when one is set.
 */
package JalneLia;

// hosts a script runtime and forwards its output to a listener
public class ScriptHost implements ScriptOutput
{
	private ScriptRuntime engine = null;
	private ScriptOutput listener = null;

	public ScriptHost() 
	{
		this(null);
	}
	
	public ScriptHost(ScriptOutput listener) 
	{
		this(listener, null);
	}

	public ScriptHost(ScriptOutput listener, Object scope) 
	{
		this.listener = listener;
        try {
			this.engine = new ScriptRuntime(this, scope == null ? this : scope);
			// initializing stays true only while verbosity and strict mode are set, and is cleared
			// after a successful setup.
			this.engine.initializing = true;
			this.engine.setVerbose(false);
			this.engine.setStrictMode(false);
		}
		catch (CoderException e) 
		{
			throw new ScriptException(e);
		}
		this.engine.initializing = false;
	}

	public String evaluateScript(String javaScriptCode) 
	{
		try {
			return this.engine.evaluate(javaScriptCode);
		}
		catch (CoderException e) 
		{
			// exception within script
			throw new ScriptException(e);
		}
	}
	
	@Override
	public void onMessage(int severity, String message) 
	{
		if (this.listener != null) 
		{
			this.listener.onMessage(severity, message);
		}
	}
	
	@Override
	public void onProgress(long ptr, int size, int max, boolean[] flags) 
	{
		if (this.listener != null) 
		{
			this.listener.onProgress(ptr, size, max, flags);
		}
	}
	
	@Override
	public void onOutput(String message) 
	{
		if (this.listener != null) 
		{
			this.listener.onOutput(message);
		}
    }
}
