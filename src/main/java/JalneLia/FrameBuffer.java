/*
 * Collects a request frame's bytes in a growing array and encodes bound values by their CQL type.
 * Every write ends in writeByte or writeRaw, which grow the array as needed; shorts and ints go
 * high byte first. encode takes the type from the Java value when none is given, strips frozen<..>
 * to find the base type, and encodes collection elements recursively with their type arguments,
 * each as a [bytes] with a 4-byte length. toArray returns only the written bytes.
 */
package JalneLia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A growing big-endian buffer that request frames are written into, in the protocol's notations,
 * with bound values encoded by their CQL type.
 */
public class FrameBuffer
{
	/**
	 * Starts at 256 bytes; size counts the bytes written and is the next free index.
	 */
	private byte[] data = new byte[256];
	private int size;

	public void writeByte(int v)
	{
		// A full array doubles, e.g. from 256 to 512 when the 257th byte arrives.
		if (size == data.length)
		{
			data = Arrays.copyOf(data, size * 2);
		}
		data[size++] = (byte)v;
	}

	public void writeShort(int v)
	{
		// High byte first; the cast in writeByte keeps only the low 8 bits, so 0x1234 gives 0x12
		// then 0x34.
		writeByte(v >> 8);
		writeByte(v);
	}

	public void writeInt(int v)
	{
		// Two shorts, high half first: 0x01020304 gives 01 02 03 04.
		writeShort(v >> 16);
		writeShort(v);
	}

	public void writeRaw(byte[] b)
	{
		if (size + b.length > data.length)
		{
			// Doubling alone may fall short: at size 250 of 256, writing 1000 bytes needs 1250,
			// more than 512, so the needed size is taken.
			data = Arrays.copyOf(data, Math.max(data.length * 2, size + b.length));
		}
		System.arraycopy(b, 0, data, size, b.length);
		size += b.length;
	}

