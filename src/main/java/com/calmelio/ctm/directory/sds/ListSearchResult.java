/*
 * Cache value holding an array of string keys, plus the optional sort condition under which the
 * list was fetched.
 */
package com.calmelio.ctm.directory.sds;

public class ListSearchResult extends SearchResult
{
	private static final long serialVersionUID	= -4317726120176193012L;

	/**
	 * Stores the sorting condition used to retrieve this list
	 */
	private String sortCondition;
	
	public ListSearchResult(String[] keys)
	{
		super(keys);
	}

	public ListSearchResult(String[] keys, String sortCondition)
	{
		super(keys);
		this.sortCondition = sortCondition;
	}

	@Override
	public String[] getValue()
	{
		// Returns a fresh clone on each call, so a caller editing the array cannot change the
		// cached keys.
		return ((String[])super.getValue()).clone();
	}
	
	public String getSortCondition()
	{
		return sortCondition;
	}
	
	@Override
	public String toString()
	{
		return super.toString()+" sorted:"+sortCondition;
	}
	

}
