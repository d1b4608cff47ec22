package JalneLia;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Runs JavaScript with Rhino. Scripts share one global scope in which print(...) writes a line to
 * the output and "scope" is the scope object, which is also the lock evaluations are serialized on.
 */
public class ScriptRuntime extends ComponentSettings
{
	// The event fired when an event callback on this engine fails.
	public static final String errorEventName = "error";

	private final ScriptOutput output;
	private ScriptableObject global = null;
	private boolean verbose = false;
	private boolean strictMode = false;

	public ScriptRuntime(ScriptOutput output, Object scope)
	{
		super(scope);
		this.output = output;
	}

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	public void setStrictMode(boolean strictMode)
	{
		this.strictMode = strictMode;
	}

	public String evaluate(String code) throws CoderException
	{
		// The global scope is shared across evaluations, so each one runs under syncLock with its
		// Context entered and exited inside the lock.
		synchronized (syncLock)
		{
			Context cx = Context.enter();
			try
			{
				// The version is set on every entry, before the scope is first built.
				cx.setLanguageVersion(Context.VERSION_ES6);
				// The scope is built on the first evaluation and then reused, so globals defined
				// by one script remain visible to the next.
				if (global == null)
				{
					global = cx.initStandardObjects();
					global.put("scope", global, Context.javaToJS(syncLock, global));
					global.put("print", global, new LambdaFunction(global, "print", 1, (c, s, t, args) ->
					{
						StringBuilder line = new StringBuilder();
						for (Object arg : args)
							line.append(line.length() > 0 ? " " : "").append(Context.toString(arg));
						output.onOutput(line.toString());
						return Undefined.instance;
					}));
				}
				// The strict directive goes on the first line, so line numbers stay.
				String result = Context.toString(cx.evaluateString(global, strictMode ? "'use strict'; " + code : code, "script", 1, null));
				if (verbose)
					output.onMessage(0, "Script result: " + result);
				return result;
			}
			catch (RhinoException e)
			{
				// Only Rhino errors become CoderException; other runtime exceptions pass through
				// unchanged.
				throw new CoderException(e);
			}
			finally
			{
				Context.exit();
			}
		}
	}
}
