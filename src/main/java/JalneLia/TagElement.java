package JalneLia;

import java.util.Hashtable;

/**
 * A script tag: its name, its attributes by name, and where it was written.
 */
public class TagElement
{
	public final String name;
	public final String location;
	/**
	 * Hashtable rejects null keys and values, so a null name throws. Names are case-sensitive, and
	 * a repeated name replaces the earlier attribute.
	 */
	public final Hashtable<String, TagAttribute> attributes = new Hashtable<String, TagAttribute>();

	public TagElement(String name, String location)
	{
		this.name = name;
		this.location = location;
	}

	public void setAttribute(String name, String value)
	{
		attributes.put(name, new TagAttribute(name, value));
	}
}
