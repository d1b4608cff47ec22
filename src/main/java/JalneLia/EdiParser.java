/*
 * Holds the state an EDI envelope parser keeps between segments (strict mode, the detected version
 * and the current delimiters) and leaves each standard's segment handling to abstract methods. The
 * constructor and reset both start from a new Delimiters and let applyDelimiters fill in that
 * standard's defaults. A subclass must set segmentNames before any header check runs, because
 * those checks read indexes 0, 1 and 2.
 */
package JalneLia;

/**
 * Base of the EDI envelope parsers: the segment names, strict mode, version and delimiters they
 * share, and the hooks each standard implements.
 */
abstract class EdiParser {

    /**
     * Interchange, group and transaction header names first, then the trailers.
     */
    protected String[] segmentNames;

    private boolean strict;

    private String version;

    private Delimiters delimiters = new Delimiters();

    protected EdiParser() {
        // The subclass constructor has not run yet at this point, so applyDelimiters cannot rely
        // on fields the subclass initializes.
        applyDelimiters(delimiters);
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Delimiters getDelimiters() {
        return delimiters;
    }

    public void setDelimiters(Delimiters delimiters) {
        // The parser keeps the given instance, so the caller's later changes to it take effect,
        // until reset replaces it.
        this.delimiters = delimiters;
    }

    /**
     * Forgets the version and goes back to the standard's default delimiters.
     */
    public void reset() {
        version = null;
        // A new instance is made instead of clearing the old one, so a Delimiters already handed
        // out by getDelimiters keeps its values.
        delimiters = new Delimiters();
        applyDelimiters(delimiters);
    }

    public boolean isInterchangeHeader(String id) {
        // The match is exact and case-sensitive, and a null id gives false.
        return segmentNames[0].equals(id);
    }

    public boolean isGroupHeader(String id) {
        return segmentNames[1].equals(id);
    }

    public boolean isTransactionHeader(String id) {
        return segmentNames[2].equals(id);
    }

    public abstract int getNestingDepth();

    public abstract void applyDelimiters(Delimiters controls);

    public abstract String getTransactionControlNumber(Segment tn);

    public abstract String getGroupControlNumber(Segment fg);

    public abstract String getInterchangeControlNumber(Segment ic);

    public abstract String getSegmentId(Segment s);

    public abstract void validateSegment(Segment segment);

    public abstract boolean isVersionSupported();

    public abstract Segment parseInterchange(EdiSource reader, String first) throws CoderException;

    public abstract SegmentDefinition getSegmentDefinition(String name);

    public abstract String getHeaderPrefix();

    public abstract void writeIsaHeader(Segment header);

    public abstract void writeGsHeader(Segment header);

    public abstract void writeStHeader(TransactionType typ, String ctrl, Segment header);

    public abstract void validateControlNumber(Segment segment);
}