	public void writeString(String s)
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// The length is the UTF-8 byte count, not the char count, so "é" counts 2.
		writeShort(b.length);
		writeRaw(b);
	}

	public void writeLongString(String s)
	{
		writeBytes(s.getBytes(StandardCharsets.UTF_8));
	}

	public void writeBytes(byte[] b)
	{
		if (b == null)
		{
			// A length of -1 with no body marks null; encode returns null for a null value, so a
			// null bound value takes this path.
			writeInt(-1);
			return;
		}
		writeInt(b.length);
		writeRaw(b);
	}

	public void writeShortBytes(byte[] b)
	{
		writeShort(b.length);
		writeRaw(b);
	}

	public byte[] toArray()
	{
		// Arrays.copyOf trims to size, so later writes do not change the returned array.
		return Arrays.copyOf(data, size);
	}

	// A value's bytes in the encoding of its CQL type (taken from the Java value when null).
	static byte[] encode(String type, Object v) throws UnknownHostException
	{
		if (v == null)
		{
			return null;
		}
		if (type == null)
		{
			// With no declared type the Java class decides, e.g. a Long is encoded as bigint.
			type = typeOf(v);
		}
		String base = baseType(type);
		switch (base)
		{
		case "int":
			// A value that is not a Number is parsed as a BigDecimal and then narrowed, so "7"
			// gives 00 00 00 07.
			return ByteBuffer.allocate(4).putInt(toNumber(v).intValue()).array();
		case "bigint": case "counter":
			return ByteBuffer.allocate(8).putLong(toNumber(v).longValue()).array();
		case "smallint":
			return ByteBuffer.allocate(2).putShort(toNumber(v).shortValue()).array();
		case "tinyint":
			return new byte[] {toNumber(v).byteValue()};
		case "double":
			return ByteBuffer.allocate(8).putDouble(toNumber(v).doubleValue()).array();
		case "float":
			return ByteBuffer.allocate(4).putFloat(toNumber(v).floatValue()).array();
		case "boolean":
			// A non-Boolean goes through StringUtil.toBoolean with a false default; true is
			// written as 1, anything else as 0.
			return new byte[] {(byte)((v instanceof Boolean ? (Boolean)v : StringUtil.toBoolean(v.toString(), false)) ? 1 : 0)};
		case "decimal":
			// The scale is written as an int, then the unscaled two's-complement bytes: "1.50" has
			// scale 2 and unscaled 150, giving 00 00 00 02 00 96.
			BigDecimal d = new BigDecimal(v.toString());
			byte[] unscaled = d.unscaledValue().toByteArray();
			return ByteBuffer.allocate(4 + unscaled.length).putInt(d.scale()).put(unscaled).array();
		case "varint":
			return new BigInteger(v.toString()).toByteArray();
		case "uuid": case "timeuuid":
			UUID u = v instanceof UUID ? (UUID)v : UUID.fromString(v.toString());
			return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
		case "timestamp":
			// A Date gives its epoch milliseconds and a Number is taken as milliseconds; other
			// text is parsed by java.sql.Timestamp.valueOf in the JVM's time zone.
			long ms = v instanceof Date ? ((Date)v).getTime() : v instanceof Number ? ((Number)v).longValue() : java.sql.Timestamp.valueOf(v.toString()).getTime();
			return ByteBuffer.allocate(8).putLong(ms).array();
		case "date":
			LocalDate day = v instanceof java.sql.Date ? ((java.sql.Date)v).toLocalDate() : v instanceof LocalDate ? (LocalDate)v : LocalDate.parse(v.toString());
			// Epoch days are shifted by 2^31, so 1970-01-01 is written as 0x80000000 and the next
			// day as 0x80000001.
			return ByteBuffer.allocate(4).putInt((int)(day.toEpochDay() + (1L << 31))).array();
		case "time":
			LocalTime time = v instanceof java.sql.Time ? ((java.sql.Time)v).toLocalTime() : v instanceof LocalTime ? (LocalTime)v : LocalTime.parse(v.toString());
			// Nanoseconds since midnight, so 00:00:01 gives 1000000000.
			return ByteBuffer.allocate(8).putLong(time.toNanoOfDay()).array();
		case "blob":
			return v instanceof ByteBuffer ? CqlResponse.toArray((ByteBuffer)v) : (byte[])v;
		case "inet":
			// A host name is resolved by InetAddress.getByName, which can throw
			// UnknownHostException; the result is the raw 4 or 16 address bytes.
			return (v instanceof InetAddress ? (InetAddress)v : InetAddress.getByName(v.toString())).getAddress();
		case "list": case "set": case "map": case "tuple":
			String[] args = typeArgs(type);
			FrameBuffer fb = new FrameBuffer();
			// A map is its entry count, then each key and value in turn as [bytes], encoded by the
			// first and second type arguments.
			if (base.equals("map"))
			{
				fb.writeInt(((Map<?, ?>)v).size());
				for (Map.Entry<?, ?> e: ((Map<?, ?>)v).entrySet())
				{
					fb.writeBytes(encode(args[0], e.getKey()));
					fb.writeBytes(encode(args[1], e.getValue()));
				}
				return fb.toArray();
			}
			// A tuple has no count, because its type fixes the number of elements.
			if (!base.equals("tuple"))
			{
				fb.writeInt(((Collection<?>)v).size());
			}
			int i = 0;
			for (Object e: (Collection<?>)v)
			{
				// Tuple element i uses type argument i, while list and set elements all use
				// argument 0; tuple<int, text> with (1, "a") encodes an int, then a text.
				fb.writeBytes(encode(args[base.equals("tuple") ? i++ : 0], e));
			}
			return fb.toArray();
		default:
			// Any other type, such as text or a name not listed above, is the UTF-8 of toString.
			return v.toString().getBytes(StandardCharsets.UTF_8);
		}
	}

	private static Number toNumber(Object v)
	{
		// Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
		return v instanceof Number ? (Number)v : new BigDecimal(v.toString());
	}

	private static String typeOf(Object v)
	{
		// Order matters: java.sql.Date and java.sql.Time extend java.util.Date, so they are tested
		// before the timestamp case.
		if (v instanceof Integer) return "int";
		if (v instanceof Long) return "bigint";
		if (v instanceof Short) return "smallint";
		if (v instanceof Byte) return "tinyint";
		if (v instanceof Double) return "double";
		if (v instanceof Float) return "float";
		if (v instanceof Boolean) return "boolean";
		if (v instanceof BigDecimal) return "decimal";
		if (v instanceof BigInteger) return "varint";
		if (v instanceof UUID) return "uuid";
		if (v instanceof java.sql.Date || v instanceof LocalDate) return "date";
		if (v instanceof java.sql.Time || v instanceof LocalTime) return "time";
		if (v instanceof Date) return "timestamp";
		if (v instanceof byte[] || v instanceof ByteBuffer) return "blob";
		if (v instanceof InetAddress) return "inet";
		if (v instanceof Map)
		{
			// Element types come from the first entry only; an empty map defaults to text, giving
			// map<text, text>.
			Map.Entry<?, ?> e = ((Map<?, ?>)v).isEmpty() ? null : ((Map<?, ?>)v).entrySet().iterator().next();
			return e == null ? "map<text, text>" : "map<" + typeOf(e.getKey()) + ", " + typeOf(e.getValue()) + ">";
		}
		if (v instanceof Collection)
		{
			Collection<?> c = (Collection<?>)v;
			// A Set gives set<..> and any other Collection gives list<..>; a List of Integer gives
			// list<int>, and an empty one gives list<text>.
			return (v instanceof Set ? "set<" : "list<") + (c.isEmpty() ? "text" : typeOf(c.iterator().next())) + ">";
		}
		return "text";
	}

	// The type name without frozen<..> and type arguments, in lower case.
	public static String baseType(String type)
	{
		// For example, "frozen<Map<int, text>>" gives "map".
		String t = unfrozen(type);
		int lt = t.indexOf('<');
		return (lt < 0 ? t : t.substring(0, lt)).trim().toLowerCase(Locale.ROOT);
	}

	private static String unfrozen(String type)
	{
		String t = type.trim();
		// Drops the 7-char "frozen<" and the last char, repeating as needed, so
		// frozen<frozen<list<int>>> becomes list<int>.
		return StringUtil.startsWith(t, "frozen<", true) ? unfrozen(t.substring(7, t.length() - 1)) : t;
	}

	// The type arguments of list<..>, set<..>, map<..> or tuple<..>, split at the top-level commas.
	static String[] typeArgs(String type)
	{
		String t = unfrozen(type);
		List<String> args = new ArrayList<>();
		int depth = 0;
		// The scan runs from after the first < up to the last char, which is taken to be the
		// closing >.
		int start = t.indexOf('<') + 1;
		for (int i = start; i < t.length() - 1; i++)
		{
			char c = t.charAt(i);
			if (c == '<')
			{
				// Depth keeps commas in nested brackets with their own type, so map<int,
				// tuple<int, text>> splits into int and tuple<int, text>.
				depth++;
			}
			else if (c == '>')
			{
				depth--;
			}
			else if (c == ',' && depth == 0)
			{
				args.add(t.substring(start, i).trim());
				start = i + 1;
			}
		}
		// The last argument runs from the last top-level comma to the closing bracket.
		args.add(t.substring(start, t.length() - 1).trim());
		return args.toArray(new String[0]);
	}
}
