package JalneLia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the field descriptions that parsers record in strict mode, by standard and
 * field name.
 */
final class EdiReader {

    private static final Map<String, String> FIELDS = new ConcurrentHashMap<String, String>();

    private EdiReader() {
    }

    public static void registerField(int standard, FieldDefinition field, String description) {
        // The key joins the standard and the name with a colon: 4 and "X" give "4:X". A later
        // registration replaces the earlier one, and a null description throws.
        FIELDS.put(standard + ":" + field.getName(), description);
    }

    public static String getFieldDescription(int standard, String name) {
        // Null when nothing is registered under that key.
        return FIELDS.get(standard + ":" + name);
    }
}
