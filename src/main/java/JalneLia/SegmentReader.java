package JalneLia;

/**
 * Reads one segment, from text already taken from the source or else from the source itself,
 * splitting it with the delimiters and tying its elements to a segment definition.
 */
class SegmentReader {

    private Delimiters delimiters;
    private SegmentDefinition definition;
    private EdiSource source;
    private String pending;
    private Segment segment;

    public void setDelimiters(Delimiters delimiters) {
        this.delimiters = delimiters;
    }

    public void setDefinition(SegmentDefinition definition) {
        this.definition = definition;
    }

    /**
     * Sets the source and the text of the next segment, already read from it (null for none).
     */
    public void setSource(EdiSource source, String first) {
        this.source = source;
        this.pending = first;
    }

    /**
     * Drops the segment last read.
     */
    public void reset() {
        segment = null;
    }

    /**
     * Drops the segment, the source and any text not yet read.
     */
    public void clear() {
        reset();
        source = null;
        pending = null;
    }

    public void read() {
        // Text handed to setSource is used once, and later reads come from the source.
        String text = (pending != null) ? pending : source.readSegment(delimiters.getSegmentTerminator());
        pending = null;

        // A trailing terminator is dropped, so the last element never carries it.
        if (text.length() > 0 && text.charAt(text.length() - 1) == delimiters.getSegmentTerminator()) {
            text = text.substring(0, text.length() - 1);
        }

        String[] parts = StringUtil.split(text, false, delimiters.getElementSeparator());
        segment = new Segment();
        // The first part is the id, and part i+1 becomes value i. With '*', "N1*ST*NAME" gives id
        // N1 and values ST and NAME.
        segment.setId(parts[0]);
        // The definition is set first, so setValue ties each value to its field as the value is
        // added.
        segment.setDefinition(definition);
        for (int i = 1; i < parts.length; i++) {
            segment.setValue(i - 1, parts[i]);
        }
    }

    public Segment getSegment() {
        return segment;
    }
}
