/*
 * Decodes the body of a RESULT frame into Java values. The constructor reads the kind and
 * branches: rows read their metadata through readMetadata and readType, then each cell through
 * decode; set_keyspace and schema_change keep a keyspace name; prepared reads two metadata blocks,
 * the first becoming the PreparedMetadata. Each readMetadata call replaces the column arrays, so
 * after a PREPARE answer the column getters describe the result columns, not the bind markers.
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
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A RESULT frame: void, rows (column specs, values decoded to Java, paging state), set_keyspace,
 * prepared (id and bind-marker types, plus the result columns) or schema_change.
 */
public class ResultResponse extends CqlResponse
{
	// CQL type names by native type id; 0x0A was text in earlier versions.
	private static final String[] NATIVE_TYPES = {null, "ascii", "bigint", "blob", "boolean", "counter", "decimal",
		"double", "float", "int", "text", "timestamp", "uuid", "text", "varint", "timeuuid", "inet", "date", "time",
		"smallint", "tinyint", "duration"};

	/**
	 * 2 is rows, 3 set_keyspace, 4 prepared, 5 schema_change; any other kind leaves every field at
	 * its initial value.
	 */
	private final int kind;
	private String keyspace;
	/**
	 * Empty arrays, so a result with no metadata reports zero columns.
	 */
	private String[] columnKeyspaces = new String[0];
	private String[] columnTables = new String[0];
	private String[] columnNames = new String[0];
	private String[] columnTypes = new String[0];
	private final List<Object[]> rows = new ArrayList<>();
	private byte[] pagingState;
	private PreparedMetadata preparedMetadata;

	public ResultResponse(ByteBuffer b, int version) throws UnknownHostException
	{
		kind = b.getInt();
		if (kind == 2)
		{
			readMetadata(b, version);
			for (int n = b.getInt(); n > 0; n--)
			{
				// Each row holds one value per column spec, decoded by that column's type; decode
				// turns a null cell buffer into null.
				Object[] row = new Object[columnTypes.length];
				for (int i = 0; i < row.length; i++)
				{
					row[i] = decode(columnTypes[i], readBytes(b));
				}
				rows.add(row);
			}
		}
		else if (kind == 3)
		{
			keyspace = readString(b);
		}
		else if (kind == 4)
		{
			byte[] id = readShortBytes(b);
			// Protocol v5 puts the result metadata id between the statement id and the metadata.
			byte[] resultId = version >= 5 ? readShortBytes(b) : null;
			readMetadata(b, version);
			// The bind marker types are captured here, before the second readMetadata assigns new
			// arrays for the result columns, so this array keeps the marker types.
			preparedMetadata = new PreparedMetadata(id, resultId, columnTypes);
			readMetadata(b, version);
		}
		else if (kind == 5)
		{
			// Change type and target are skipped; only the keyspace is kept.
			readString(b);
			readString(b);
			keyspace = readString(b);
		}
	}

	// Column specs of rows metadata; a PREPARE answer has two: its bind markers first (with the
	// partition key indexes from protocol v4 on), then its result columns.
	private void readMetadata(ByteBuffer b, int version)
	{
		int flags = b.getInt();
		int count = b.getInt();
		// Only the first block of a PREPARE answer carries partition key indexes from v4 on, and
		// preparedMetadata is still null at that point. Each index is a short: 3 keys skip 6
		// bytes.
		if (kind == 4 && preparedMetadata == null && version >= 4)
		{
			int keys = b.getInt();
			b.position(b.position() + 2 * keys);
		}
		if ((flags & 0x02) != 0)
		{
			// Has-more-pages flag: the paging state to send when asking for the next page.
			pagingState = toArray(readBytes(b));
		}
		if ((flags & 0x08) != 0)
		{
			// Metadata-changed flag: the new result metadata id is read only to skip it.
			readShortBytes(b);
		}
		if ((flags & 0x04) != 0)
		{
			// No-metadata flag: no column specs follow, so count becomes 0 and each row then
			// decodes zero cells.
			count = 0;
		}
		// Global table spec: one keyspace and table precede all columns instead of each column
		// carrying its own.
		boolean global = (flags & 0x01) != 0;
		String ks = global ? readString(b) : null;
		String table = global ? readString(b) : null;
		columnKeyspaces = new String[count];
		columnTables = new String[count];
		columnNames = new String[count];
		columnTypes = new String[count];
		for (int i = 0; i < count; i++)
		{
			columnKeyspaces[i] = global ? ks : readString(b);
			columnTables[i] = global ? table : readString(b);
			columnNames[i] = readString(b);
			columnTypes[i] = readType(b);
		}
	}

