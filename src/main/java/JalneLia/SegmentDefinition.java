package JalneLia;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema of a segment: its name and code and the definitions of its elements in order.
 */
class SegmentDefinition {

    private String name;
    private String code;
    private final List<FieldDefinition> fields = new ArrayList<FieldDefinition>();

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void addElement(String code, int type, int minLength, int maxLength, boolean required, String description) {
        // Fields keep the order they are added in, and element i of a segment takes field i.
        fields.add(new FieldDefinition(code, type, minLength, maxLength, required, description));
    }

    public FieldDefinition getField(int index) {
        return fields.get(index);
    }

    public int getFieldCount() {
        return fields.size();
    }

    /**
     * Only the fields are removed; the name and code stay.
     */
    public void clear() {
        fields.clear();
    }
}
