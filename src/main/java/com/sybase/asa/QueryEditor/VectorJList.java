package com.sybase.asa.QueryEditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

/**
 * This is a class generated for JList so that we can set a directionModel
 * in order to be able to retrieve the direction of the columns in the
 * JList.
 */
class VectorJList
	extends JList
{
	/**
	 * Holds one Boolean per list entry, where true means ascending. Callers keep it index-aligned
	 * with the entries through addListElement and removeListElement.
	 */
	protected List dirList = new ArrayList();

	public 
	VectorJList()
	{
		super();
	}

	/**
	 * The index must already exist; set() does not grow the list.
	 */
	public void setDirection(int index, boolean value) 
	{
		dirList.set(index, new Boolean(value));
	}

	public boolean isAscending(int index) 
	{
		return ((Boolean) dirList.get(index)).booleanValue();
	}

	public void addListElement(boolean value)
	{
		dirList.add(new Boolean(value));
	}

	public void removeListElement(int index)
	{
		dirList.remove(index);
	}

	public void invertDirection(int index) 
	{
		if (((Boolean) dirList.get(index)).booleanValue() == false)
			dirList.set(index, new Boolean(true));
		else
			dirList.set(index, new Boolean(false));
	}

	/**
	 * Every element must be an OrderModel. The old directions are discarded and rebuilt in the
	 * same order.
	 */
	public void setDirections(List oldDirList)
	{
		dirList.clear();
		int size = oldDirList.size();
		for (int i = 0; i < size; i++)
		{
			if(((OrderModel)oldDirList.get(i)).getDirection())
				dirList.add(new Boolean(true));
			else
				dirList.add(new Boolean(false));
		}
	}
}
