/*
 * Holds one table reference for the query editor (database, owner, table name, alias and column
 * aliases) plus lists of key links to other tables, and turns them into SQL text. getFullName,
 * getQuotedName and getTableAsPrefix build name strings. Quoting and qualification come from
 * QueryEditorProperties, read on every call. getJoinCondition combines a stored key with another
 * model's prefix to build an equality condition. setName, setOwner, setDatabase and setAlias
 * notify registered TableModelListeners through fireTableChanged; setComputed and setColumnAliases
 * do not. destroy nulls every instance field, which ends the object's use.
 */
package com.sybase.asa.QueryEditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class DefaultTableModel implements TableModel
{
			protected 	String    			_ownerName;
			protected 	String    			_databaseName;
			protected 	String    			_tableName;
			/**
			 * Empty when no alias is set; setAlias wraps a value containing a space in double
			 * quotes.
			 */
			protected 	String    			_tableAlias;
			protected 	List      			_columnAliases;
			/**
			 * When true, getQuotedName returns the bare table name with no quoting or
			 * qualification.
			 */
			protected 	boolean   			_computed;
			/**
			 * Both key lists hold Key objects and are searched in insertion order by
			 * getJoinCondition, exported keys first.
			 */
			protected 	List      			_importedKeys;
			protected 	List      			_exportedKeys;
			protected	EventListenerList	_listenerList;
			/**
			 * Shared by all instances. The computed-table constructor appends it to "derived" and
			 * then increments it, so successive computed tables get derived0, derived1, and so on.
			 */
			protected	static	int			_incremental = 0;

			/**
			 * One key link: the other table's owner, name and column, the key's name, and the
			 * matching column on this table's side.
			 */
			static class Key
			{
							Key(String owner, String tableName, String columnName, String keyName, String thisTableName, String thisColumnName)
							{
								_owner = owner;
								_tableName = tableName;
								_columnName = columnName;
								_keyName = keyName;
								// Both flags compare the key name, ignoring case, with the other
								// table's name and with this table's name; they stay false when
								// keyName is null.
								if (_keyName != null)
								{
									_keyMatchesTable = _keyName.equalsIgnoreCase(_tableName);
									_keyMatchesThisTable = _keyName.equalsIgnoreCase(thisTableName);
								}
								_thisColumnName = thisColumnName;
							}

							String getOwner()
							{
								return _owner;
							}

							String getTableName()
							{
								return _tableName;
							}

							String getColumnName()
							{
								return _columnName;
							}

							String getKeyName()
							{
								return _keyName;
							}

							boolean keyMatchesTable()
							{
								return _keyMatchesTable;
							}

							boolean keyMatchesThisTable()
							{
								return _keyMatchesThisTable;
							}

							String getThisTablesColumnName()
							{
								return _thisColumnName;
							}

							private   String  _owner;
							private   String  _tableName;
							private   String  _columnName;
							private   String  _keyName;
							private   boolean _keyMatchesTable;
							private   boolean _keyMatchesThisTable;
							private   String  _thisColumnName;
			}		// end of class 'Key'

			// DefaultTableModel (String tableName, boolean isComputed)
			//     Constructor.
			public DefaultTableModel(String tableName, boolean isComputed)
			{
				super();

				_importedKeys = new ArrayList();

				_exportedKeys = new ArrayList();

				// The listener list must exist before setAlias runs below, because setAlias fires
				// an event through _listenerList.
				_listenerList = new EventListenerList();

				_ownerName = null;
				_databaseName = null;
				_tableAlias = "";
				_columnAliases = new ArrayList();
				_tableName = tableName;
				setAlias("");

				_computed = isComputed;
				// For example, with _incremental at 3 the alias becomes derived3 and the counter
				// moves to 4.
				if (_computed)
					setAlias("derived" + _incremental++);

				// Owner and database end up empty rather than null, so the name builders skip both
				// qualifiers.
				_ownerName = "";
				_databaseName = "";
			}

			// DefaultTableModel (String tableName)
			//     Constructor.
 			public DefaultTableModel(String tableName)
			{
				super();

				_importedKeys = new ArrayList();

				_exportedKeys = new ArrayList();

				_listenerList = new EventListenerList();

				_ownerName = null;
				_tableName = tableName;
				_tableAlias = "";
				setAlias("");

				_databaseName = "";
				_columnAliases = new ArrayList();
				// Here any non-empty name marks the table as computed and an empty name leaves it
				// false; tableName must not be null.
				if (tableName.length() > 0)
					_computed = true;
				_ownerName = "";
				_databaseName = "";
			}

			// DefaultTableModel (String tableName, String ownerName)
			//     Constructor.
			public DefaultTableModel(String tableName, String ownerName)
			{
				super();

				_importedKeys = new ArrayList();

				_exportedKeys = new ArrayList();

				_listenerList = new EventListenerList();

				// Database stays null; the name builders treat null and empty alike.
				_ownerName = ownerName;
				_databaseName = null;
				_tableAlias = "";
				_columnAliases = new ArrayList();
				_tableName = tableName;
				setAlias("");
			}

			// DefaultTableModel (String tableName, String ownerName, String
			// databaseName)
			// Constructor.
			public DefaultTableModel(String tableName, String ownerName, String databaseName)
			{
				super();

				_importedKeys = new ArrayList();

				_exportedKeys = new ArrayList();

				_listenerList = new EventListenerList();

				_ownerName = ownerName;
				_databaseName = databaseName;
				_tableAlias = "";
				_columnAliases = new ArrayList();
				_tableName = tableName;
				setAlias("");
			}

			// DefaultTableModel (String alias, List names)
			// Constructor.
			public DefaultTableModel(String alias, List names)
			{
				super();

				_importedKeys = new ArrayList();
				_exportedKeys = new ArrayList();
				_listenerList = new EventListenerList();
				_ownerName = null;
				_databaseName = null;
				_tableAlias = "";
				_columnAliases = new ArrayList();

				// names holds the parts of a dotted table reference. For example, [dba, orders]
				// sets owner dba and table orders. Any size other than 2 or 3 uses alias as the
				// table name, and alias is not kept as the alias.
				if (names.size() == 3) // database, owner, table
				{
					_databaseName = (String)names.get(0);
					_ownerName = (String)names.get(1);
					_tableName = (String)names.get(2);
				}
				else if (names.size() == 2)
				{
					_ownerName = (String)names.get(0);
					_tableName = (String)names.get(1);
				}
				else
					_tableName = alias;

				// Only the owner is normalized; with fewer than three parts the database stays
				// null.
				if (_ownerName == null)
					_ownerName = "";

				setAlias("");
			}		// end of function 'DefaultTableModel (String alias,
// List
// names)'.

			public TableModel copy()
			{
				// The copy carries name, owner, database and alias only; it starts with computed
				// false, empty key lists, no column aliases and no listeners.
				DefaultTableModel tm = new DefaultTableModel(_tableName, _ownerName, _databaseName);
				tm.setAlias(_tableAlias);
				return tm;
			}		// end of function 'DefaultTableModel.copy()'.

			// getName ()
			public String getName()
			{
				return _tableName;
			}		// end of function 'DefaultTableModel.getName()'.

			public void setName(String name)
			{
				_tableName = name;
				// setName, setOwner and setDatabase all fire code 24; setAlias fires 25.
				fireTableChanged(this, 24);
			}

			public String getFullName()
			{
				StringBuffer buffer = new StringBuffer(60);
				// Null or empty parts are skipped; for example, database null, owner dba and table
				// orders give dba.orders.
				if (_databaseName != null && _databaseName.length() > 0)
					buffer.append(_databaseName).append(".");

				if (_ownerName != null && _ownerName.length() > 0)
					buffer.append(_ownerName).append(".");

				buffer.append(_tableName);
				return buffer.toString();
			}		// end of function 'DefaultTableModel.getFullName()'.

			// getQuotedName ()
			public String getQuotedName()
			{
				// Computed tables ignore both settings and return the name as stored.
				if (_computed == true)
					return _tableName;

				StringBuffer buffer = new StringBuffer(60);
				if (getQuoteNames())
				{

					// With quoting and qualification on, owner and table are quoted but the
					// database is not, e.g. mydb."dba"."orders"; with qualification off the result
					// is just "orders".
					if (getFullyQualifyNames())
					{
						if (_databaseName != null && _databaseName.length() > 0)
							buffer.append(_databaseName).append(".");

						if (_ownerName != null && _ownerName.length() > 0)
							buffer.append("\"").append(_ownerName).append("\"").append(".");

					}
					buffer.append("\"").append(_tableName).append("\"");
				}
				else
				{
					if (getFullyQualifyNames())
					{
						if (_databaseName != null && _databaseName.length() > 0)
							buffer.append(_databaseName).append(".");

						if (_ownerName != null && _ownerName.length() > 0)
							buffer.append(_ownerName).append(".");
					}
					buffer.append(_tableName);
				}
				return buffer.toString();
			}		// end of function 'DefaultTableModel.getQuotedName()'.

			public String getTableAsPrefix()
			{
				// A non-empty alias takes the place of the table name; with no alias the prefix is
				// getQuotedName().
				if (_tableAlias != null && _tableAlias.length() > 0)
				{
					// With quoting on, alias t1 becomes "t1".
					if (getQuoteNames())
					{
						// Leave an alias that is already quoted as it is.
						if (_tableAlias.startsWith("\"") && _tableAlias.endsWith("\""))
							return _tableAlias;
						else
							return new StringBuffer("\"").append(_tableAlias).append("\"").toString();
					}
					else
						return _tableAlias;
				}
				else
					return getQuotedName();
			}		// end of function 'DefaultTableModel.getTableAsPrefix()'.

			public String getOwner()
			{
				return _ownerName;
			}		// end of function 'DefaultTableModel.getOwner()'.

			public void setOwner(String owner)
			{
				_ownerName = owner;
				fireTableChanged(this, 24);
			}

			// getDatabase ()
			public String getDatabase()
			{
				return _databaseName;
			}		// end of function 'DefaultTableModel.getDatabase()'.

			public void setDatabase(String database)
			{
				_databaseName = database;
				fireTableChanged(this, 24);
			}

			// setComputed (boolean computed)
			public void setComputed(boolean computed)
			{
				_computed = computed;
			}		// end of function 'DefaultTableModel.setComputed
// (boolean
// computed)'.

			// isComputed ()
			public boolean isComputed()
			{
				return _computed;
			}		// end of function 'DefaultTableModel.isComputed()'.

			// setAlias (String tableAlias)
			public void setAlias(String tableAlias)
			{
				// Only the space character is checked, e.g. my table becomes "my table".
				// tableAlias must not be null. The event fires even when the alias is unchanged.
				_tableAlias = tableAlias;
				// Quote the alias if it is not already quoted and it has whitespace
				// characters
				if (_tableAlias.indexOf(' ') != -1)
				{
					if (!(_tableAlias.startsWith("\"") && _tableAlias.endsWith("\"")))
						_tableAlias = new StringBuffer("\"").append(_tableAlias).append("\"").toString();
				}
				fireTableChanged(this, 25);
			}		// end of function 'DefaultTableModel.setAlias
// (String
// tableAlias)'.

			// getAlias ()
			public String getAlias()
			{
				return _tableAlias;
			}		// end of function 'DefaultTableModel.getAlias()'.

			// setColumnAliases (List aliases)
			public void setColumnAliases(List aliases)
			{
				// A null argument becomes an empty list. The given list itself is stored, so later
				// changes by the caller show through.
				if (aliases == null)
					aliases = new ArrayList();
				_columnAliases = aliases;
			}		// end of function
// 'DefaultTableModel.setColumnAliases
// (List
// aliases)'.

			// getColumnAliases ()
			public List getColumnAliases()
			{
				return _columnAliases;
			}		// end of function
// 'DefaultTableModel.getColumnAliases()'.

			// addTableModelListener (TableModelListener listener)
			public void addTableModelListener(TableModelListener model)
			{
				_listenerList.add(TableModelListener.class, model);
			}		// end of function 'DefaultTableModel.addTableModelListener
// (TableModelListener listener)'.

			// removeTableModelListener (TableModelListener listener)
			public void removeTableModelListener(TableModelListener model)
			{
				_listenerList.remove(TableModelListener.class, model);
			}		// end of function
// 'DefaultTableModel.removeTableModelListener
// (TableModelListener listener)'.

			// fireTableChanged (Object source, int tableEvent)
			public void fireTableChanged(Object source, int tableEvent)
			{
				// getListenerList returns class/listener pairs, so the loop steps by two from the
				// last pair. One event is created on first need and shared by every listener
				// notified.
				Object[] listeners = _listenerList.getListenerList();
				TableModelEvent event = null;

				// Process the listeners last to first, notifying those that are
				// interested in this event.
				for (int index = listeners.length - 2; index >= 0; index -= 2)
					if (listeners[index] == TableModelListener.class)
					{
						if (event == null)
							event = new TableModelEvent(source, tableEvent);
						((TableModelListener)listeners[index + 1]).tableChanged(event);
					}
			}

			public String toString()
			{
				// For example, with no alias and owner dba this gives dba.orders; otherwise the
				// stored alias, quotes included.
				if (_tableAlias.length() == 0)
					return getFullName();
				else
					return _tableAlias;
			}		// end of function 'DefaultTableModel.toString()'.

			// addImportedKey (String owner,
			//                 String importedKeyTableName,
			//                 String keyName,
			//                 String
			// importedKeyTableColumnName,
			//                 String exportedKeyTableColumnName)
			public void addImportedKey(String ownerName, String importedKeyTableName, String keyName, String importedKeyTableColumnName, String exportedKeyTableColumnName)
			{
				// The other table's column becomes the Key's column and the exported-side column
				// becomes this table's column. The current _tableName is captured for the
				// name-match flag.
				_importedKeys.add(new Key(ownerName,
						importedKeyTableName,
						importedKeyTableColumnName,
						keyName,
						_tableName,
						exportedKeyTableColumnName));
			}		// end of function

			// addExportedKey (String owner,
			//                 String exportedKeyTableName,
			//                 String keyName,
			//                 String
			// importedKeyTableColumnName,
			//                 String exportedKeyTableColumnName)
			public void addExportedKey(String ownerName, String exportedKeyTableName, String keyName, String importedKeyTableColumnName, String exportedKeyTableColumnName)
			{
				// The column roles are swapped from addImportedKey, so in both lists getColumnName
				// is the other table's column and getThisTablesColumnName is this table's.
				_exportedKeys.add(new Key(ownerName,
						exportedKeyTableName,
						exportedKeyTableColumnName,
						keyName,
						_tableName,
						importedKeyTableColumnName));
			}		// end of function

			// getJoinCondition (TableModel table)
			public String getJoinCondition(TableModel table)
			{
				// The first Key whose owner and table name match table, ignoring case, decides the
				// result, and only its one column pair is used. For example, with quoting off,
				// prefixes o and c and columns id and order_id give o.id = c.order_id. With no
				// match the result is an empty string.
				int count = _exportedKeys.size();
				for (int i = 0; i < count; i++)
				{
					Key k = (Key)_exportedKeys.get(i);
					if (k.getOwner().equalsIgnoreCase(table.getOwner()) && k.getTableName().equalsIgnoreCase(table.getName()))
					{
						StringBuffer buffer = new StringBuffer(100);
						// With quoting on, the column names are quoted too, e.g. "o"."id" =
						// "c"."order_id".
						if (getQuoteNames())
						{
							buffer.append(table.getTableAsPrefix())
									.append(".\"")
									.append(k.getColumnName())
									.append("\" = ");
							buffer.append(getTableAsPrefix()).append(".\"").append(k.getThisTablesColumnName()).append("\"");
						}
						else
						{
							buffer.append(table.getTableAsPrefix()).append(".").append(k.getColumnName()).append(" = ");
							buffer.append(getTableAsPrefix()).append(".").append(k.getThisTablesColumnName());
						}
						return buffer.toString();
					}
				}		// end of for 'i'.

				count = _importedKeys.size();
				for (int i = 0; i < count; i++)
				{
					Key k = (Key)_importedKeys.get(i);
					if (k.getOwner().equalsIgnoreCase(table.getOwner()) && k.getTableName().equalsIgnoreCase(table.getName()))
					{
						StringBuffer buffer = new StringBuffer(100);
						if (getQuoteNames())
						{
							buffer.append(table.getTableAsPrefix())
									.append(".\"")
									.append(k.getColumnName())
									.append("\" = ");
							buffer.append(getTableAsPrefix()).append(".\"").append(k.getThisTablesColumnName()).append("\"");
						}
						else
						{
							buffer.append(table.getTableAsPrefix()).append(".").append(k.getColumnName()).append(" = ");
							buffer.append(getTableAsPrefix()).append(".").append(k.getThisTablesColumnName());
						}
						return buffer.toString();
					}
				}		// end of for 'i'.
				return "";
			}		// end of function 'DefaultTableModel.getJoinCondition
// (TableModel
// table)'.

			// destroy ()
			public void destroy()
			{
				// Listeners are dropped along with the list without being notified.
				_tableName = null;
				_ownerName = null;
				_databaseName = null;
				_tableAlias = null;
				_columnAliases = null;
				_importedKeys = null;
				_exportedKeys = null;
				_listenerList = null;
			}		// end of function 'DefaultTableModel.destroy()'.

			// Accessor for the Preference for Quoting Names.
			protected boolean getQuoteNames()
			{
				// Read on every call, so a changed setting takes effect on the next name built.
				return QueryEditorProperties.getQuoteNames();
			}

			protected boolean getFullyQualifyNames()
			{
				return QueryEditorProperties.getFullyQualifyNames();
			}


	}	// end of class 'DefaultTableModel'.
