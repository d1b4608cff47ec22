package JalneLia;

/**
 * Rewrites SQL trees bottom-up with a rule.
 */
final class TreeUtils
{
    private TreeUtils()
    {
    }

    // Rewrites the children of node first, then node; when parent is given, the rewritten node
    // takes the place of node among its children.
    static Element rewrite(Element node, Parent parent, ConcatFlattenRule rule)
    {
        if (node instanceof Parent)
        {
            NodeList<SqlExpression> children = ((Parent) node).getChildren();
            for (int i = 0; i < children.size(); i++)
                rewrite(children.get(i), (Parent) node, rule);
        }
        Element result = rule.apply(node);
        if (parent != null && result != node)
            parent.getChildren().set(parent.getChildren().indexOf(node), (SqlExpression) result);
        return result;
    }
}
