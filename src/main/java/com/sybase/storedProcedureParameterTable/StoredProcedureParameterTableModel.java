/*
 * Builds a Swing table model of a stored procedure's input and in/out parameters, read once from
 * JDBC procedure-column metadata in the constructor. Each row is a Parameter record, and only the
 * value column is editable; it stores the text the user types. getToolTipText renders one row's
 * metadata as an HTML table with labels from a resource bundle. getCallStatement turns the edited
 * values into a CALL statement with quoted identifiers and, for character and date/time types,
 * quoted literals. Schema and procedure name are taken from the first metadata row.
 */
package com.sybase.storedProcedureParameterTable;

import com.sybase.util.Dbg;

import java.awt.SystemColor;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class StoredProcedureParameterTableModel extends AbstractTableModel
{
	/**
	 * One table row; value starts null and is filled only through setValueAt.
	 */
	static class Parameter
	{
		Parameter(String name, String typeName, String comment, short type, short nullable, short parameterType)
		{
			this.name = name;
			this.value = null;
			this.typeName = typeName;
			this.comment = comment;
			this.sqlType = type;
			this.nullable = nullable;
			this.parmType = parameterType;
		}	
		String name;
		String value;
		String typeName;
		String comment;
		short sqlType;
		short nullable;
		short parmType;
	}

	private static final short NAME_COLUMN		= 0;
	private static final short VALUE_COLUMN		= 1;
	private static final short DATATYPE_COLUMN	= 2;

	/**
	 * Holds Parameter objects in the order the metadata rows arrive, after filtering by parameter
	 * kind.
	 */
	protected ArrayList _parameters;
	protected String[] _columnNames;
	/**
	 * Set from the first metadata row only; both stay null when the procedure has no columns.
	 */
	protected String _procedureSchema = null; 
	protected String _procedureName = null;
	ResourceBundle _bundle = null;

	/**
	 * If the patterns match several procedures, rows of every match are added as parameters, while
	 * schema and name come from the first row. Any SQLException is rethrown after the result set
	 * is closed in the finally block.
	 */
	StoredProcedureParameterTableModel(Connection conn, String catalog, String schemaPattern, 
									String procedureNamePattern) throws SQLException
	{
		ResultSet rs = null;
		_bundle = MessagesBase.getInstance();
		try
		{
			// The column pattern "%" matches every procedure column.
			rs = conn.getMetaData().getProcedureColumns(catalog, schemaPattern, procedureNamePattern, "%"); // NOI18N
			
			_parameters = new ArrayList();
			while (rs.next())
			{
				// Get some procedure data.
				if (_procedureSchema == null)
				{
					_procedureSchema = rs.getString(2);
				}
				if (_procedureName == null)
				{
					_procedureName = rs.getString(3);
				}

				// Bring in the parameter metadata.
				String name = rs.getString(4);
				// Column indexes follow the getProcedureColumns layout: 4 name, 5 kind, 6 JDBC
				// type, 7 type name, 8 precision, 10 scale, 11 radix, 12 nullability, 13 remarks.
				short type = rs.getShort(5);		// Parameter type (one of the 
													// DatabaseMetaData.procedureColumn* constants).
				short jdbcType = rs.getShort(6);	// java.sql.Types constant.
				String dataTypeName = rs.getString(7); 
				int precision = rs.getInt(8);
				rs.getInt(9);	// buffer length, not used
				short sqlScale = rs.getShort(10);

				short sqlRadix = rs.getShort(11);
				short nullable = rs.getShort(12);	// One of procedureNoNulls, procedureNullable, procedureNullableUnknown.
				String comment = rs.getString(13);

				// Build data type string:
				// radix is usually 10 (decimal) or 2 (binary), 
				// precision is in terms of radix, 
				//		e.g. "123.456" in "radix 10, precision 6, scale 3"
				//		and  "01111011" in "radix 2, precision 8"
				// scale is in terms of radix
				// char types really just use precision
				switch (jdbcType)
				{
					// A driver type name "varchar" with precision 30 becomes "varchar(30)";
					// "decimal" with precision 10 and scale 2 becomes "decimal(10,2)"; other types
					// keep the bare name.
					case Types.VARBINARY:
					case Types.BINARY:
					case Types.CHAR:
					case Types.FLOAT:
					case Types.VARCHAR:
					{
						dataTypeName += "(" + precision + ")";
						break;
					}
					case Types.NUMERIC:
					case Types.DECIMAL:
					{
						dataTypeName += "(" + precision + "," + sqlScale + ")";
						break;
					}
				}
				if (false && StoredProcedureParameterTable.dbgEnabled())
				{
					Dbg.printlnEx(
							"Parameter \"" + name + "\":\n" +
							"sqlType=" + jdbcType + "\n" +
							"parameterType=" + type + "\n" +
							"dataType=\"" + dataTypeName + "\"\n" + 
							"comment=\"" + comment + "\"\n" + // NOI18N
							"radix=" + sqlRadix + ", precision=" + precision + ", scale=" + sqlScale + "\n" +
							"nullable=" + nullable); // NOI18N
				}
				
				// Only IN and INOUT columns become rows; OUT, return, result and unknown columns
				// are dropped here.
				if (type == DatabaseMetaData.procedureColumnIn || type == DatabaseMetaData.procedureColumnInOut)
				{
					Parameter parm = new Parameter(name, dataTypeName, comment, jdbcType, nullable, type);
					_parameters.add(parm);
				}
			}
			// Header texts come from bundle keys "1" to "3", in the NAME, VALUE, DATATYPE column
			// order used by getValueAt.
			_columnNames = new String[] 
				{ _bundle.getString("1"), _bundle.getString("2"), _bundle.getString("3") };
		}
		catch (SQLException sqle)
		{
			if (false && StoredProcedureParameterTable.dbgEnabled())
			{
				Dbg.printlnEx(sqle,
					"Failure getting procedure parameters"); // NOI18N
			}
			throw sqle;
		}
		finally
		{
			if (rs != null)
			{
				// A close failure is ignored so it cannot replace the original exception or a
				// successful result.
				try { rs.close(); rs = null; }
				catch (SQLException x) { }
			}
		}
	}

	public int getRowCount()
	{
		return _parameters.size();
	}

	public int getColumnCount()
	{
		// Fixed at three, matching the three column index constants.
		return 3;
	}

	public String getColumnName(int column) 
	{ 
		return _columnNames[column]; 
	}

	public boolean isCellEditable(int row, int column)
	{
		// Matches setValueAt, which rejects every column but the value column.
		return column == VALUE_COLUMN;
	}

	/**
	 * Returns null for an unedited value cell and for a column index outside 0 to 2.
	 */
	public Object getValueAt(int row, int column)
	{
		if (row > _parameters.size())
		{
			throw new IllegalArgumentException(
				"Row " + row + " is invalid. It must be between 0 and " + _parameters.size()); // NOI18N
		}
		Parameter p = (Parameter) _parameters.get(row);
		String val = null;
		if (column == NAME_COLUMN)
		{
			val = p.name;
		}
		else if (column == VALUE_COLUMN)
		{
			val = p.value;
		}
		else if (column == DATATYPE_COLUMN)
		{
			val = p.typeName;
		}
		return val;
	}

	public void setValueAt(Object value, int row, int column)
	{
		if (row > _parameters.size())
		{
			throw new IllegalArgumentException(
				"Row " + row + " is invalid. It must be between 0 and " + _parameters.size()); // NOI18N
		}
		// Only able to set parameter input of the Value.
		if (column != VALUE_COLUMN)
		{
			throw new IllegalArgumentException(
				"Column " + column + " is invalid. It must be " + VALUE_COLUMN); // NOI18N
		}
		Parameter p = (Parameter) _parameters.get(row);
		// Stores the editor's object as text; a null clears the value, which getCallStatement then
		// writes as name = null.
		p.value = value == null ? null : value.toString();
	}

	/**
	 * Returns a string of an HTML table formatted with parameter information.
	 *
	 * @param	row	index of row
	 * @return	HTML table string displaying parameters metadata; format is "name: value".
	 */
	String getToolTipText(int row)
	{
		// Builds a header row with the escaped name in the active caption colors, then one
		// two-cell row per label/value pair.
		StringBuffer toolTip = new StringBuffer(256);
			
		Parameter p = (Parameter) _parameters.get(row);

		toolTip.append("<html><body>");
		toolTip.append("<table border=0 cellspacing=0 cellpadding=1>");	// NOI18N
		toolTip.append("<tr>");	// NOI18N
		toolTip.append("<td colspan=3 align=center nowrap bgcolor=#"); // NOI18N
		// The mask drops the alpha byte; toHexString adds no leading zeros, so blue 0x0000FF
		// becomes "ff".
		toolTip.append(Integer.toHexString(SystemColor.activeCaption.getRGB() & 0x00FFFFFF));
		toolTip.append("><font color=#"); // NOI18N
		toolTip.append(Integer.toHexString(SystemColor.activeCaptionText.getRGB() & 0x00FFFFFF));
		toolTip.append("><b>"); // NOI18N
		toolTip.append(escapeForHTML(p.name));
		toolTip.append("</b></font></td></tr>"); // NOI18N

		// Entries alternate label, value; the loop below reads them two at a time, so each label
		// must be followed by its value.
		ArrayList parmLines = new ArrayList();

		// The kind row is shown only when the kind is known.
		if (p.parmType != DatabaseMetaData.procedureColumnUnknown)
		{
			parmLines.add(_bundle.getString("4"));	// NOI18N
			switch (p.parmType)
			{
				case DatabaseMetaData.procedureColumnIn:			// 1
				{
					parmLines.add(_bundle.getString("5")); // NOI18N
					break;
				}
				case DatabaseMetaData.procedureColumnOut:			// 4
				{
					parmLines.add(_bundle.getString("7"));	// NOI18N
					break;
				}
				case DatabaseMetaData.procedureColumnInOut:			// 2
				{
					parmLines.add(_bundle.getString("6")); // NOI18N
					break;
				}
				case DatabaseMetaData.procedureColumnReturn:		// 5
				{
					parmLines.add(_bundle.getString("8"));		// NOI18N
					break;
				}
				case DatabaseMetaData.procedureColumnResult:		// 3
				{
					parmLines.add(_bundle.getString("9"));	// NOI18N
					break;
				}
			}
		}

		parmLines.add(_bundle.getString("10")); // NOI18N
		parmLines.add(escapeForHTML(p.typeName));

		if (p.comment != null && p.comment.length() > 0)
		{
			parmLines.add(_bundle.getString("11")); // NOI18N
			parmLines.add(escapeForHTML(p.comment));
		}

		// Omitted when nullability is unknown; any value other than procedureNoNulls is shown with
		// key "13".
		if (p.nullable != DatabaseMetaData.procedureNullableUnknown)
		{			
			parmLines.add(_bundle.getString("12")); // NOI18N
			if (p.nullable == DatabaseMetaData.procedureNoNulls)	// 0
			{
				parmLines.add(_bundle.getString("14")); // NOI18N
			}
			else
			{
				parmLines.add(_bundle.getString("13")); // NOI18N
			}
		}

		int size = parmLines.size();
		for (int i = 0; i < size; i += 2)
		{
			toolTip.append("<tr><td nowrap><b>");
			toolTip.append(parmLines.get(i).toString());
			toolTip.append("</b></td><td nowrap width=5>&nbsp;</td><td nowrap>");
			toolTip.append(parmLines.get(i + 1).toString());
			toolTip.append("</td></tr>");
		}
		toolTip.append("</table>");
		toolTip.append("</body></html>");

		if (false && StoredProcedureParameterTable.dbgEnabled())
		{
			Dbg.printlnEx(toolTip.toString());
		}
		
		return toolTip.toString();
	}

	/**
	 * Replaces &, <, > and the double quote with entities and copies every other character
	 * unchanged.
	 */
	private static String escapeForHTML(String toEscape)
	{
		int iLen = toEscape.length();
		StringBuffer buf = new StringBuffer(iLen + 50);
		for (int i = 0; i < iLen; i++)
		{
			char myChar = toEscape.charAt(i);
			switch (myChar)
			{
				default:
				{
					buf.append(myChar);
					break;
				}
				case '&':
				{
					buf.append("&amp;");
					break;
				}
				case '<':
				{
					buf.append("&lt;");
					break;
				}
				case '>':
				{
					buf.append("&gt;");
					break;
				}
				case '"':
				{
					buf.append("&quot;");
					break;
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Gives the java.sql.Types constant for a row.
	 */
	short getSQLType(int row)
	{
		if (row > _parameters.size())
		{
			throw new IllegalArgumentException(
				"Row " + row + " is invalid. It must be between 0 and " + _parameters.size()); // NOI18N
		}
		Parameter p = (Parameter) _parameters.get(row);
		return p.sqlType;
	}

	/**
	 * With schema "dbo", procedure "p", INTEGER a = "5" and VARCHAR b = "x'y", this yields CALL
	 * "dbo"."p"("a" = 5,"b" = 'x''y').
	 */
	String getCallStatement()
	{
		StringBuffer callStmt = new StringBuffer(256);
		callStmt.append("CALL ");

		// The schema prefix is written only when it is non-empty.
		if (_procedureSchema != null && _procedureSchema.length() > 0)
		{
			callStmt.append(quoteIdentifier(_procedureSchema));
			callStmt.append('.');
		}
		callStmt.append(quoteIdentifier(_procedureName));
		callStmt.append('(');
		int paramCount = _parameters.size();
		for (int i = 0; i < paramCount; i++)
		{
			Parameter parm = (Parameter) _parameters.get(i);
			
			// No comma before the first written parameter (last char is '(') or before a
			// default-placeholder value, which writes nothing; so a = placeholder and b = 1 yield
			// ("b" = 1).
			if (i > 0 && callStmt.length() > 0 
						&& callStmt.charAt(callStmt.length() - 1) != '(' 
						&& !_bundle.getString("15").equals(parm.value))	// no comma for a skipped "(Default)" // NOI18N
			{
				callStmt.append(","); // NOI18N
			}

			if (parm.value == null)
			{
				callStmt.append(quoteIdentifier(parm.name)).append(" = ").append("null"); // NOI18N
			}
			else
			{
				// The bundle's key "15" text marks a parameter left to its default, and it is
				// omitted entirely.
				if (parm.value.equals(_bundle.getString("15")))	// skip the default-value placeholder // NOI18N
				{
					continue;
				}
				else if (parm.sqlType == Types.LONGVARCHAR
					|| parm.sqlType == Types.VARCHAR
					|| parm.sqlType == Types.CHAR
					|| parm.sqlType == Types.NCHAR
					|| parm.sqlType == Types.NVARCHAR
					|| parm.sqlType == Types.LONGNVARCHAR
					|| parm.sqlType == Types.DATE
					|| parm.sqlType == Types.TIME
					|| parm.sqlType == Types.TIMESTAMP)
				{
					callStmt.append(quoteIdentifier(parm.name)).append(" = ").append(quoteData(parm.value));
				}
				else
				{
					// Numeric and other types are written as the user typed them, without quotes.
					callStmt.append(quoteIdentifier(parm.name)).append(" = ").append(parm.value);
				}
			}
		}
		callStmt.append(')');

		if (false && StoredProcedureParameterTable.dbgEnabled())
		{
			Dbg.printlnEx(callStmt.toString());
		}

		return callStmt.toString();
	}

	private String quoteIdentifier(String s)
	{
		return quote(s, '\"');
	}

	private String quoteData(String s)
	{
		return quote(s, '\'');
	}

	/**
	 * Wraps s in quoteChar and doubles each occurrence inside it, so O'Neil with a single quote
	 * becomes 'O''Neil'.
	 */
	private String quote(String s, char quoteChar)
	{
		StringBuffer buf = new StringBuffer(s.length() + 8);
		buf.append(quoteChar);
		int myLimit = s.length();
		for (int myIndex=0; myIndex < myLimit; myIndex++)
		{
			char curChar = s.charAt(myIndex);
			if (curChar == quoteChar)
			{
				buf.append(curChar);
			}
			buf.append(curChar);
		}
		buf.append(quoteChar);
		return buf.toString();
	}
}
