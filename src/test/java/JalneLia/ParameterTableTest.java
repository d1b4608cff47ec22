/*
 * Checks ParameterTable, which keeps a value, a type code and a scale for each numbered slot,
 * through its typed setters and getters.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ParameterTableTest
{
    @Test
    void storesTypedValues()
    {
        // Six slots; slot 5 is never set, so it reports type -1, scale 13 and an empty value
        // array.
        ParameterTable t = new ParameterTable(6);
        t.setSimpleValue(0, 4, 42);
        t.setStringValue(1, 12, "abc", 3);
        // setNumericString parses the text as an integer, so "-17" is stored as -17 and "1.5" is
        // rejected with NumberFormatException.
        t.setNumericString(2, 4, "-17", 2);
        // setZeroValue and setOneValue store 0 and 1 and keep the given scale.
        t.setZeroValue(3, 8, 5);
        t.setOneValue(4, 8, 6);
        assertArrayEquals(new Object[] { 42, "abc", -17, 0, 1 }, new Object[] { t.getValues(0)[0], t.getValues(1)[0],
            t.getValues(2)[0], t.getValues(3)[0], t.getValues(4)[0] });
        assertArrayEquals(new int[] { 4, 12, 4, 8, 8, -1 }, new int[] { t.getValueType(0), t.getValueType(1),
            t.getValueType(2), t.getValueType(3), t.getValueType(4), t.getValueType(5) });
        assertArrayEquals(new int[] { 0, 3, 2, 5, 6, 13 }, new int[] { t.getValueScale(0), t.getValueScale(1),
            t.getValueScale(2), t.getValueScale(3), t.getValueScale(4), t.getValueScale(5) });
        assertEquals(0, t.getValues(5).length);
        assertThrows(NumberFormatException.class, () -> t.setNumericString(5, 4, "1.5", 0));
    }
}
