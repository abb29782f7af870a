package com.sybase.asa.QueryEditor;

/**
 *  <p>A GroupByModel is one element of the GROUP BY clause: a column, or a
 *  CUBE, ROLLUP or parenthesised set of columns.  <code>toString()</code>
 *  supplies the display text.</p>
 */
public interface GroupByModel {
	/**
	 *  Returns the element as it is written in SQL.
	 */
	public String getQuotedName();
}
