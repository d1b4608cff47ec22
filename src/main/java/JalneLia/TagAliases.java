package JalneLia;

/**
 * A tag name with its aliases; resolve gives the one a tag was written with and rejects any other tag.
 */
public class TagAliases
{
	private final String[] names;

	public TagAliases(String... names)
	{
		this.names = names;
	}

	public String resolve(TagElement tag) throws TaskException
	{
		// Case is ignored. The alias is returned as it was declared, not as the tag spelled it.
		for (String name : names)
		{
			if (StringUtil.equalsIgnoreCase(name, tag.name))
				return name;
		}
		// names[0] is the name given in the message.
		throw new TaskException(tag.name, "The tag " + tag.name + " is not a " + names[0] + " tag.", tag);
	}
}
