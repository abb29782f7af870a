/*
 * Builds table models whose name quoting and qualification follow the ASE editor properties. When
 * an alias is set, it is used as the column prefix in place of the quoted name.
 */
package com.sybase.asa.QueryEditor;

import java.util.List;

public class DefaultASETableModel extends DefaultTableModel {
  public DefaultASETableModel(String name, boolean flag) {
    super(name, flag);
  }

  public DefaultASETableModel(String tableName) {
    super(tableName);
  }

  public DefaultASETableModel(String tableName, String prefixOwnerName) {
    super(tableName, prefixOwnerName);
  }

  public DefaultASETableModel(String tableName, String prefixOwnerName, String prefixDatabaseName) {
    super(tableName, prefixOwnerName, prefixDatabaseName);
  }
  public DefaultASETableModel(String tableName, List columns) {
    super(tableName, columns);
  }

  /**
   * These settings are read on each call, so a change to the ASE properties affects names built
   * later.
   */
  protected boolean getQuoteNames() {
    return ASEQueryEditorProperties.getQuoteNames();
  }

  protected boolean getFullyQualifyNames() {
    return ASEQueryEditorProperties.getFullyQualifyNames();
  }


    public void setAlias(String alias) {
      _tableAlias = alias;
      fireTableChanged(this, 25);
    }
  public String getTableAsPrefix() {
    // A null or empty alias falls back to the quoted table name.
    if( _tableAlias != null && _tableAlias.length() > 0 ) {
      return _tableAlias;
    }
    return getQuotedName();
  }

  public TableModel copy() {
    DefaultASETableModel dMod = new DefaultASETableModel(_tableName, _ownerName, _databaseName);
    // The copy keeps the table name, owner, database and alias, and setAlias fires a change event
    // on the new model.
    dMod.setAlias(_tableAlias);

    return dMod;
  }
}
