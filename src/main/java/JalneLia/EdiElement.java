package JalneLia;

/**
 * One EDI data element: its value and the field that defines it (null if none).
 */
class EdiElement {

    private final String value;
    private final FieldDefinition definition;

    public EdiElement(String value, FieldDefinition definition) {
        this.value = value;
        this.definition = definition;
    }

    public String getValue() {
        return value;
    }

    public FieldDefinition getDefinition() {
        return definition;
    }

    /**
     * Returns the first character of the value, or 0 when it is empty.
     */
    public char getFirstChar() {
        // A null value also gives 0, the same "none" marker that Delimiters uses.
        return StringUtil.isNullOrEmpty(value) ? 0 : value.charAt(0);
    }
}
