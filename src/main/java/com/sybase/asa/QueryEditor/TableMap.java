package com.sybase.asa.QueryEditor;

import javax.swing.table.AbstractTableModel;

/**
 * Wraps another Swing table model, forwards calls to it, and re-fires its change events to this
 * wrapper's own listeners.
 */
public 
class TableMap extends AbstractTableModel implements javax.swing.event.TableModelListener
{
    
    protected javax.swing.table.TableModel model;
    
    public javax.swing.table.TableModel getModel()
    {
        return model;
    }
    
    /**
     * Registers as a listener on the new model. A null model throws here.
     */
    public void setModel(javax.swing.table.TableModel model)
    {
        this.model = model;
        model.addTableModelListener(this);
    }
    
    // By default, implement TableModel by forwarding all messages 
    // to the model. 
    
    public Object getValueAt(int aRow, int aColumn)
    {
        return model.getValueAt(aRow, aColumn);
    }
    
    public void setValueAt(Object aValue, int aRow, int aColumn)
    {
        model.setValueAt(aValue, aRow, aColumn);
    }
    
    public int getRowCount()
    {
        // sometimes method called, even though no model set
        if ( model == null )
        {
        }
        
        // Row and column counts return 0 without a model, so a table can query them early. The
        // other methods need a model.
        return ( ( model == null )
                 ? 0
                 : model.getRowCount() );
    }
    
    public int getColumnCount()
    {
        return ( (model == null)
                 ? 0
                 : model.getColumnCount() );
    }
    
    public String getColumnName(int aColumn)
    {
        return model.getColumnName(aColumn);
    }
    
    public Class getColumnClass(int aColumn)
    {
        return model.getColumnClass(aColumn);
    }
    
    public boolean isCellEditable(int row, int column)
    {
        return model.isCellEditable( row, column );
    }
    
    
    //
    // Implementation of the TableModelListener interface, 
    //
    // By default forward all events to all the listeners. 
    public void tableChanged(javax.swing.event.TableModelEvent e)
    {
        // The same event object is re-fired, so its source is still the wrapped model.
        fireTableChanged(e);
    }
}
