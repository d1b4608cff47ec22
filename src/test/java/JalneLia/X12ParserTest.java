/*
 * Checks X12Parser on X12 EDI interchanges: reading delimiters and version from the fixed-width
 * ISA header, validating segments and control numbers with numeric error codes, and writing ISA
 * and ST headers. parse feeds a whole ISA segment to parseInterchange, which sets the parser's
 * delimiters. read then splits further text with a SegmentReader using the delimiters the parser
 * currently holds.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class X12ParserTest
{
	/**
	 * Sender and receiver are padded to 15 characters; the fields near the end carry the
	 * repetition (^) and component (>) separators, and ~ ends the segment.
	 */
	static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *230415*0930*^*00501*000000001*0*T*>~";

	static Segment parse(X12Parser p, String isa)
	{
		return p.parseInterchange(new EdiSource(isa), isa);
	}

	static Segment read(X12Parser p, String text)
	{
		SegmentReader r = new SegmentReader();
		r.setDelimiters(p.getDelimiters());
		r.setSource(new EdiSource(text), null);
		r.read();
		return r.getSegment();
	}

	static int code(X12Parser p, String isa)
	{
		return assertThrows(CoderException.class, () -> p.validateSegment(parse(p, isa))).getCode();
	}

	@Test
	void parsesInterchangeAndWritesHeaders()
	{
		X12Parser p = new X12Parser(true);
		EdiSource src = new EdiSource(ISA + "GS*PO*SENDER*RECEIVER*20230415*0930*7*X*005010~");
		Segment isa = p.parseInterchange(src, src.readSegment('~'));
		Delimiters d = p.getDelimiters();
		// Element separator *, terminator ~, component > and repetition ^ are all taken from the
		// ISA text, along with version 00501.
		assertEquals("ISA*~>^00501", isa.getId() + d.getElementSeparator() + d.getSegmentTerminator() + d.getComponentSeparator()
			+ d.getRepetitionSeparator() + p.getVersion());
		p.validateSegment(isa);
		p.validateControlNumber(isa);
		assertEquals("000000001", p.getInterchangeControlNumber(isa));

		Segment gs = read(p, src.readSegment('~'));
		p.validateSegment(gs);
		// After GS, the reported version is the one from GS, 005010.
		assertEquals("GS 7 005010", p.getSegmentId(gs) + " " + p.getGroupControlNumber(gs) + " " + p.getVersion());

		p.writeIsaHeader(isa);
		// Writing the header sets element 10 to U and element 15 to the component separator.
		assertEquals("U>", isa.getValue(10) + isa.getValue(15));
		Segment st = new Segment();
		p.writeStHeader(new TransactionType(read(p, "ST*850~")), "0001", st);
		assertEquals("ST 850 0001", st.getId() + " " + st.getValue(0) + " " + p.getTransactionControlNumber(st));
		// An ST segment without a control number fails with 1100.
		assertEquals(1100, assertThrows(CoderException.class, () -> p.validateControlNumber(read(p, "ST*850~"))).getCode());

		p.setStrict(true);
		assertEquals("Interchange Date", EdiReader.getFieldDescription(0, "ISA09"));
		p.setShortDateFormat(true);
		// With the short date format, GS field 3 has a minimum length of 6.
		assertEquals(6, p.getSegmentDefinition("GS").getField(3).getMinLength());
	}

	@Test
	void rejectsInvalidSegments()
	{
		X12Parser p = new X12Parser();
		// Codes: 1003 when the interchange does not start with ISA, 1101 for a GS without its
		// version, 1102 for a truncated ISA, 1103 for an impossible calendar day and 1104 for hour
		// 24.
		assertEquals(1003, assertThrows(CoderException.class, () -> parse(p, "GS*PO~")).getCode());
		assertEquals(1101, assertThrows(CoderException.class, () -> p.validateSegment(read(p, "GS*PO*A*B*20230415*0930*7*X~"))).getCode());
		assertEquals(1102, code(p, "ISA*00*          *00~"));
		assertEquals(1103, code(p, ISA.replace("*230415*", "*230231*")));
		assertEquals(1104, code(p, ISA.replace("*0930*", "*2460*")));
		String shortSender = ISA.replace("SENDER         ", "SENDER");
		// A sender shorter than its padded width fails with 1099 unless lenient length is on; an
		// extra digit in a one-digit field still fails then, and passes only when length
		// validation is off.
		assertEquals(1099, code(p, shortSender));
		p.setLenientLength(true);
		p.validateSegment(parse(p, shortSender));
		assertEquals(1099, code(p, ISA.replace("*0*T*", "*00*T*")));
		p.setValidateLengths(false);
		p.validateSegment(parse(p, ISA.replace("*0*T*", "*00*T*")));
	}

	@Test
	void readsRepetitionSeparatorOnlyWhenAskedFrom404()
	{
		X12Parser p = new X12Parser();
		parse(p, ISA);
		// No repetition separator is read until setUseRepetition is on.
		assertEquals(0, p.getDelimiters().getRepetitionSeparator());
		p.setUseRepetition(true);
		parse(p, ISA.replace("*00501*", "*00401*"));
		assertEquals(0, p.getDelimiters().getRepetitionSeparator());
		// With U in the separator position, or a version before 00404, the separator stays 0;
		// version 00404 reads '^'.
		parse(p, ISA.replace("*^*", "*U*"));
		assertEquals(0, p.getDelimiters().getRepetitionSeparator());
		parse(p, ISA.replace("*00501*", "*00404*"));
		assertEquals('^', p.getDelimiters().getRepetitionSeparator());
	}
}
