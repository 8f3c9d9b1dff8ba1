// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * The where clause of DbUtils.delete: conditions joined by AND, each value bound as a parameter.
 */
public class WhereBuilder {

	private final StringBuilder clause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** A clause of one condition, e.g. b("userId", "=", 3). */
	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		// xUtils writes each value into the SQL text; this stub binds it as a parameter instead.
		clause.append(clause.length() == 0 ? "" : " AND ").append('"').append(columnName).append("\" ").append(op).append(" ?");
		args.add(String.valueOf(value));
		return this;
	}

	public String getClause() {
		return clause.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
