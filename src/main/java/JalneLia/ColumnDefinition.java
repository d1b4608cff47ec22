package JalneLia;

/**
 * A column of a CREATE or ALTER TABLE statement.
 */
public class ColumnDefinition
{
    public String name;
    public String dataType;
    public String length;
    public String scale;
    public boolean primaryKey;
    /**
     * A column allows null unless this is cleared.
     */
    public boolean nullable = true;
    public String defaultValue;
    // Set when the column takes its values from a sequence.
    public String autoIncrement;
    // Extra constraint text written after the type.
    public String constraints = "";
}
