package JalneLia;

class X12Parser extends EdiParser {

    /**
     * True if the repetition separator should be read from ISA11.
     */
    private boolean useRepetition;

    /**
     * True if element lengths should be validated.
     */
    private boolean validateLengths;

    /**
     * True if only the maximum element length is checked.
     */
    private boolean lenientLength;

    /**
     * If false, a space used as component separator is dropped.
     */
    private boolean trimSpaces;

    /**
     * True if GS04 uses the 6 digit date format.
     */
    private boolean useShortDate;

    /**
     * Segment reader used by {@link #parseInterchange(EdiSource, String)}
     */
    private SegmentReader segmentReader = new SegmentReader();
    /**
     * ISA segment definition.
     */
    private SegmentDefinition isaDefinition = new SegmentDefinition();
    /**
     * GS segment definition.
     */
    private SegmentDefinition gsDefinition = new SegmentDefinition();
    /**
     * GE segment definition.
     */
    private SegmentDefinition geDefinition = new SegmentDefinition();
    /**
     * IEA segment definition.
     */
    private SegmentDefinition ieaDefinition = new SegmentDefinition();

    /**
     * <p>Constructor for X12Parser.</p>
     */
    public X12Parser() {
        super();
        useRepetition = false;
        validateLengths = true;
        lenientLength = false;
        trimSpaces = true;
        useShortDate = false;
        initSegmentNames();
        resetSegments();
    }

    /**
     * <p>Constructor for X12Parser.</p>
     *
     * @param useRepetition a boolean.
     */
    public X12Parser(boolean useRepetition) {
        super();
        this.useRepetition = useRepetition;
        validateLengths = true;
        lenientLength = false;
        trimSpaces = true;
        useShortDate = false;
        initSegmentNames();
        resetSegments();
    }

    /**
     * <p>Sets the parsing <code>useRepetition</code> option.</p>
     *
     * @param useRepetition   A <code>boolean</code> to use or ignore the X12 <em>Repetition Separator</em>.
     */
    public void setUseRepetition(boolean useRepetition) {
        this.useRepetition = useRepetition;
    }

    /**
     * <p>Sets the parsing <code>validateLengths</code> option.</p>
     *
     * @param validateLengths   A <code>boolean</code> to enable or disable validating element lengths based on {@link FieldDefinition#getMinLength()} and {@link FieldDefinition#getMaxLength()}.
     */
    public void setValidateLengths(boolean validateLengths) {
        this.validateLengths = validateLengths;
    }

    /**
     * <p>Sets the parsing <code>lenientLength</code> option.</p>
     *
     * @param lenientLength A <code>boolean</code> to enable checking only for maximum element length when validating element lengths.
     * @see #setValidateLengths(boolean)
     */
    public void setLenientLength(boolean lenientLength) {
        this.lenientLength = lenientLength;
    }

