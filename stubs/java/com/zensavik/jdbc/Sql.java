/*
 * Stand-in for the ZensaVik datastore (not the product): the statements
 * its JDBC driver takes, run against a DataStore.
 */
package com.zensavik.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class Sql {
    /** A literal: BigDecimal, String, byte[] or null */
    static class Lit {
        final Object value;

        Lit(Object value) { this.value = value; }
    }

    private final List<Object> toks = new ArrayList<>();
    private int p;

    private Sql(String s) throws SQLException {
        int n = s.length();
        for (int i = 0; i < n; ) {
            char c = s.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if ((c == 'x' || c == 'X') && j < n && s.charAt(j) == '\'') {
                j = s.indexOf('\'', j + 1);
                String hex = s.substring(i + 2, j++);
                byte[] b = new byte[hex.length() / 2];
                for (int k = 0; k < b.length; k++) b[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
                toks.add(new Lit(b));
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                for (; j < n; j++) {
                    if (s.charAt(j) == '\'') {
                        if (j + 1 < n && s.charAt(j + 1) == '\'') j++;
                        else break;
                    }
                    sb.append(s.charAt(j));
                }
                if (j++ >= n) throw new SQLException("Unterminated string in " + s);
                toks.add(new Lit(sb.toString()));
            } else if (Character.isDigit(c) || c == '.' && j < n && Character.isDigit(s.charAt(j))) {
                while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) j++;
                toks.add(new Lit(new BigDecimal(s.substring(i, j))));
            } else if (Character.isLetter(c) || c == '_') {
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_$#".indexOf(s.charAt(j)) >= 0)) j++;
                toks.add(s.substring(i, j).toUpperCase());
            } else {
                toks.add(String.valueOf(c));
            }
            i = j;
        }
        if (!toks.isEmpty() && ";".equals(toks.get(toks.size() - 1))) toks.remove(toks.size() - 1);
    }

    private Object peek() { return p < toks.size() ? toks.get(p) : null; }

    private boolean accept(String word) {
        if (!word.equals(peek())) return false;
        p++;
        return true;
    }

    private void expect(String word) throws SQLException {
        if (!accept(word)) throw new SQLException("Expected " + word + " at " + peek());
    }

    private String name() throws SQLException {
        Object t = peek();
        if (!(t instanceof String) || !Character.isLetter(((String) t).charAt(0)))
            throw new SQLException("Expected a name at " + t);
        p++;
        return (String) t;
    }

    private String qname() throws SQLException {
        String owner = name();
        expect(".");
        return owner + "." + name();
    }

    private List<String> names() throws SQLException {
        List<String> names = new ArrayList<>();
        expect("(");
        do names.add(name()); while (accept(","));
        expect(")");
        return names;
    }

    private Object value() throws SQLException {
        if (accept("NULL")) return null;
        boolean negative = accept("-");
        Object t = peek();
        if (!(t instanceof Lit)) throw new SQLException("Expected a value at " + t);
        p++;
        Object v = ((Lit) t).value;
        return negative ? ((BigDecimal) v).negate() : v;
    }

    private long longValue() throws SQLException {
        return ((BigDecimal) value()).longValueExact();
    }

    private int intValue() throws SQLException {
        return (int) longValue();
    }

    private Column column() throws SQLException {
        String name = name();
        String type = name();
        int length = 0, scale = 0;
        boolean scaleGiven = false;
        if (accept("(")) {
            length = intValue();
            if (scaleGiven = accept(",")) scale = intValue();
            expect(")");
        }
        Column c = new Column(name, type, length, scale, scaleGiven);
        while (true) {
            if (accept("NOT")) {
                expect("NULL");
                c.notNull = true;
            } else if (accept("PRIMARY")) {
                expect("KEY");
                c.primaryKey = true;
            } else if (!accept("NULL")) {
                return c;
            }
        }
    }

    private List<Column> columns() throws SQLException {
        List<Column> cols = new ArrayList<>();
        List<String> pk = new ArrayList<>();
        expect("(");
        do {
            if (accept("PRIMARY")) {
                expect("KEY");
                pk = names();
            } else {
                cols.add(column());
            }
        } while (accept(","));
        expect(")");
        for (Column c : cols) c.primaryKey |= pk.contains(c.name);
        return cols;
    }

    /** Run one statement in the transaction; returns the number of rows changed */
    static int execute(DataStore.Txn tx, String sql) throws SQLException {
        return new Sql(sql).run(tx);
    }

    private int run(DataStore.Txn tx) throws SQLException {
        DataStore ds = tx.store();
        String verb = name();
        int count = 0;
        if (verb.equals("CREATE")) {
            boolean unique = accept("UNIQUE");
            boolean hash = accept("HASH");
            if (accept("TABLE")) {
                ds.createTable(tx, qname(), columns());
            } else if (accept("INDEX")) {
                String q = qname();
                expect("ON");
                ds.createIndex(tx, q, qname(), names(), unique, hash);
            } else if (accept("VIEW")) {
                String q = qname();
                expect("AS");
                ds.createView(tx, q);
                // The query after AS is skipped unread and the view keeps no definition, unlike
                // SQL, where that query gives the view its rows.
                p = toks.size();
            } else {
                expect("SEQUENCE");
                String q = qname();
                long incr = 1, min = 1, max = Long.MAX_VALUE;
                boolean cycle = false;
                while (peek() != null) {
                    if (accept("INCREMENT")) {
                        expect("BY");
                        incr = longValue();
                    } else if (accept("MINVALUE")) {
                        min = longValue();
                    } else if (accept("MAXVALUE")) {
                        max = longValue();
                    } else {
                        expect("CYCLE");
                        cycle = true;
                    }
                }
                ds.createSequence(tx, q, incr, min, max, cycle);
            }
        } else if (verb.equals("DROP")) {
            if (accept("TABLE")) ds.dropTable(tx, qname());
            else if (accept("INDEX")) ds.dropIndex(tx, qname());
            else if (accept("VIEW")) ds.dropView(tx, qname());
            else if (accept("SEQUENCE")) ds.dropSequence(tx, qname());
            else throw new SQLException("Cannot drop " + peek());
        } else if (verb.equals("TRUNCATE")) {
            expect("TABLE");
            ds.truncate(tx, qname());
        } else if (verb.equals("ALTER")) {
            expect("TABLE");
            String q = qname();
            if (accept("ADD")) ds.alterTable(tx, q, columns(), null);
            else {
                expect("DROP");
                ds.alterTable(tx, q, null, names());
            }
        } else if (verb.equals("INSERT")) {
            expect("INTO");
            Table t = ds.table(qname());
            // Only VALUES with one value per column, in table order, is parsed. SQL also accepts a
            // column list and INSERT ... SELECT.
            expect("VALUES");
            expect("(");
            List<Object> values = new ArrayList<>();
            do values.add(value()); while (accept(","));
            expect(")");
            if (values.size() != t.columns.size()) throw new SQLException("Wrong number of values for " + t.name);
            Object[] row = new Object[values.size()];
            for (int i = 0; i < row.length; i++) row[i] = t.columns.get(i).parse(values.get(i));
            ds.insert(tx, t, row, false);
            count = 1;
        } else if (verb.equals("UPDATE")) {
            String q = qname();
            expect("SET");
            List<String> cols = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            do {
                cols.add(name());
                expect("=");
                values.add(value());
            } while (accept(","));
            // WHERE is required and takes a single col = value test. In SQL the clause is
            // optional, and leaving it out changes every row.
            expect("WHERE");
            String col = name();
            expect("=");
            count = ds.update(tx, q, cols, values, col, value());
        } else if (verb.equals("DELETE")) {
            expect("FROM");
            String q = qname();
            expect("WHERE");
            String col = name();
            expect("=");
            count = ds.delete(tx, q, col, value());
        } else if (verb.equals("COMMIT")) {
            ds.commit(tx);
        } else if (verb.equals("ROLLBACK")) {
            ds.rollback(tx);
        } else if (verb.equals("CALL")) {
            String proc = name();
            expect("(");
            List<Object> args = new ArrayList<>();
            do args.add(value()); while (accept(","));
            expect(")");
            if (proc.equals("TTXLABOOKMARKCREATE")) ds.createBookmark((String) args.get(0));
            else if (proc.equals("TTXLADELETEBOOKMARK")) ds.deleteBookmark((String) args.get(0));
            else if (proc.equals("TTXLASUBSCRIBE") || proc.equals("TTXLAUNSUBSCRIBE"))
                ds.subscribe(((String) args.get(0)).toUpperCase(), (String) args.get(1), proc.equals("TTXLASUBSCRIBE"));
            else if (proc.equals("TTAPPLICATIONCONTEXT")) ds.setContext(tx, (byte[]) args.get(0));
            else throw new SQLException("Unknown procedure " + proc);
        } else {
            throw new SQLException("Unknown statement " + verb);
        }
        if (peek() != null) throw new SQLException("Unexpected " + peek());
        return count;
    }
}
