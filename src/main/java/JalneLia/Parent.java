/*
 * An expression node with a child list that can be replaced; FunctionCall reads its arguments
 * through getChildren, so setChildren changes them too.
 */
package JalneLia;

/**
 * An expression node with child expressions.
 */
public class Parent extends SqlExpression
{
    private NodeList<SqlExpression> children;

    public Parent(NodeList<SqlExpression> children)
    {
        this.children = children;
    }

    public NodeList<SqlExpression> getChildren()
    {
        return children;
    }

    public void setChildren(NodeList<SqlExpression> children)
    {
        this.children = children;
    }
}
