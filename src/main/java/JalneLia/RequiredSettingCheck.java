/*
 * Checks that a script setting exists and is not empty. The constructor compiles the tag's
 * attributes into expressions and requires either item or attr. At run time checkRequired
 * evaluates them to find an item holder in the ScriptContext and, when one was named, an attribute
 * on it. It throws a TaskException when the holder is missing or the attribute has no non-empty
 * value, and the code and message can be replaced through the code and description attributes.
 */
package JalneLia;

import java.util.Enumeration;

/**
 * Required task is used to check the existence and non-empty-ness of variables defined within a script.
 */
public class RequiredSettingCheck implements Task
{
	/**
	 * Any of these tag names creates this task; the alias that matched becomes its name.
	 */
	final static TagAliases VALIDATE_TAG = new TagAliases("validate",
			"rsb:validate",
			"api:validate",
			"arc:validate",
			"assert");
	
	private String identifier = null;
    protected ScriptExpression itemExpr = null;
    protected ScriptExpression attrExpr = null;
    protected ScriptExpression codeExpr = null;
    protected ScriptExpression descExpr = null;
    protected TagElement tag;

	/**
	 * Assign the name of this validation task.
	 * @param tag The tag of this validate task.
	 */
	public RequiredSettingCheck(TagElement tag) throws TaskException
	{
        this.tag = tag;
        
        // The resolved name is the default error code and appears in the construction errors.
        identifier	 = VALIDATE_TAG.resolve(tag);
		
		Enumeration attributes = this.tag.attributes.elements();
        while (attributes.hasMoreElements())
        {
        	TagAttribute attribute = (TagAttribute)attributes.nextElement();
            String value = attribute.getValue();

            // Names are compared in lower case, and attr, desc and mes are prefixes, so attribute,
            // description and message are accepted too; any other name stops construction.
            String attrName = attribute.getName().toLowerCase();
            if ( attrName.equals("item") )
            	itemExpr = new ScriptExpression(value, this.tag);
            else if ( attrName.startsWith("attr") )
            	attrExpr = new ScriptExpression(value, this.tag);
            else if ( attrName.equals("code") )
            	codeExpr = new ScriptExpression(value, this.tag);
            else if ( attrName.startsWith("desc") || attrName.startsWith("mes") )
            	descExpr = new ScriptExpression(value, this.tag);
            else
				throw new TaskException(getTagName(), "Unknown attribute " + attrName + ".", this.tag);
        }

        if ( (attrExpr == null) && (itemExpr == null) )
			throw new TaskException(getTagName(), "Attribute 'item' or 'attr' must be specified for " + getTagName() + ".",
    				this.tag);
	}

	@Override
	public void execute(ScriptContext c) throws ProcessingException
	{
		// The location is set before enterTask. exitTask runs in finally, so it also runs after a
		// failed check, which is reported and then rethrown.
		c.setLocation(tag.location);
		c.enterTask(this);
		
		try
		{
			checkRequired(this, c);
		}
		catch (ProcessingException ex)
		{
			c.reportError(this, ex);
			throw ex;
		}
		finally
		{
			c.exitTask(this);
		}
	}

	public static void checkRequired(RequiredSettingCheck rsc, ScriptContext c) throws ProcessingException
	{
		boolean isOk = true;
		String attrName = "";
		String itemName = "";
        EventParams holder = null;
        
       	if ( rsc.itemExpr != null )
       	{
       		itemName = rsc.itemExpr.evaluate(c);
       		holder = c.getItem(itemName);
       	}
       	
       	if ( rsc.attrExpr != null )
       	{
       		// A dotted value splits at the first dot into item and attribute: user.name reads
       		// attribute name of item user and replaces any holder found through item. Without a
       		// dot, the default item is used only when no item expression exists.
       		attrName = rsc.attrExpr.evaluate(c);
       		
			int dot = attrName.indexOf('.');
			if ( dot >= 0 )
			{
				// Extract the item name
				itemName = attrName.substring(0, dot);
				
       			// Get item holder
	       		holder = c.getItem(itemName);
				
	       		// Extract attribute name
	       		attrName = attrName.substring(dot + 1);
			}
			else if ( rsc.itemExpr == null )
			{
        		holder = c.getDefaultItem();
			}
       	}
       	
        // With no holder the check fails, and the message falls back to the item name when no
        // attribute was given.
        if ( isOk && (holder == null) )
		{
			isOk = false;
		}

        if ( isOk && !StringUtil.isNullOrEmpty(attrName) )
		{
			// Reached only when holder is non-null, because isOk is still true; an attribute
			// passes only when it has at least one value and its first read value is non-empty.
			if ( (isOk) && (holder.getValueCount(attrName) <= 0) )
			{
				isOk = false;
			}
			
			if ( isOk )
			{
				String value = holder.getValue(attrName);
				isOk = !StringUtil.isNullOrEmpty(value);
			}
		}
		
        if ( !isOk )
        {
            String code = rsc.getTagName();

            if( rsc.codeExpr != null )
            	code = rsc.codeExpr.evaluate(c);

            // The default message names the attribute when one was given, else the item, as in The
            // name setting is required.
            String desc = "The ";
            
            if ( StringUtil.isNullOrEmpty(attrName) )
            	desc += itemName;
            else
            	desc += attrName;
            
            desc += " setting is required.";

            if ( rsc.descExpr != null )
            	desc = rsc.descExpr.evaluate(c);

            throw new TaskException(code, desc, rsc.tag);
        }
	}

	public String getTagName()
	{
		return identifier;
	}
}
