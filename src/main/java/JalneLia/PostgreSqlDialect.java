/*
 * PostgreSQL rules layered on the generic SQL dialect. It parses `COPY` statements and `ALTER
 * TABLE` actions (add, alter, drop and rename column, add constraint, rename table) from a shared
 * `TokenReader`, leaving the reader just past what it consumed. The formatting methods produce the
 * matching SQL fragments. Each identifier is first passed through `escapeText` with a double quote
 * and then wrapped by the STANDARD quoter. Input it does not recognise is handed to the
 * superclass, or produces null from `parseStatement`.
 */
package JalneLia;

public class PostgreSqlDialect extends SqlDialect {

    /**
     * The one quoter used by every formatting method here, so identifiers are quoted the same way
     * in column definitions, alter actions and primary keys.
     */
    private static final IdentifierFormat identifierQuoter = IdentifierFormat.STANDARD;



    @Override
    public SqlStatement parseStatement(final TokenReader reader) throws Exception {
        // Only `COPY` is handled here. The first token is peeked rather than consumed, so on the
        // null return the reader is left untouched.
        Token token = reader.peek();
        if (token.type == TokenType.Identifier && token.is("COPY")) {
            reader.next(); // consume COPY
            TableReference tableName = SqlParsing.parseTableName(reader, this);
            if (StringUtil.isNullOrEmpty(tableName.getName())) {
                throw reader.error(Messages.localize("Expected table name but statement ended prematurely."));
            }
            // A fresh reference is built from just the catalog, schema and name parts of the
            // parsed one.
            tableName = new TableReference(tableName.getCatalog(), tableName.getSchema(), tableName.getName());
            NodeList columns = new NodeList<>();
            // An optional parenthesised column list follows the table name. Commas are skipped. A
            // quoted name keeps its quote characters, so a quoted `Col A` is stored with its
            // quotes, while an unquoted name is stored as written. Reading stops when the next
            // token is `)`.
            if (reader.peek().is("(")) {
                reader.next(); // consume (
                do {
                    token = reader.next();
                    if (token.is(",")) {
                        token = reader.next();
                    }
                    String name;
                    if (token.quoted) {
                        name = token.openQuote + token.text + token.closeQuote;
                    } else {
                        name = token.text;
                    }
                    columns.add(new ColumnReference(tableName, name));
                } while (!reader.peek().is(")"));
                reader.next(); // consume ")"
            } else {
                // With no column list, the copy applies to every column of the table.
                columns.add(new AllColumns(tableName));
            }
            reader.expect("FROM");
            // After `FROM`, the raw statement text is scanned from the current position for the
            // first single-quoted string, and its contents become the source. For example, `FROM
            // 'data.csv'` yields `data.csv`. If no quote follows, `charAt` runs past the end and
            // throws `StringIndexOutOfBoundsException`.
            String text = reader.getText(); // get the whole thing.
            int offset = reader.getPosition();
            StringBuilder buffer = new StringBuilder();
            while (text.charAt(offset) != '\'') {
                ++offset; // find the opening single quote
            }
            ++offset; // skip the opening single quote
            while (text.charAt(offset) != '\'') {
                buffer.append(text.charAt(offset));
                ++offset;
            }
            ++offset; // skip the closing single quote
            // The reader is moved past the closing quote so that token reading resumes after the
            // quoted source.
            reader.setPosition(offset);
            if (reader.peek().is("WITH")) { // skip WITH; the remainder is kept as options
                reader.next();
            }
            // The options are taken as raw text from after the optional `WITH` to the end of the
            // whole text. The loop below then consumes tokens so the reader ends at the end of the
            // statement.
            String options = text.substring(reader.getPosition());
            while (!reader.isEndOfStatement()) {
                reader.next(); // skip right to the end of the curent statement.
            }
            return new CopyStatement(tableName, columns, buffer.toString(), options, this);
        }

        return null;
    }

