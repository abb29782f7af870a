package com.sybase.indexConsultant;

import java.util.Comparator;

/**
 * This class represents a column with a direction for recommending indexes.  This is a wrapper for
 * <code>IxtColumn</code>, which adds a direction mapped onto values of +1, 0, and -1 for
 * ascending, insensitive, or descending.
 */

public class IxtElement {
  IxtColumn _column;
  /**
   * One of ASC (1), INSENSITIVE (0) or DESC (-1).
   */
  int _direction;  
  final static int 
    ASC=1,
    INSENSITIVE=0,
    DESC=-1;	

	/**
	* Constructor
	* @param c the IxtColumn to be wrapped.
	* @param d the direction
	*/
  public IxtElement(IxtColumn c, int d)
  {
    _column = c;
    _direction = d;
  }
  
	/**
	* Get the column
	*/
  public IxtColumn getColumn() { return _column; }

	/**
	* Get the direction
	*/
  public int getDirection() { return _direction; }

	/**
	* Set the direction
	*/
  public void setDirection(int d) { _direction=d; }

	/**
	* Combines both directions: the sum of the two, clamped to the range -1..1.
	*/
  public int getDominantDirection(IxtElement e)
  {
    // Examples: ASC+ASC = 2 is clamped to 1, ASC+DESC = 0, DESC+INSENSITIVE = -1.
    int result=_direction + e._direction;
      if (result>1) return 1; else if (result<-1) return -1; else return result;
  }

  /**
   * Equality compares only the column and ignores direction. A non-IxtElement argument throws
   * ClassCastException.
   */
  public boolean equals(Object o)
    {
      return ((IxtElement) o).getColumn().equals(_column);
    }

  /**
   * A Comparator that tells you whether two IxtElement s differ in any way.  I.e., it
   *  returns 0 if they can be merged.
   */
  static class ExactComparator implements Comparator
  {
    int _flip;

    /**
     *  @param flip Flip -1/1.
     */
    public ExactComparator(int flip)
    {
      _flip = flip;
    }
    public int compare(Object o1, Object o2)
      {
	IxtElement c1,c2;
	c1 = ((IxtElement)o1);
	c2 = ((IxtElement)o2);
	
	// Returns 0 when both elements hold the same column instance and the direction product times
	// flip is 1, or both are insensitive. With flip 1, ASC/ASC and DESC/DESC match. With flip -1,
	// ASC/DESC matches. Insensitive never matches a directed element.
	return ( (c1._column == c2._column) &&
		 ((c1._direction*c2._direction*_flip==1) ||
		  (c1._direction==0 && c2._direction==0)) ) ? 0 : 1;
      }
    
    public boolean equals(Object o) { return false; }

  }
    
      /** A Comparator that tells you whether two IxtElement s conflict to the point where it is
   * easier to replace them than try fussing around with the details.
   */
  static class RoughComparator implements Comparator
  {

    public int compare(Object o1, Object o2)
    {
      IxtElement c1,c2;
      
      c1 = ((IxtElement)o1);
      c2 = ((IxtElement)o2);
      
      // Returns 0 for the same column instance with non-opposite directions. Because the product
      // is 0, INSENSITIVE matches either direction.
      return ((c1._column == c2._column) && ((c1._direction * c2._direction)>=0))?0:1;
    }
    
    public boolean equals(Object o) { return false; }
    
  }

}
