package JalneLia;

/**
 * A compound of two sides, held as its first and second child.
 */
public class Binary extends Compound
{
    public Binary(Parent left, Parent right)
    {
        super(new NodeList<>());
        getChildren().add(left);
        getChildren().add(right);
    }

    public Parent getLeft()
    {
        // The constructor adds left first, so child 0 is always left and child 1 right.
        return (Parent) getChildren().get(0);
    }

    public Parent getRight()
    {
        return (Parent) getChildren().get(1);
    }
}