	private static String readType(ByteBuffer b)
	{
		// The id is an unsigned short; native ids index NATIVE_TYPES and collection ids recurse
		// for their element types, so a list of maps from int to text reads as list<map<int,
		// text>>.
		int id = b.getShort() & 0xFFFF;
		switch (id)
		{
		case 0x00:
			// Custom type: its class name string stands as the type.
			return readString(b);
		case 0x20:
			return "list<" + readType(b) + ">";
		case 0x21:
			return "map<" + readType(b) + ", " + readType(b) + ">";
		case 0x22:
			return "set<" + readType(b) + ">";
		case 0x30:
			// A user-defined type is named keyspace.name; its field names and types are read only
			// to advance the buffer.
			String udt = readString(b) + "." + readString(b);
			for (int n = b.getShort(); n > 0; n--)
			{
				readString(b);
				readType(b);
			}
			return udt;
		case 0x31:
			StringBuilder sb = new StringBuilder("tuple<");
			for (int n = b.getShort(), i = 0; i < n; i++)
			{
				sb.append(i > 0 ? ", " : "").append(readType(b));
			}
			return sb.append('>').toString();
		default:
			return NATIVE_TYPES[id];
		}
	}

	// Blob, duration, user-defined and custom types stay as byte[].
	static Object decode(String type, ByteBuffer v) throws UnknownHostException
	{
		if (v == null)
		{
			return null;
		}
		String base = FrameBuffer.baseType(type);
		switch (base)
		{
		case "ascii": case "text": case "varchar":
			return StandardCharsets.UTF_8.decode(v).toString();
		case "bigint": case "counter":
			return v.getLong();
		case "int":
			return v.getInt();
		case "smallint":
			return v.getShort();
		case "tinyint":
			return v.get();
		case "boolean":
			return v.get() != 0;
		case "double":
			return v.getDouble();
		case "float":
			return v.getFloat();
		case "decimal":
			int scale = v.getInt();
			// A 4-byte scale, then the unscaled two's-complement integer: scale 2 with unscaled
			// 12345 gives 123.45.
			return new BigDecimal(new BigInteger(toArray(v)), scale);
		case "varint":
			return new BigInteger(toArray(v));
		case "uuid": case "timeuuid":
			// Two longs, most significant half first.
			return new UUID(v.getLong(), v.getLong());
		case "timestamp":
			return new Date(v.getLong());
		case "date":
			// Days are unsigned with the epoch at 2^31: a raw 2^31 is epoch day 0, a raw 2^31 + 1
			// is day 1.
			return LocalDate.ofEpochDay((v.getInt() & 0xFFFFFFFFL) - (1L << 31));
		case "time":
			// Nanoseconds since midnight.
			return LocalTime.ofNanoOfDay(v.getLong());
		case "inet":
			return InetAddress.getByAddress(toArray(v));
		case "tuple":
			List<Object> tuple = new ArrayList<>();
			for (String t: FrameBuffer.typeArgs(type))
			{
				// Elements past the end of the value become null, so a shorter encoded tuple still
				// yields one slot per type.
				tuple.add(v.hasRemaining() ? decode(t, readBytes(v)) : null);
			}
			return tuple;
		case "map":
			String[] kv = FrameBuffer.typeArgs(type);
			Map<Object, Object> map = new LinkedHashMap<>();
			// Starts with an int entry count; each key and value is a length-prefixed buffer
			// decoded by its type argument, and LinkedHashMap keeps the order the server sent.
			for (int n = v.getInt(); n > 0; n--)
			{
				map.put(decode(kv[0], readBytes(v)), decode(kv[1], readBytes(v)));
			}
			return map;
		case "list": case "set":
			String element = FrameBuffer.typeArgs(type)[0];
			Collection<Object> c = base.equals("set") ? new LinkedHashSet<>() : new ArrayList<>();
			// Same int count layout as a map, one buffer per element; LinkedHashSet keeps set
			// elements in server order.
			for (int n = v.getInt(); n > 0; n--)
			{
				c.add(decode(element, readBytes(v)));
			}
			return c;
		default:
			return toArray(v);
		}
	}

	public int getKind()
	{
		return kind;
	}

	public String getKeyspace()
	{
		return keyspace;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnKeyspace(int i)
	{
		return columnKeyspaces[i];
	}

	public String getColumnTable(int i)
	{
		return columnTables[i];
	}

	public String getColumnName(int i)
	{
		return columnNames[i];
	}

	public String getColumnType(int i)
	{
		return columnTypes[i];
	}

	public List<Object[]> getRows()
	{
		return rows;
	}

	public byte[] getPagingState()
	{
		return pagingState;
	}

	public PreparedMetadata getPreparedMetadata()
	{
		return preparedMetadata;
	}
}
