/*
 * Parses and formats SQL column type declarations from a token stream. parseTypeSpec matches a
 * type name against an optional list of allowed types, preferring multi-word entries, then
 * collects any parenthesized parameters. parseColumnDefinition builds on it to read a column name,
 * a type, a length and scale, and an optional PRIMARY KEY. formatType and buildColumnDefinition go
 * the other way, turning a ColumnDefinition back into text.
 */
package JalneLia;

import java.util.ArrayList;

public class DialectUtilities {

  /**
   * Consumes the type name and any parenthesized parameter list that follows it. With a type list
   * it returns the list's own spelling of the matching type and rejects names not in the list;
   * without a list any token is accepted.
   */
  public static TypeSpec parseTypeSpec(TokenStream tk, String[] typeList) throws Exception {
    Token token = tk.next();

    String type = null;
    if (typeList != null) {
      tk.peek();

      // first of all look for types that are more than one word in length
      String singleWordMatch = null;
      String multiWordMatch = null;
      // Multi-word entries win: the loop stops at the first one that matches, while a single-word
      // match only records the latest matching entry and scanning goes on.
      for (int i = 0; i < typeList.length; i++) {
        String etype = typeList[i];
        int spctoken = countChar(etype, ' ');
        if (spctoken <= 0) {
          if (StringUtil.equalsIgnoreCase(token.text, etype)) {
            singleWordMatch = etype;
          }
          continue;
        }

        // retrieve the next set of tokens
        Token[] jtokens = tk.peekAhead(spctoken);
        String jstring = joinTokens(jtokens);
        // The comparison ignores case. The candidate is the current token joined
        // with the next spctoken tokens by single spaces.
        if (!StringUtil.equalsIgnoreCase(etype, token.text + " " + jstring)) {
          continue;
        }

        // we have a match
        multiWordMatch = etype;
        // The extra words are consumed only after a match, so candidates that fail leave the
        // stream untouched.
        for (int j = 0; j < spctoken; j++) {
          tk.next();
        }
        break;
      }

      if (multiWordMatch != null || singleWordMatch != null) {
        type = multiWordMatch != null ? multiWordMatch : singleWordMatch;
      }
    }
    else type = token.text;

    if (type == null) {
      throw ErrorFactory.create("DialectUtilities", "Invalid data type formatter.");
    }

    // read the field length and decimal precision (if any) from the token stream
    token = tk.peek();
    ArrayList aparms = new ArrayList();
    // For "NUMERIC(10, 2)" the parameters become "10" and "2"; without "(" the list stays empty.
    if (token.is("(")) {
      // consume the open parenthesis
      tk.next();

      while (!tk.isEnd()) {
        token = tk.next();
        if (token.type == TokenType.Null) {
          throw ErrorFactory.create("DialectUtilities", "Invalid data type formatter.");
        }

        // A comma is skipped by taking the token after it.
        if (token.is(",")) {
          // consume the comma
          token = tk.next();
        }
        // If the stream ends before ")", the parameters read so far are kept.
        if (token.is(")")) {
          break;
        }
        aparms.add(token.text);
      }
    }

    return new TypeSpec(type, (String[]) aparms.toArray(new String[aparms.size()]));
  }

  public static String formatType(String type, String size, String scale) {
    // Scale is ignored when there is no size; ("VARCHAR", "20", null) gives "VARCHAR(20)" and
    // ("NUMERIC", "10", "2") gives "NUMERIC(10,2)".
    if (StringUtil.isNullOrEmpty(size)) {
      return type;
    }

    if (StringUtil.isNullOrEmpty(scale)) {
      return type + "(" + size + ")";
    }

    return type + "(" + size + "," + scale + ")";
  }

  public static String buildColumnDefinition(ColumnDefinition column, SqlDialect dialect) {
    StringBuilder sb = new StringBuilder();
    // The result starts with a space, and the name is normalized for the dialect before it is
    // quoted.
    sb.append(" ").append(dialect.quoteIdentifier(Identifiers.normalize(column.name, dialect)));
    sb.append(" ").append(formatType(column.dataType, column.length, column.scale));
    if (column.primaryKey) {
      sb.append(" PRIMARY KEY");
    }
    if (!StringUtil.isNullOrEmpty(column.defaultValue)) {
      // The default text is appended as given, without quoting.
      sb.append(" DEFAULT ").append(column.defaultValue);
    }
    return sb.toString();
  }

  public static ColumnDefinition parseColumnDefinition(TokenStream tk, String[] typeList, SqlDialect tokenMapping) throws Exception {
    Token token = tk.next();
    ColumnDefinition column = new ColumnDefinition();

    column.name = resolveName(token, tokenMapping);

    TypeSpec typeSpec = parseTypeSpec(tk, typeList);
    column.dataType = typeSpec.getName();
    // Only the first two parameters are used, as length and scale; any others are ignored.
    if (typeSpec.getParameters().length >= 1) {
      column.length = typeSpec.getParameters() [0];
    }

    if (typeSpec.getParameters().length >= 2) {
      column.scale = typeSpec.getParameters() [1];
    }

    if (tk.peek().is("PRIMARY")) {
      tk.next();  // consume the token
      // PRIMARY must be followed by KEY, which tk.expect checks.
      tk.expect("KEY");
      column.primaryKey = true;
    }

    return column;
  }

  public static String resolveName(Token token, SqlDialect tokenMapping) throws Exception {
    String s = null;
    if (tokenMapping != null) {
      s = tokenMapping.normalizeIdentifier(token);
    }

    // Falls back to the raw token text when there is no mapping or the mapping gives null or an
    // empty string.
    if (StringUtil.isNullOrEmpty(s)) {
      return token.text;
    }
    return s;
  }

  public static String formatColumnList(FunctionCall expr, FormatContext formatter) throws Exception {
    StringBuilder buf = new StringBuilder();
    NodeList arguments = expr.getArguments();
    // No arguments gives null rather than empty brackets; two arguments a and b give "-(a, b)".
    if (arguments.size() == 0) return null;
    buf.append("-(");
    for (int i = 0; i < arguments.size(); i++) {
      if (i > 0) {
        buf.append(", ");
      }
      buf.append(formatter.format( (SqlExpression) arguments.get(i)));
    }
    buf.append(")");
    return buf.toString();
  }

  private static int countChar(String val, char token) {
    int result = 0;
    // A null string counts as zero.
    if (val == null) return result;

    for (int i = 0; i < val.length(); i++) {
      if (token == val.charAt(i)) result += 1;
    }
    return result;
  }

  private static String joinTokens(Token[] tokens) {
    if (tokens == null || tokens.length == 0) return "";
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < tokens.length; i++) {
      if (i != 0) {
        buf.append(" ");
      }
      buf.append(tokens[i].text);
    }
    return buf.toString();
  }

}
