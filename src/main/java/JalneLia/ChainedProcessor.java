/*
 * Base for chained processors that map one DataRow to another; each keeps a parent, and setting
 * the context or name also forwards it to that parent, and so on up the chain.
 */
package JalneLia;

abstract class ChainedProcessor {

	protected ProcessorContext context;
	protected String name;
	protected final ChainedProcessor parent;

	protected ChainedProcessor(ChainedProcessor processor) {
		this.parent = processor;
	}

	public abstract DataRow process(DataRow row);

	public void setContext(ProcessorContext context) {
		this.context = context;
		if (this.parent != null) {
            this.parent.setContext(context);
        }
	}

	public void setName(String name) {
		this.name = name;
		if (this.parent != null) {
            this.parent.setName(name);
        }
	}
}
