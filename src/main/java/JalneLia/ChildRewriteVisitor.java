package JalneLia;

import java.util.List;

/**
 * A pseudo "top down" traversal that uses a rewriter to replace nodes.
 */
final class ChildRewriteVisitor extends NodeVisitor {

	private final ConcatFlattenRule rewriter = new ConcatFlattenRule();
	
	/**
	 * Constructs the visitor from a subvisitor.
	 * 
	 * @param visitor the subvisitor
	 * @param errors the list that collects errors
	 */
	public ChildRewriteVisitor(NodeVisitor visitor, List<Exception> errors) {
		super(visitor, errors);
	}
	
	/**
	 * Visits this node.
	 */
	@Override
    public void visit(Parent parent, Context context) throws Exception {
		// Only Compound nodes are handled; any other parent is left untouched.
		if(parent instanceof Compound == false) {
			return;
		}
		
		// A Binary is not rewritten here; its left and right sides are visited instead.
		if(parent instanceof Binary) {
			visit(((Binary)parent).getLeft(), context);
			visit(((Binary)parent).getRight(), context);
			return;
		}
			
        NodeList children = parent.getChildren();
    	
        // Rewrite each child and store it back only if it changed
        for(int i = 0; i < children.size(); i++) {
            Element child = parent.getChildren().get(i);
            Element replaced = TreeUtils.rewrite(child, null, rewriter);
            // The identity comparison keeps the list unchanged when the rewriter returns the same
            // child.
            if (child != replaced) {
                children.set(i, replaced);
            }
        }
        // The list is stored back even when no child changed.
        parent.setChildren(children);
	}	
}