    @Override
    public String escapeText(final String s, final String quote, final String escape) throws Exception {
        // Null or empty input is returned unchanged, and an empty quote or escape string turns
        // escaping off. If either argument is null, the escape character defaults to a double
        // quote. Every occurrence of the escape character is then doubled: with escape `"`, the
        // input `a"b` becomes `a""b`.
        if (StringUtil.isNullOrEmpty(s)) return s;
        //
        // Check for no quoting or escaping.
        if ((null != quote && 0 == quote.length())
                || (null != escape && 0 == escape.length())) return s;
        String x = escape;
        //
        // If quote or escape is null, default's them.
        //
        if (null == quote || null == escape) {
            x = "\"";
        }
        char e = x.charAt(0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            //
            // Double each escape character.
            if (c == e) b.append(c);
            b.append(c);
        }
        return b.toString();
    }

    @Override
    public String normalizeIdentifier(final Token token) throws Exception {
        // Quoted identifiers keep their exact text, while unquoted ones go through
        // `StringUtil.foldCase`.
        return token.quoted ? token.text : StringUtil.foldCase(token.text);
    }

    @Override
    public String formatAlterAction(final AlterAction action) throws Exception {
        // Each column form requires exactly one column definition and throws `DialectException`
        // otherwise. The fragment starts with a space so it can be appended directly after the
        // table part. For a column named `price` with `isIfExists` set, the drop form gives ` DROP
        // COLUMN IF EXISTS` followed by the quoted name.
        if (action instanceof ColumnAlterAction) {
            final ColumnAlterAction columnAction = (ColumnAlterAction) action;
            final NodeList<ColumnDefinition> columns = columnAction.getColumns();

            AlterActionType type = columnAction.getActionType();
            if (type == AlterActionType.ADD_COLUMN) {
                if (columns.size() != 1) {
                    throw new DialectException("PostgreSqlDialect", "Add column action must have one column definition.");
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(" ADD COLUMN");
                buffer.append(" ").append(formatColumnDefinition(columns.get(0)));
                return buffer.toString();
            } else if (type == AlterActionType.ALTER_COLUMN) {
                if (columns.size() != 1) {
                    throw new DialectException("PostgreSqlDialect", "Alter column action must have one column definition.");
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(" ALTER COLUMN");
                final ColumnDefinition column = columns.get(0);
                buffer.append(" ").append(identifierQuoter.quote(escapeText(column.name, "\"", "\"")));
                buffer.append(" SET DATA TYPE ").append(DialectUtilities.formatType(column.dataType, column.length, column.scale));
                return buffer.toString();
            } else if (type == AlterActionType.DROP_COLUMN) {
                if (columns.size() != 1) {
                    throw new DialectException("PostgreSqlDialect", "Drop column action must have one column definition.");
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(" DROP COLUMN");
                if (columnAction.isIfExists()) buffer.append(" IF EXISTS");
                final ColumnDefinition column = columns.get(0);
                buffer.append(" ").append(identifierQuoter.quote(escapeText(column.name, "\"", "\"")));
                return buffer.toString();
            } else if (type == AlterActionType.RENAME_TABLE) {
                // Relies on a `RENAME_TABLE` action being a `RenameTableAction`; any other class
                // here fails the cast.
                final RenameTableAction renameAction = (RenameTableAction) columnAction;
                StringBuffer buffer = new StringBuffer();
                buffer.append(" RENAME TO");
                buffer.append(" ").append(identifierQuoter.quote(escapeText(renameAction.getNewName().getName(), "\"", "\"")));
                return buffer.toString();
            } else if (type == AlterActionType.RENAME_COLUMN) {
                final RenameColumnAction renameAction = (RenameColumnAction) columnAction;
                StringBuffer buffer = new StringBuffer();
                buffer.append(" RENAME COLUMN");
                buffer.append(" ").append(identifierQuoter.quote(escapeText(renameAction.getOldColumn().getName(), "\"", "\"")));
                buffer.append(" TO ").append(identifierQuoter.quote(escapeText(renameAction.getNewColumn().getName(), "\"", "\"")));
                return buffer.toString();
            }
        }
        // Non-column actions, and column action types not listed above, fall through to the
        // generic dialect.
        return super.formatAlterAction(action);
    }

    @Override
    public AlterAction parseAlterAction(final TokenReader reader) throws Exception {
        // Dispatches on the first token: ADD, ALTER, DROP or RENAME. Any other token goes to the
        // superclass without anything being consumed here.
        Token token = reader.peek();
        if (token.is("ADD")) {
            final NodeList<ColumnDefinition> columns = new NodeList<>();
            reader.next(); // consume ADD
            // Check for a constraint or constraint index.
            token = reader.peek();
            // `ADD CONSTRAINT` reads a name and then the constraint, while a bare `PRIMARY`,
            // `UNIQUE` or `CHECK` is parsed as an unnamed constraint. Otherwise an optional
            // `COLUMN` keyword is skipped and exactly one column definition is parsed.
            if (token.is("CONSTRAINT")) {
                reader.next(); // consume CONSTRAINT
                final TableReference constraintName = SqlParsing.parseTableName(reader, this);
                final Constraint constraint = SqlParsing.parseConstraint(reader, new ConstraintContext(this));
                return new AddConstraintAction(constraintName, constraint);
            } else if (token.is("PRIMARY") || token.is("UNIQUE") || token.is("CHECK")) {
                final Constraint constraint = SqlParsing.parseConstraint(reader, new ConstraintContext(this));
                return new AddConstraintAction(constraint);
            } else if (token.is("COLUMN")) {
                reader.next();
            }
            //
            // Not a constraint so parse the columns.
            columns.add(parseColumnDefinition(reader));
            return new AddColumnAction(columns, false, false);
        } else if (token.is("ALTER")) {
            reader.next(); // consume ALTER
            // Accepts `ALTER [COLUMN] name [SET DATA] TYPE spec`. Without `SET`, the token checked
            // for `TYPE` is the one peeked just after the name. `SET` without `DATA`, or a missing
            // `TYPE`, returns null.
            token = reader.next(); // either COLUMN or table name
            if (token.is("COLUMN")) {
                token = reader.next(); // get the real column name
            }
            final NodeList<ColumnDefinition> columns = new NodeList<>();
            ColumnDefinition column = new ColumnDefinition();
            column.name = DialectUtilities.resolveName(token, this);
            token = reader.peek(); // look at SET
            if (token.is("SET")) {
                reader.next(); // consume SET
                if (!reader.peek().is("DATA")) return null; // Invalid spec.
                reader.next(); // consume DATA
                token = reader.peek();
            }
            if (token.is("TYPE")) {
                reader.next(); // consume TYPE
                // The type parameters map positionally onto the column. For example,
                // `numeric(10,2)` sets the data type to numeric, the length to 10 and the scale to
                // 2, and `numeric` alone leaves both unset.
                TypeSpec spec = DialectUtilities.parseTypeSpec(reader, null);
                column.dataType = spec.getName();
                // The type parameters are the length and the scale.
                if (spec.getParameters().length >= 1) column.length = spec.getParameters()[0];
                if (spec.getParameters().length >= 2) column.scale = spec.getParameters()[1];
                columns.add(column);
                return new AlterColumnAction(columns);
            }
            //
            // Not what we support.
            return null;
        } else if (token.is("DROP")) {
            reader.next(); // consume DROP
            token = reader.next(); // either COLUMN or table name
            if (token.is("COLUMN")) {
                token = reader.next(); // get the real column name
            }
            boolean ifExists = false;
            // `IF` must be followed by `EXISTS`, or `expect` fails. The token after `EXISTS` is
            // then the column name.
            if (token.is("IF")) {
                reader.expect("EXISTS");
                token = reader.next();
                ifExists = true;
            }
            final NodeList<ColumnDefinition> columns = new NodeList<>();
            ColumnDefinition column = new ColumnDefinition();
            column.name = DialectUtilities.resolveName(token, this);
            columns.add(column);
            return new DropColumnAction(columns, ifExists);
        } else if (token.is("RENAME")) {
            reader.next();
            // `RENAME TO x` renames the table. Otherwise an optional `COLUMN` keyword is skipped,
            // and the form is `old TO new`, with the new name resolved as a bare column reference.
            if (reader.peek().is("TO")) {
                reader.next(); // consume TO
                String name = DialectUtilities.resolveName(reader.next(), this);
                return new RenameTableAction(new TableReference(name));
            } else if (reader.peek().is("COLUMN")) {
                reader.next(); // consume COLUMN
            }
            final ColumnReference oldColumn = SqlParsing.parseColumnReference(reader, this);
            reader.expect("TO"); // consume TO
            String name = DialectUtilities.resolveName(reader.next(), this);
            final ColumnReference newColumn = new ColumnReference(name);
            return new RenameColumnAction(oldColumn, newColumn);
        }
        return super.parseAlterAction(reader);
    }


    @Override
    public String formatColumnDefinition(final ColumnDefinition column) throws Exception {
        // Writes the quoted name, then the type. When an auto-increment value is present, the type
        // becomes `serial` for integer and `bigserial` for bigint, matched case-insensitively, and
        // any other type throws. A default value is appended verbatim, without escaping.
        final StringBuilder buffer = new StringBuilder();
        buffer.append(identifierQuoter.quote(escapeText(column.name, "\"", "\"")));
        //
        // Deal with the autoincrement values seperately.
        if (StringUtil.isNullOrEmpty(column.autoIncrement)) {
            buffer.append(" ").append(DialectUtilities.formatType(column.dataType, column.length, column.scale));
        } else if (StringUtil.equalsIgnoreCase(column.dataType, "integer")) {
            buffer.append(" serial");
        } else if (StringUtil.equalsIgnoreCase(column.dataType, "bigint")) {
            buffer.append(" bigserial");
        } else {
            throw new DialectException("PostgreSQLDialect",
                    "The datatype \"" + column.dataType + "\" does not support auto increment.");
        }

        if (!StringUtil.isNullOrEmpty(column.defaultValue)) buffer.append(" DEFAULT ").append(column.defaultValue);
        return buffer.toString();
    }

    @Override
    public String formatPrimaryKey(final NodeList<ColumnDefinition> columns) throws Exception {
        // Collects the primary-key columns in list order, separated by ", ", and wraps them as
        // `PRIMARY KEY(...)`. If no column is flagged, the superclass decides the result.
        final StringBuilder buffer = new StringBuilder();
        for (ColumnDefinition column : columns) {
            if (column.primaryKey) {
                if (buffer.length() > 0) buffer.append(", ");
                buffer.append(identifierQuoter.quote(escapeText(column.name, "\"", "\"")));
            }
        }
        if (buffer.length() > 0) {
            buffer.insert(0, "PRIMARY KEY(");
            buffer.append(")");
            return buffer.toString();
        }
        return super.formatPrimaryKey(columns);
    }

    @Override
    public ColumnDefinition parseColumnDefinition(final TokenReader reader) throws Exception {
        // Parsing is left to the shared utility, with this dialect passed in for name resolution.
        return DialectUtilities.parseColumnDefinition(reader, null, this);
    }

    @Override
    public String formatExpression(final SqlExpression expression) throws Exception {
        // Only a function call named `NEGATE` is treated here, matched case-insensitively. It is
        // formatted as a column list using this dialect's quoter, and every other expression goes
        // to the superclass.
        if (expression instanceof FunctionCall) {
            final FunctionCall columnList = (FunctionCall) expression;
            if (StringUtil.equalsIgnoreCase(columnList.getName(), "NEGATE")) {
                final FormatContext ctx = FormatContext.forDialect(this);
                ctx.setQuoter(identifierQuoter);
                return DialectUtilities.formatColumnList(columnList, ctx);
            }
        }
        return super.formatExpression(expression);
    }
}
