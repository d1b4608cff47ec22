package JalneLia;

/**
 * The EDI text being read, taken one segment at a time.
 */
class EdiSource {

    private final String text;
    private int position;

    public EdiSource(String text) {
        this.text = text;
    }

    /**
     * Returns the text up to and including the next terminator, or the rest ("" at the end).
     */
    public String readSegment(char terminator) {
        int end = text.indexOf(terminator, position);
        // Without a terminator the rest is taken. For "A~B" and '~' the calls give "A~", then "B",
        // then "" from then on.
        end = (end < 0) ? text.length() : end + 1;
        String segment = text.substring(position, end);
        // The next read starts just past the terminator.
        position = end;
        return segment;
    }
}
