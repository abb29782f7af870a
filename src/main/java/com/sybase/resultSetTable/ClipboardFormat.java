package com.sybase.resultSetTable;

/**
 * Contains information on how copy and paste to and from the clipboard should be done.
 */
public class ClipboardFormat {
	
	/**
	 * Default delimiter string between column data
	 */
	public final static String DEFAULT_COLUMN_DELIMITER = ",";
	
	/**
	 * Default quote character for use in clipboard data
	 */
	public final static String DEFAULT_QUOTE = "'";
	
	/**
	 * Default character to escape a quote within a string enclosed in quotes
	 */
	public final static char DEFAULT_ESCAPE_CHAR = '\\';

	/**
	 * Should the column names be copied with the data?
	 */
	public boolean copyWithHeader = true;
	
	/**
	 * Characters that separate columns in data copied to and from the clipboard.
	 */
	public String columnDelimiter = DEFAULT_COLUMN_DELIMITER;
	
	/**
	 * Should binary columns be formatted as hex digits?
	 */
	public boolean formatBinaryAsHex = true;
	
	/**
	 * Should all values be within quotes? If false only strings are quoted.
	 */
	public boolean quoteAllValues = false;
	
	/**
	 * Quote for text data
	 */
	public String quoteString = DEFAULT_QUOTE; 
	
	/**
	 * Character to escape a quote within a string enclosed in quotes
	 */
	public char escapeChar = DEFAULT_ESCAPE_CHAR;
	
	/**
	 * Specifies the maximum length of a value in the table to copy.
	 * A value of zero indicates that the length is unlimited.
	 */
	public int maxValueLength = 0;
	
}
