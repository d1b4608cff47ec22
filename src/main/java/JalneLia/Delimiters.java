/*
 * Holds the five separator characters of an EDI interchange as mutable chars, each 0 until it is
 * set. A parser fills them through applyDelimiters, and copyFrom overwrites all of them from
 * another instance.
 */
package JalneLia;

/**
 * The separator characters of an EDI interchange; 0 stands for none.
 */
class Delimiters {

    private char elementSeparator;
    private char segmentTerminator;
    private char componentSeparator;
    private char repetitionSeparator;
    /**
     * Outside this class, the release character can only be set, or carried over into another
     * instance by copyFrom.
     */
    private char releaseCharacter;

    /**
     * This returns 0 until the standard or a caller sets an element separator.
     */
    public char getElementSeparator() {
        return elementSeparator;
    }

    public void setElementSeparator(char elementSeparator) {
        this.elementSeparator = elementSeparator;
    }

    public char getSegmentTerminator() {
        return segmentTerminator;
    }

    public void setSegmentTerminator(char segmentTerminator) {
        this.segmentTerminator = segmentTerminator;
    }

    public char getComponentSeparator() {
        return componentSeparator;
    }

    public void setComponentSeparator(char componentSeparator) {
        this.componentSeparator = componentSeparator;
    }

    public char getRepetitionSeparator() {
        return repetitionSeparator;
    }

    public void setRepetitionSeparator(char repetitionSeparator) {
        this.repetitionSeparator = repetitionSeparator;
    }

    public void setReleaseCharacter(char releaseCharacter) {
        this.releaseCharacter = releaseCharacter;
    }

    /**
     * Since chars are copied by value, both instances hold the same five characters afterwards,
     * but later changes to one do not reach the other.
     */
    public void copyFrom(Delimiters other) {
        elementSeparator = other.elementSeparator;
        segmentTerminator = other.segmentTerminator;
        componentSeparator = other.componentSeparator;
        repetitionSeparator = other.repetitionSeparator;
        releaseCharacter = other.releaseCharacter;
    }
}
