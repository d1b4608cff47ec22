package JalneLia;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A frame the server sent, with the readers of the protocol's notations its subclasses decode
 * their bodies with.
 */
public class CqlResponse
{
	Header header;

	public Header getHeader()
	{
		return header;
	}

	/**
	 * The frame header fields a caller needs: the protocol version and the stream id.
	 */
	public static class Header
	{
		private final byte version;
		private final short streamId;

		public Header(byte version, short streamId)
		{
			this.version = version;
			this.streamId = streamId;
		}

		public byte getVersion()
		{
			return version;
		}

		public short getStreamId()
		{
			return streamId;
		}
	}

	static String readString(ByteBuffer b)
	{
		// & 0xFFFF makes the [short] length unsigned: 0xFFFF reads as 65535, not -1.
		byte[] s = new byte[b.getShort() & 0xFFFF];
		b.get(s);
		return new String(s, StandardCharsets.UTF_8);
	}

	static String[] readStringList(ByteBuffer b)
	{
		// The count is unsigned, as in readString.
		String[] list = new String[b.getShort() & 0xFFFF];
		for (int i = 0; i < list.length; i++)
		{
			list[i] = readString(b);
		}
		return list;
	}

	// A [bytes] value as a view of its bytes, or null for a negative length.
	static ByteBuffer readBytes(ByteBuffer b)
	{
		int n = b.getInt();
		if (n < 0)
		{
			return null;
		}
		// The slice shares its bytes with the frame buffer, and b's position then moves past the n
		// bytes.
		ByteBuffer v = b.slice(b.position(), n);
		b.position(b.position() + n);
		return v;
	}

	static byte[] toArray(ByteBuffer v)
	{
		if (v == null)
		{
			return null;
		}
		byte[] a = new byte[v.remaining()];
		// duplicate leaves v's position unchanged, so v can be read again.
		v.duplicate().get(a);
		return a;
	}

	static byte[] readShortBytes(ByteBuffer b)
	{
		// The length is unsigned: 0x8000 reads as 32768.
		byte[] a = new byte[b.getShort() & 0xFFFF];
		b.get(a);
		return a;
	}
}
