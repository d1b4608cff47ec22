/*
 * Checks ScriptHost, which evaluates script text and returns the last value as a string. Print
 * output and calls through scope are relayed to a ScriptOutput listener, which records them in
 * seen. Script syntax errors surface as ScriptException, carrying the engine's message.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ScriptHostTest
{
	final List<String> seen = new ArrayList<>();

	final ScriptOutput listener = new ScriptOutput()
	{
		public void onMessage(int severity, String message) { seen.add(severity + ":" + message); }
		public void onProgress(long ptr, int size, int max, boolean[] flags) { }
		public void onOutput(String message) { seen.add(message); }
	};

	@Test
	void evaluatesAndForwardsOutput()
	{
		ScriptHost host = new ScriptHost(listener);
		// 6 * 7 gives 42, returned as text.
		assertEquals("42", host.evaluateScript("var a = 6; a * 7"));
		// The global scope is kept between scripts; the host is the script's "scope".
		assertEquals("undefined", host.evaluateScript("print('a is', a); scope.onMessage(2, 'done')"));
		// print joins its arguments with a space, and onMessage records the severity before the
		// text.
		assertEquals(List.of("a is 6", "2:done"), seen);
	}

	@Test
	void scriptErrorsBecomeScriptExceptions()
	{
		ScriptHost host = new ScriptHost(listener);
		ScriptException e = assertThrows(ScriptException.class, () -> host.evaluateScript("var = ;"));
		assertTrue(e.getMessage().contains("missing variable name"), e.getMessage());
	}
}
