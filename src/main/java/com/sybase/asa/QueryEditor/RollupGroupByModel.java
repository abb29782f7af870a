/*
 * A GROUP BY element that applies ROLLUP to a list of columns. getQuotedName joins each column's
 * quoted name, and toString joins their plain text. For example, columns a and b give "ROLLUP( a,
 * b )".
 */
package com.sybase.asa.QueryEditor;

import java.util.ArrayList;
import java.util.List;

class RollupGroupByModel implements GroupByModel
{
	List _columnList = new ArrayList();

	/**
	 * A null list becomes a new empty one, so the loops never see null. Any other list is kept by
	 * reference.
	 */
	void setColumns(List columnList)
	{
		if (columnList == null)
			_columnList = new ArrayList();
		else
			_columnList = columnList;
	}

	List getColumns()
	{
		return _columnList;
	}

	public String getQuotedName()
	{
		StringBuffer qname = new StringBuffer(100);

		qname.append("ROLLUP( ");

		for (int i = 0, c = _columnList.size(); i < c; i++)
		{
			if (i > 0)
				qname.append(", ");
			qname.append(((ColumnModel) _columnList.get(i)).getQuotedName());
		}

		qname.append(" )");

		return qname.toString();
	}

	public String toString()
	{
		StringBuffer qname = new StringBuffer(100);

		qname.append("ROLLUP( ");

		for (int i = 0, c = _columnList.size(); i < c; i++)
		{
			if (i > 0)
				qname.append(", ");
			qname.append(_columnList.get(i).toString());
		}

		qname.append(" )");

		return qname.toString();
	}
}
