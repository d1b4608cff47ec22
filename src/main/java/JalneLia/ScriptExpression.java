package JalneLia;

/**
 * An attribute value evaluated in a script context: literal text in which [name] is replaced with
 * the value of the default item and [item.name] with the value of the named item (empty when absent).
 */
public class ScriptExpression
{
	private final String text;
	private final TagElement tag;

	public ScriptExpression(String text, TagElement tag)
	{
		this.text = text;
		this.tag = tag;
	}

	public String evaluate(ScriptContext c) throws TaskException
	{
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int open;
		while ((open = text.indexOf('[', pos)) >= 0)
		{
			int close = text.indexOf(']', open);
			// An unmatched '[' is an error, while a ']' with no '[' before it is copied as text.
			if (close < 0)
				throw new TaskException(tag.name, "Missing ']' in '" + text + "'.", tag);
			sb.append(text, pos, open);
			String ref = text.substring(open + 1, close);
			int dot = ref.indexOf('.');
			// With no dot, the whole reference names a value of the default item. Otherwise the
			// text before the first dot names the item, so "[auth.token]" reads "token" of item
			// "auth".
			EventParams item = (dot < 0) ? c.getDefaultItem() : c.getItem(ref.substring(0, dot));
			String value = (item == null) ? null : item.getValue(ref.substring(dot + 1));
			// An absent item or value adds nothing.
			if (value != null)
				sb.append(value);
			pos = close + 1;
		}
		return sb.append(text.substring(pos)).toString();
	}
}
