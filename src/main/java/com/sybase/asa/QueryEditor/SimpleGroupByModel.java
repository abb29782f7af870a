/*
 * Wraps one column as a GROUP BY element. Its quoted and plain text both come from that column,
 * which must be non-null.
 */
package com.sybase.asa.QueryEditor;

class SimpleGroupByModel implements GroupByModel
{
	ColumnModel _column = null;

	SimpleGroupByModel(ColumnModel column)
	{
		_column = column;
	}

	public String getQuotedName()
	{
		return _column.getQuotedName();
	}

	public String toString()
	{
		return _column.toString();
	}

	ColumnModel getColumnModel()
	{
		return _column;
	}

	void setColumnModel(ColumnModel column)
	{
		_column = column;
	}
}
