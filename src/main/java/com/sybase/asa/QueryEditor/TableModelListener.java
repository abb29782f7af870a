package com.sybase.asa.QueryEditor;

import java.util.EventListener;

/**
 *  <p>A TableModelListener is told of every change of a query editor
 *  TableModel (not to be confused with javax.swing.event.TableModelListener).</p>
 */
public interface TableModelListener extends EventListener {
	/**
	 *  Called after the table model, or one of its columns, changed.
	 */
	public void tableChanged( TableModelEvent event );
}
