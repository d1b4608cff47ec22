/*
 * Checks that the child-rewrite visitor merges nested CONCAT calls that sit inside a Compound, on
 * both sides of a Binary and also under another function, while leaving other calls untouched.
 * Trees are built with small factory helpers and compared as PostgreSQL text.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class ChildRewriteVisitorTest
{
    static NodeList<SqlExpression> list(SqlExpression... nodes)
    {
        NodeList<SqlExpression> l = new NodeList<>();
        for (SqlExpression n : nodes)
            l.add(n);
        return l;
    }

    static FunctionCall call(String name, SqlExpression... args)
    {
        return new FunctionCall(name, list(args));
    }

    static ColumnReference col(String name)
    {
        return new ColumnReference(name);
    }

    static String text(SqlExpression e) throws Exception
    {
        // Double quotes are stripped so the expected strings can name identifiers bare.
        return new PostgreSqlDialect().formatExpression(e).replace("\"", "");
    }

    @Test
    void flattensConcatAmongChildren() throws Exception
    {
        ChildRewriteVisitor v = new ChildRewriteVisitor(null, new ArrayList<>());
        // The names mix cases and nest three deep, yet the expected text is a single uppercase
        // CONCAT(a, b, c, d), and the sibling column x stays as it is.
        Compound left = new Compound(list(call("CONCAT", col("a"), call("concat", col("b"), call("CONCAT", col("c"), col("d")))), col("x")));
        // This CONCAT chain sits under upper() rather than directly in the Compound, and the
        // expected text still shows it flattened to CONCAT(a, b, c).
        Compound right = new Compound(list(call("upper", call("CONCAT", call("CONCAT", col("a"), col("b")), col("c")))));
        FunctionCall keep = call("CONCAT", col("a"), col("b"));
        // A call with nothing to merge must remain the very same object, which the assertSame
        // below checks by identity.
        Compound same = new Compound(list(keep));
        v.visit(new Binary(left, right), new Context());
        v.visit(same, new Context());
        assertEquals("CONCAT(a, b, c, d)|x", text(left.getChildren().get(0)) + "|" + text(left.getChildren().get(1)));
        assertEquals("upper(CONCAT(a, b, c))", text(right.getChildren().get(0)));
        assertSame(keep, same.getChildren().get(0));

        // Visiting a FunctionCall outside any Compound must leave its nested CONCAT calls
        // unmerged.
        FunctionCall notCompound = call("f", call("CONCAT", col("a"), call("CONCAT", col("b"))));
        v.visit(notCompound, new Context());
        assertEquals("f(CONCAT(a, CONCAT(b)))", text(notCompound));
    }
}
