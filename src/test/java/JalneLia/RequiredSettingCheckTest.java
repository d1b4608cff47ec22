/*
 * Checks RequiredSettingCheck, which fails with a TaskException when a required setting or item is
 * missing from a script call context. tag builds a script element with attribute pairs and a fixed
 * location. context supplies the parameters user and code. Checks run through execute, while badly
 * formed tags already fail when the check is constructed.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class RequiredSettingCheckTest
{
	static TagElement tag(String name, String... kv)
	{
		TagElement t = new TagElement(name, "test.rsb:3");
		// kv holds name and value pairs in turn, so it must have an even length.
		for (int i = 0; i < kv.length; i += 2)
			t.setAttribute(kv[i], kv[i + 1]);
		return t;
	}

	static ScriptCallContext context(String user)
	{
		Hashtable<String, String> params = new Hashtable<>();
		params.put("user", user);
		params.put("code", "E42");
		return new ScriptCallContext(null, null, "test.rsb", params);
	}

	static TaskException fails(TagElement t, ScriptCallContext c)
	{
		return assertThrows(TaskException.class, () -> new RequiredSettingCheck(t).execute(c));
	}

	@Test
	void checksDefaultItem() throws Exception
	{
		ScriptCallContext c = context("bob");
		new RequiredSettingCheck(tag("rsb:validate", "attr", "user")).execute(c);
		// A passing check records the tag's location in the context.
		assertEquals("test.rsb:3", c.location);

		c = context("");
		// An empty value counts as missing; the failure is added once to the context's errors and
		// no task is queued.
		TaskException e = fails(tag("rsb:validate", "attr", "user"), c);
		// Without a code attribute, the exception source is the tag name.
		assertEquals("rsb:validate", e.getSource());
		assertEquals("The user setting is required.", e.getMessage());
		assertEquals(1, c.getErrors().size());
		assertTrue(c.tasks.isEmpty());
	}

	@Test
	void namedItemsCodesAndDescriptions() throws Exception
	{
		ScriptCallContext c = context("bob");
		assertEquals("The input setting is required.", fails(tag("api:validate", "item", "input"), c).getMessage());
		// A dotted attr names an item and one of its fields, and the message uses only the field
		// name.
		assertEquals("The name setting is required.", fails(tag("assert", "attr", "input.name"), c).getMessage());
		c.setItem("input", new EventParams());
		new RequiredSettingCheck(tag("validate", "item", "input")).execute(c);
		// code and description are expanded from the context: [code] gives E42 and [user] gives
		// bob, while the missing input.name expands to nothing.
		TaskException e = fails(tag("arc:validate", "item", "input", "attr", "name", "code", "[code]", "description", "[user] needs [input.name]!"), c);
		assertEquals("E42", e.getSource());
		assertEquals("bob needs !", e.getMessage());
		c.getItem("input").put("name", "x");
		new RequiredSettingCheck(tag("validate", "attr", "input.name")).execute(c);
		// An unclosed bracket in the attribute name fails.
		assertThrows(TaskException.class, () -> new RequiredSettingCheck(tag("validate", "attr", "[user")).execute(c));
	}

	@Test
	void badTagsFailAtConstruction()
	{
		// An unknown attribute, a code without attr or item, and a tag named set are all rejected
		// when the check is built.
		assertThrows(TaskException.class, () -> new RequiredSettingCheck(tag("validate", "attr", "user", "color", "red")));
		assertThrows(TaskException.class, () -> new RequiredSettingCheck(tag("validate", "code", "1")));
		assertThrows(TaskException.class, () -> new RequiredSettingCheck(tag("set", "attr", "user")));
	}
}
