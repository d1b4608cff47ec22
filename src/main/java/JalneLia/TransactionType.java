package JalneLia;

/**
 * A transaction set type with its template segments, the ST header first.
 */
class TransactionType {

    private final Segment[] segments;

    public TransactionType(Segment... segments) {
        this.segments = segments;
    }

    public Segment getSegment(int index) {
        return segments[index];
    }
}
