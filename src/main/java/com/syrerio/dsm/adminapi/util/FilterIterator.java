package com.syrerio.dsm.adminapi.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * An iterator over the elements of another iterator that pass the test of
 * {@link #pass(Object)}; the others are skipped.<br>
 * </font>
 */
public abstract class FilterIterator<T> implements Iterator<T>
{
	/* *******************************************************************************
	 * Fields
	 * *******************************************************************************
	 */

	/** The iterator whose elements are filtered */
	private Iterator<T> _it;

	/** The next element that passed, when _found */
	private T _next;

	/** True when _next holds an element not yet returned */
	private boolean _found = false;

	/* *******************************************************************************
	 * Constructors
	 * *******************************************************************************
	 */

	/**
	 * @param it the iterator whose elements are filtered
	 */
	public FilterIterator( Iterator<T> it )
	{
		_it = it;
	}

	/* *******************************************************************************
	 * Methods
	 * *******************************************************************************
	 */

	/**
	 * @param o an element of the underlying iterator
	 * @return true when the element is to be returned by this iterator
	 */
	public abstract boolean pass( T o );

	@Override
	public boolean hasNext()
	{
		while ( !_found && _it.hasNext() )
		{
			T o = _it.next();
			if ( pass( o ) )
			{
				_next = o;
				_found = true;
			}
		}
		return _found;
	}

	@Override
	public T next()
	{
		if ( !hasNext() )
			throw new NoSuchElementException();

		T o = _next;
		_next = null;
		_found = false;
		return o;
	}
}
