package JalneLia;

import java.util.ArrayList;
import java.util.List;

/**
 * An EDI segment: its id and its data elements, the first at index 0.
 */
class Segment {

    private String id;
    private SegmentDefinition definition;
    private final List<EdiElement> elements = new ArrayList<EdiElement>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getElementCount() {
        return elements.size();
    }

    public EdiElement getElement(int index) {
        return elements.get(index);
    }

    /**
     * Returns the value at the index, or null past the last element.
     */
    public String getValue(int index) {
        // A negative index is less than the size, so the list lookup throws
        // IndexOutOfBoundsException.
        return (index < elements.size()) ? elements.get(index).getValue() : null;
    }

    public boolean hasValue(int index) {
        return !StringUtil.isNullOrEmpty(getValue(index));
    }

    /**
     * Sets the value at the index, adding empty elements before it as needed.
     */
    public void setValue(int index, String value) {
        // Gaps are filled with empty elements tied to their own fields. For example, setValue(3,
        // "X") on a one-element segment adds elements 1 and 2 as "" and then sets element 3.
        while (elements.size() <= index) {
            elements.add(new EdiElement("", fieldAt(elements.size())));
        }
        elements.set(index, new EdiElement(value, fieldAt(index)));
    }

    /**
     * Sets the definition and ties each element to its field.
     */
    public void setDefinition(SegmentDefinition definition) {
        this.definition = definition;
        for (int i = 0; i < elements.size(); i++) {
            // Elements are rebuilt so each one takes the field at its index, or null past the
            // definition's end.
            elements.set(i, new EdiElement(elements.get(i).getValue(), fieldAt(i)));
        }
    }

    public void copyFrom(Segment other) {
        id = other.id;
        definition = other.definition;
        elements.clear();
        // The list belongs to this segment but holds the same element objects as the other
        // segment's list.
        elements.addAll(other.elements);
    }

    public String describe() {
        return id + " segment";
    }

    private FieldDefinition fieldAt(int index) {
        // This is null with no definition or past its fields, so values beyond the schema are
        // still stored.
        return (definition != null && index < definition.getFieldCount()) ? definition.getField(index) : null;
    }
}
