// Stand-in for LitePal's ClusterQuery (the LitePal ORM is not served): the chained select/where/order query over the DataSupport stand-in's SQLite tables.
package org.litepal.crud;

import java.util.List;

/**
 * No limit or offset can be set here, unlike LitePal's ClusterQuery, so find always returns every
 * matching row.
 */
public class ClusterQuery {

	String[] mColumns;
	String[] mConditions;
	String mOrderBy;

	ClusterQuery() {
	}

	public ClusterQuery select(String... columns) {
		mColumns = columns;
		return this;
	}

	public ClusterQuery where(String... conditions) {
		mConditions = conditions;
		return this;
	}

	public ClusterQuery order(String column) {
		mOrderBy = column;
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, mColumns, mConditions, mOrderBy, null);
	}

	public <T> T findFirst(Class<T> modelClass) {
		List<T> list = DataSupport.query(modelClass, mColumns, mConditions, mOrderBy, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public int count(Class<?> modelClass) {
		return DataSupport.count(modelClass, mConditions);
	}
}
