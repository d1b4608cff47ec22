package JalneLia;

/**
 * The definition of one data element: its code, data type, length range, whether it is
 * required, and its description.
 */
class FieldDefinition {

    private final String name;
    private final int type;
    /**
     * Not final, unlike maxLength, because setMinLength may change it after construction.
     */
    private int minLength;
    private final int maxLength;
    private final boolean required;
    private final String description;

    /**
     * The range is taken as given; nothing checks that minLength <= maxLength.
     */
    public FieldDefinition(String name, int type, int minLength, int maxLength, boolean required, String description) {
        this.name = name;
        this.type = type;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.required = required;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
