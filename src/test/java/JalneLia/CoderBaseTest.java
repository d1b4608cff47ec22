/*
 * Checks the coder factory: which coder class each method id yields when asked for an encoder or a
 * decoder, the first property a descriptor supplies, and the bound check on decoder properties.
 */
package JalneLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CoderBaseTest
{
	@Test
	void createsLzmaDecoderWithPropertiesFromDescriptor()
	{
		CoderBase coder = CoderBase.createCoder(CoderDescriptor.forId(196865L), false);
		assertInstanceOf(LzmaDecoder.class, coder);
		assertEquals("LZMA", coder.name);
		// The decoder's first property starts at 1 << 24, which is 16777216. Changing the encoder
		// property afterwards does not change what a freshly created encoder gets, as the last
		// assertion shows.
		assertEquals(1 << 24, coder.getDecoderProperty(0).getValue());
		coder.initialize();
		coder.setEncoderProperty(0, new DecoderProperty(1 << 20, 1 << 12));
		assertEquals(1 << 20, coder.getEncoderProperty(0).getValue());
		assertEquals(1 << 24, CoderBase.createCoder(CoderDescriptor.forId(196865L), true).getEncoderProperty(0).getValue());
	}

	@Test
	void mapsEachMethodId()
	{
		// Ids come in pairs so that the i % 2 == 0 flag requests an encoder at even indexes and a
		// decoder at odd ones. For example, index 0 gives LzmaEncoder and index 1 gives
		// LzmaDecoder.
		long[] ids = { 196865L, 196865L, 33L, 33L, 50528515L, 3L, 262658L, 0L, 262408L, 116459265L };
		Class<?>[] types = { LzmaEncoder.class, LzmaDecoder.class, Lzma2Encoder.class, Lzma2Decoder.class, FilterCoder.class,
			FilterCoder.class, BZip2Coder.class, CopyCoder.class, DeflateCoder.class, AesCoder.class };
		for (int i = 0; i < ids.length; i++)
		{
			CoderBase coder = CoderBase.createCoder(CoderDescriptor.forId(ids[i]), i % 2 == 0);
			assertEquals(types[i], coder.getClass());
			assertEquals(ids[i], coder.getProps().id);
		}
		// A known descriptor may still have no coder, an unknown id has no descriptor at all, and
		// a subclass constructed directly with an unknown id throws.
		assertNull(CoderBase.createCoder(CoderDescriptor.forId(197633L), false));
		assertNull(CoderDescriptor.forId(5L));
		assertThrows(CoderException.class, () -> new CoderBase(5L)
		{
			public void initialize()
			{
			}
		});
	}

	@Test
	void validateRejectsValueBelowPositiveBound()
	{
		CoderBase coder = new Lzma2Decoder();
		coder.setDecoderProperty(0, new DecoderProperty(1 << 12, 1 << 12));
		coder.validate();
		// With a bound of 0 the value 5 passes validate. With a bound of 1 << 12, the value 1 <<
		// 11 falls below it, so initialize is expected to throw.
		coder.setDecoderProperty(0, new DecoderProperty(5, 0));
		coder.validate();
		coder.setDecoderProperty(0, new DecoderProperty(1 << 11, 1 << 12));
		assertThrows(CoderException.class, coder::initialize);
	}
}