    /**
     * <p>Sets the parsing <code>trimSpaces</code> option.</p>
     *
     * @param trimSpaces    A <code>boolean</code>; when <code>false</code>, a space component separator is dropped.
     */
    public void setTrimSpaces(boolean trimSpaces) {
        this.trimSpaces = trimSpaces;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStrict(boolean is_strict) {
        // The segment definitions are rebuilt only when strictness really changes, because
        // addElement registers fields only in strict mode.
        if (is_strict != isStrict()) {
            super.setStrict(is_strict);
            resetSegments();
        }
    }

    /**
     * <p>Sets usage of 8 or 6 digit date values for <code>GS04</code> in EDI output.</p>
     *
     * @param isShortDate   A <code>boolean</code> for writing the 6 digit date  format and <code>false</code> for 8 digit date format.
     */
    public void setShortDateFormat(boolean isShortDate) {
        // Changing the date format updates only the minimum length of GS04 (index 3); the maximum
        // stays 8.
        if (isShortDate != useShortDate) {
            useShortDate = isShortDate;

            // GS04
            FieldDefinition field = gsDefinition.getField(3);
            field.setMinLength(useShortDate ? 6 : 8);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNestingDepth() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyDelimiters(Delimiters controls) {
        controls.setElementSeparator('*');
        controls.setSegmentTerminator('~');
        controls.setComponentSeparator('>');
        controls.setRepetitionSeparator('^');
        controls.setReleaseCharacter((char) 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Options are reset here except validateLengths, which keeps its configured value across
        // resets.
        super.reset();
        segmentReader.clear();

        useRepetition = false;
        lenientLength = false;
        trimSpaces = true;
        // validateLengths is left unchanged.
    }

    /**
     * <p>getTransactionControlNumber.</p>
     *
     * @param tn a {@link Segment} object.
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getTransactionControlNumber(Segment tn) {
        return tn.getValue(1);
    }

    /**
     * <p>getGroupControlNumber.</p>
     *
     * @param fg a {@link Segment} object.
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getGroupControlNumber(Segment fg) {
        return fg.getValue(5);
    }

    /**
     * <p>getInterchangeControlNumber.</p>
     *
     * @param ic a {@link Segment} object.
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getInterchangeControlNumber(Segment ic) {
        return ic.getValue(12);
    }

    /**
     * <p>getSegmentId.</p>
     *
     * @param s a {@link Segment} object.
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getSegmentId(Segment s) {
        return s.getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateSegment(Segment segment) {
        // Checks the GS and ISA segments and throws if a segment is invalid.
        if ("GS".equals(segment.getId())) {
            // GS08 (index 7) holds the version, so a GS with 7 or fewer elements cannot supply it.
            if (segment.getElementCount() <= 7) {
                throw new CoderException(1101, "Invalid segment: Missing elements in GS. " + "Cannot parse version value.");
            }

            setVersion(segment.getElement(7).getValue());
        } else if ("ISA".equals(segment.getId())) {
            // ISA must have at least 16 elements before ISA09 and ISA10 (indexes 8 and 9) are read
            // below.
            if (segment.getElementCount() < 16) {
                throw new CoderException(1102, "Invalid segment: Missing elements in ISA or ISA too short.");
            }

            if (validateLengths) {
                for (int j = 0; j < segment.getElementCount(); j++) {
                    EdiElement elm = segment.getElement(j);
                    FieldDefinition field = elm.getDefinition();

                    if (field != null) {
                        String value = elm.getValue();

                        // The maximum length is always enforced; the minimum is skipped when
                        // lenientLength is set.
                        if (value.length() > field.getMaxLength()
                                || (!lenientLength && value.length() < field.getMinLength())) {
                            String message = "Value for field " + field.getName()
                                    + " has length" + " (" + value.length() + ")"
                                    + " outside of range" + " [" + field.getMinLength() + ","
                                    + field.getMaxLength() + "].";
                            throw new CoderException(1099, message);
                        }
                    }
                }
            }

            // Check date
            String date = segment.getElement(8).getValue();

            // ISA09 must be exactly six digits that form a valid yyMMdd date, for example 230415.
            if (date.length() != 6 || !EdiUtil.isDigits(date) || !EdiUtil.matchesDateFormat(date, "yyMMdd")) {
                throw new CoderException(1103, "ISA09 contains invalid date.");
            }

            // Check time
            String time = segment.getElement(9).getValue();

            // ISA10 must be exactly four digits that form a valid HHmm time, for example 0930.
            if (time.length() != 4 || !EdiUtil.isDigits(time) || !EdiUtil.matchesDateFormat(time, "HHmm")) {
                throw new CoderException(1104, "ISA10 contains invalid time.");
            }
        }
    }

    /**
     * <p>isVersionSupported.</p>
     *
     * @return a boolean indicating whether or not the X12 version is supported.
     */
    @Override
    public boolean isVersionSupported() {
        String version = getVersion();

        if (StringUtil.isNullOrEmpty(version)) {
            return false;
        }

        // Only versions that parse to 402 or higher count as supported; an empty version never
        // does.
        return EdiUtil.parseVersion(version) >= 402;
    }

    /**
     * <p>parseInterchange.</p>
     *
     * @param reader a {@link EdiSource} object.
     * @param first  a {@link java.lang.String} object.
     * @return a {@link Segment} object.
     * @throws CoderException if any.
     */
    @Override
    public Segment parseInterchange(final EdiSource reader, String first) throws CoderException {
        // The first segment must begin with ISA; the fixed layout of that segment is what lets the
        // delimiters be read before any other segment is parsed.
        if (!first.startsWith("ISA")) {
            throw new CoderException(1003, "Did not find ISA segment");
        }

        // The character right after "ISA" is by definition the element separator, so it is taken
        // from position 3 before anything else is known.
        char ec = first.charAt(3);

        Delimiters controls = new Delimiters();
        // The last character of the first segment text is the segment terminator; a CR or LF there
        // is treated as no terminator, stored as 0.
        char tm = first.charAt(first.length() - 1);

        if (tm == '\r' || tm == '\n') {
            tm = 0;
        }

        controls.copyFrom(getDelimiters());
        controls.setElementSeparator(ec);
        controls.setSegmentTerminator(tm);
        // Component and repetition separators are cleared while ISA itself is read, because their
        // values come from ISA16 and ISA11 and are not known yet.
        controls.setComponentSeparator((char) 0);
        controls.setRepetitionSeparator((char) 0);

        SegmentDefinition isa = getSegmentDefinition("ISA");
        segmentReader.reset();
        segmentReader.setDelimiters(controls);
        segmentReader.setDefinition(isa);
        segmentReader.setSource(reader, first);

        // Read the ISA segment
        segmentReader.read();

        Segment segment = segmentReader.getSegment();

        // Fewer than 16 elements means ISA16 is missing, so the delimiters are left unchanged and
        // the segment is only labelled ISA and returned.
        if (segment.getElementCount() >= 16) {
            // Component separator is the last element
            String value = segment.getElement(segment.getElementCount() - 1).getValue();
            // An empty ISA16 yields 0, meaning no component separator.
            char cs = (value.length() > 0 ? value.charAt(0) : 0);

            //conditionally remove empty space separator
            if (!trimSpaces && (cs == ' ')) {
                cs = 0;
            }

            controls.setComponentSeparator(cs);

            // ISA12 version
            setVersion(segment.getElement(11).getValue());

            // Repetition is only available on 4.04+
            int version = 401;

            try {
                version = EdiUtil.parseVersion(getVersion());
            } catch (Exception ex) {
                // Ignore
            }

            // The repetition separator is only read from ISA11 for version 404 and above, and only
            // when useRepetition is set; 'U' in ISA11 means none.
            if (version >= 404) {
                if (useRepetition) {
                    // Repetition separator is ISA11 (index 10) or U.
                    EdiElement relm = segment.getElement(10);

                    if (relm.getFirstChar() != 'U') {
                        controls.setRepetitionSeparator(relm.getFirstChar());
                    }
                }
            }

            // Delimiters are stored only after ISA16 and ISA11 have been applied, so later
            // segments are split with the full set.
            setDelimiters(controls);
        } else {
            segment.setId("ISA");
        }

        return segment;
    }

    /**
     * Get the schema for a segment.
     * {@inheritDoc}
     */
    @Override
    public SegmentDefinition getSegmentDefinition(String name) {
        if ("ISA".equals(name)) {
            return isaDefinition;
        } else if ("GS".equals(name)) {
            return gsDefinition;
        } else if ("GE".equals(name)) {
            return geDefinition;
        } else if ("IEA".equals(name)) {
            return ieaDefinition;
        }

        return null;
    }

    /**
     * <p>getHeaderPrefix.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getHeaderPrefix() {
        return "";
    }

    /**
     * <p>writeIsaHeader.</p>
     *
     * @param header a {@link Segment} object.
     */
    @Override
    public void writeIsaHeader(Segment header) {
        header.setDefinition(getSegmentDefinition("ISA"));
        // ISA16 (index 15) is written from the current component separator, and ISA11 (index 10)
        // is always written as 'U', so no repetition separator is put in the header.
        header.setValue(15, "" + getDelimiters().getComponentSeparator());
        header.setValue(10, "U");
    }

    /**
     * <p>writeGsHeader.</p>
     *
     * @param header a {@link Segment} object.
     */
    @Override
    public void writeGsHeader(Segment header) {
        header.setDefinition(getSegmentDefinition("GS"));
        header.setValue(7, getVersion());
    }

    /**
     * <p>writeStHeader.</p>
     *
     * @param typ a {@link TransactionType} object.
     * @param ctrl    a {@link java.lang.String} object.
     * @param header  a {@link Segment} object.
     */
    @Override
    public void writeStHeader(TransactionType typ, String ctrl,
                              Segment header) {
        // Copy transaction if supplied.
        if (typ != null) {
            header.copyFrom(typ.getSegment(0));
        } else {
            header.setId("ST");
        }

        // The control number goes into ST02 (index 1) of the header, whether it was copied from the
        // transaction type or newly created.
        header.setValue(1, ctrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validateControlNumber(Segment segment) {
        String seg = segment.getId();

        if (isInterchangeHeader(seg)) {
            // ISA
            if (!segment.hasValue(12)) {
                throw EdiUtil.missingElement(segment.describe(), "Control Number");
            }
        } else if (isGroupHeader(seg)) {
            // GS
            if (!segment.hasValue(5)) {
                throw EdiUtil.missingElement(segment.describe(), "Control Number");
            }
        } else if (isTransactionHeader(seg)) {
            // ST
            if (!segment.hasValue(1)) {
                throw EdiUtil.missingElement(segment.describe(), "Control Number");
            }
        }
    }

    /**
     * <p>initSegmentDefinition.</p>
     *
     * @param type a {@link java.lang.String} object.
     * @param def  a {@link SegmentDefinition} object.
     */
    private void initSegmentDefinition(String type, SegmentDefinition def) {
        // Set the name and code before applying defaults.

        def.setName(type);
        def.setCode(type);

        if (StringUtil.equalsIgnoreCase(type, "ISA")) {
            addElement(def, "ISA01", 1, 2, 2, false, "Authorization Information Qualifier");
            addElement(def, "ISA02", 3, 10, 10, false, "Authorization Information");
            addElement(def, "ISA03", 1, 2, 2, false, "Security Information Qualifer");
            addElement(def, "ISA04", 3, 10, 10, false, "Security Information");
            addElement(def, "ISA05", 1, 2, 2, false, "Interchange ID Qualifier");
            addElement(def, "ISA06", 1, 15, 15, false, "Interchange Sender ID");
            addElement(def, "ISA07", 1, 2, 2, false, "Interchange ID Qualifier");
            addElement(def, "ISA08", 1, 15, 15, false, "Interchange Receiver ID");
            addElement(def, "ISA09", 5, 6, 6, false, "Interchange Date");
            addElement(def, "ISA10", 6, 4, 4, false, "Interchange Time");
            addElement(def, "ISA11", 1, 1, 1, false, "Interchange Control Standards Identifier");
            addElement(def, "ISA12", 1, 5, 5, false, "Interchange Control Version Number Code");
            addElement(def, "ISA13", 4, 9, 9, false, "Inter Control Number");
            addElement(def, "ISA14", 1, 1, 1, false, "Acknowlegment Requested Code");
            addElement(def, "ISA15", 1, 1, 1, false, "Interchange Usage Indicator Code");
            addElement(def, "ISA16", 1, 1, 1, false, "Component Element Separator");
        } else if (StringUtil.equalsIgnoreCase(type, "GS")) {
            addElement(def, "GS01", 1, 2, 2, false, "Functional Identifier Code");
            addElement(def, "GS02", 1, 2, 15, false, "Application Sender's Code");
            addElement(def, "GS03", 1, 2, 15, false, "Application Receiver's Code");
            // GS04 takes a minimum of 6 or 8 depending on useShortDate at build time;
            // setShortDateFormat adjusts it afterwards.
            addElement(def, "GS04", 5, (useShortDate ? 6 : 8), 8, false, "Date");
            addElement(def, "GS05", 6, 4, 8, false, "Time");
            addElement(def, "GS06", 4, 1, 9, false, "Group Control Number");
            addElement(def, "GS07", 1, 1, 2, false, "Responsible Agency Code");
            addElement(def, "GS08", 1, 1, 12, false, "Version / Release / Industry Identifier Code");
        } else if (StringUtil.equalsIgnoreCase(type, "GE")) {
            addElement(def, "GE01", 4, 1, 6, false, "Number of Transaction Sets Included");
            addElement(def, "GE02", 4, 1, 9, false, "Group Control Number");
        } else if (StringUtil.equalsIgnoreCase(type, "IEA")) {
            addElement(def, "IEA01", 4, 1, 5, false, "Number of Included Functional Groups");
            addElement(def, "IEA02", 4, 9, 9, false, "Interchange Control Number");
        }
    }

    /**
     * This command adds an element to the specified segment definition
     * and, in strict mode, registers the field with its description.
     *
     * @param def         the segment definition
     * @param code        the element id
     * @param type        the element datatype
     * @param minimumLength      the minimum value length
     * @param maximumLength      the maximum value length
     * @param defaultRequired   whether the element is required
     * @param description the element description
     */
    private void addElement(SegmentDefinition def, String code, int type,
                            int minimumLength, int maximumLength, boolean defaultRequired, String description) {
        def.addElement(code, type, minimumLength, maximumLength, defaultRequired, description);

        if (isStrict()) {
            // The field just added is the last one in the definition, so it is the one registered
            // here.
            FieldDefinition field = def.getField(def.getFieldCount() - 1);
            EdiReader.registerField(0, field, description);
        }
    }

    /**
     * This command initializes the names of the supported segment codes.
     */
    private void initSegmentNames() {
        segmentNames = new String[]{"ISA", "GS", "ST", "SE", "GE", "IEA"};
    }

    /**
     * This command resets all the dynamic schema segments to their
     * default definitions.
     */
    private void resetSegments() {
        // Delete dynamic segments if any.
        isaDefinition.clear();
        gsDefinition.clear();
        geDefinition.clear();
        ieaDefinition.clear();

        initSegmentDefinition("ISA", isaDefinition);
        initSegmentDefinition("GS", gsDefinition);
        initSegmentDefinition("GE", geDefinition);
        initSegmentDefinition("IEA", ieaDefinition);
    }
}
