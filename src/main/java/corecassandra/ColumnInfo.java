package corecassandra;

import JalneLia.FrameBuffer;

import java.sql.Types;

/**
 * One result column: its keyspace, table, name and CQL type, and the java.sql.Types code that type maps to.
 */
public class ColumnInfo
{
	public final String keyspace;
	public final String table;
	public final String name;
	public final String cqlType;

	public ColumnInfo(String keyspace, String table, String name, String cqlType)
	{
		this.keyspace = keyspace;
		this.table = table;
		this.name = name;
		this.cqlType = cqlType;
	}

	/**
	 * Collections, tuples, user types, uuids, inet and durations have no SQL counterpart and map to OTHER.
	 */
	public int getSqlType()
	{
		switch (cqlType.toLowerCase())
		{
			case "ascii": case "text": case "varchar": return Types.VARCHAR;
			case "tinyint": return Types.TINYINT;
			case "smallint": return Types.SMALLINT;
			case "int": return Types.INTEGER;
			case "bigint": case "counter": return Types.BIGINT;
			case "varint": return Types.NUMERIC;
			case "decimal": return Types.DECIMAL;
			case "float": return Types.REAL;
			case "double": return Types.DOUBLE;
			case "boolean": return Types.BOOLEAN;
			case "timestamp": return Types.TIMESTAMP;
			case "date": return Types.DATE;
			case "time": return Types.TIME;
			case "blob": return Types.VARBINARY;
			default: return Types.OTHER;
		}
	}

	/**
	 * The decimal digits of the numeric types and the characters of the time types; 0 where no size applies.
	 */
	public int getPrecision()
	{
		switch (getSqlType())
		{
			case Types.TINYINT: return 3;
			case Types.SMALLINT: return 5;
			case Types.INTEGER: return 10;
			case Types.BIGINT: return 19;
			case Types.REAL: return 7;
			case Types.DOUBLE: return 15;
			case Types.BOOLEAN: return 1;
			case Types.DATE: return 10;
			case Types.TIME: return 18;
			case Types.TIMESTAMP: return 23;
			default: return 0;
		}
	}

	/**
	 * The class of the values getObject returns: the session's Java values, with the time types as java.sql types.
	 */
	public String getClassName()
	{
		String t = FrameBuffer.baseType(cqlType);
		switch (getSqlType())
		{
			case Types.VARCHAR: return "java.lang.String";
			case Types.TINYINT: return "java.lang.Byte";
			case Types.SMALLINT: return "java.lang.Short";
			case Types.INTEGER: return "java.lang.Integer";
			case Types.BIGINT: return "java.lang.Long";
			case Types.NUMERIC: return "java.math.BigInteger";
			case Types.DECIMAL: return "java.math.BigDecimal";
			case Types.REAL: return "java.lang.Float";
			case Types.DOUBLE: return "java.lang.Double";
			case Types.BOOLEAN: return "java.lang.Boolean";
			case Types.TIMESTAMP: return "java.sql.Timestamp";
			case Types.DATE: return "java.sql.Date";
			case Types.TIME: return "java.sql.Time";
		}
		if (t.equals("uuid") || t.equals("timeuuid")) return "java.util.UUID";
		if (t.equals("inet")) return "java.net.InetAddress";
		if (t.equals("list") || t.equals("tuple")) return "java.util.List";
		if (t.equals("set")) return "java.util.Set";
		if (t.equals("map")) return "java.util.Map";
		return "[B";
	}
}
