/*
 * Event for query model changes that carries a numeric change type, which defaults to -1, and the
 * event that triggered it, which may be null.
 */
package com.sybase.asa.QueryEditor;

import java.util.EventObject;

public class QueryModelEvent extends EventObject
{
	protected int _type = -1;
	protected EventObject _baseEvent = null;

	QueryModelEvent(Object source, int eventType, EventObject baseEvent)
	{
		super(source);
		_type = eventType;
		_baseEvent = baseEvent;
	}

	public int getType()
	{
		return _type;
	}

	public EventObject getBaseEvent()
	{
		return _baseEvent;
	}
}
