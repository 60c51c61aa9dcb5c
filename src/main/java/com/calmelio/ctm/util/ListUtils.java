/*
 * Filters and sorts lists of bean-style objects in memory by reading named properties through
 * their getters, which it finds with BeanUtils.getPropertyDescriptor. A Filter checks one or more
 * property values against a filter value using a SearchCondition. The static match method chains
 * several filters from left to right by each filter's ChainCondition, and filter removes the list
 * elements that fail. A Sorter compares two objects by property, SortComparator applies sorters in
 * turn until one reports a difference, and sort passes that comparator to Collections.sort or
 * Arrays.sort. PagedArrayList holds one page of results together with a total count.
 */
package com.calmelio.ctm.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ListUtils
{
	/**
	 * A filter matches an object when any one of the properties named in fields has a value that
	 * passes matchValue against the filter value.
	 */
	public static class Filter
	{
		public enum SearchCondition
		{
			EQUAL,
			NOT_EQUAL,
			LESS,
			LESS_OR_EQUAL,
			GREATER,
			GREATER_OR_EQUAL,
			CONTAINING,
			STARTING_WITH,
			NOT_STARTING_WITH,
			EQUAL_IGNORE_CASE
		}
		
		public enum ChainCondition
		{
			AND,
			OR,
			AND_NOT,
			OR_NOT
		}
				
		/**
		 * Subclasses that take several names pass null to the single-name constructor, which
		 * stores an array holding one null, and then overwrite this array.
		 */
		String [] fields;
		Object value;
		SearchCondition searchCondition;
		ChainCondition chainCondition;
		
		/**
		 * Defaults to an EQUAL test, with AND as the way this filter joins the result of the
		 * filter before it.
		 */
		public Filter(String name, Object value)
		{
			this(name, SearchCondition.EQUAL, value, ChainCondition.AND);
		}
		
		public Filter(String name, SearchCondition searchCondition, Object value)
		{
			this(name, searchCondition, value, ChainCondition.AND);
		}
		
		public Filter(String name, SearchCondition searchCondition, Object value, ChainCondition chainCondition)
		{
			fields = new String [] { name };
			this.searchCondition = searchCondition; 
			this.value = value;
			this.chainCondition = chainCondition;
		}
		
		@SuppressWarnings("unchecked")
		public String [] getFieldNames()
		{
			return fields;
		}
		
		public SearchCondition getSeachCondition()
		{
			return searchCondition;
		}
		
		public ChainCondition getChainCondition()
		{
			return chainCondition;
		}
		
		public Object getFilterValue()
		{
			return value;
		}
		
		/**
		 * Tries each field in order and returns true at the first property value that matches, so
		 * several fields act as an OR. A field is skipped when the runtime class has no descriptor
		 * or no getter for it. A null object gives false, even for conditions that would accept a
		 * null value. Reflection failures are rethrown as RuntimeException naming the field.
		 */
		protected boolean match(Object obj)
		{
			if (null != obj)
			{
				for (String field : fields)
				{
					try
					{
						PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(obj.getClass(), field, true);
						if (null == descriptor)
						{
							continue;
						}
						Method method = descriptor.getReadMethod();
						if (null == method)
						{
							continue; // no read method for the filter property in the object
						}
						Object val = method.invoke(obj, (Object []) null);
						if (!matchValue(val))
						{
							continue;
						}
						return true;
					}
					catch (IllegalAccessException e)
					{
						throw new RuntimeException("Could not retrieve value of object property: " + field, e);
					}					
					catch (InvocationTargetException e)
					{
						throw new RuntimeException("Could not retrieve value of object property: " + field, e);
					}
				}
			}
			return false;		
		}		
		
		/**
		 * Compares the property value val, on the left, with the filter value, on the right. Null
		 * values are ranked per case: LESS takes a null val as below any non-null value,
		 * LESS_OR_EQUAL accepts every null val, GREATER needs a non-null val, and GREATER_OR_EQUAL
		 * accepts everything when the filter value is null.
		 */
		protected boolean matchValue(Object val)
		{
			boolean bMatch = false;
			
			switch (searchCondition)
			{
				case EQUAL:
					if (null == val)
					{
						bMatch = (null == value);
					}
					else
					{
						// This uses plain equals, so the types must match: Integer 5 against Long
						// 5 gives false.
						bMatch = val.equals(value);						
					}
					break;			
				case NOT_EQUAL:
					if (null == val)
					{
						bMatch = (null != value);
					}
					else
					{
						bMatch = !(val.equals(value));
					}
					break;
				case LESS:
					if (null == val)
					{
						bMatch = (null != value);
					}
					else
					{
						if (null != value)
						{
							// compareTo can throw ClassCastException when the filter value's type
							// differs from the property's. A value that is neither Comparable nor
							// Boolean leaves bMatch false.
							if (val instanceof Comparable<?>)
							{
								@SuppressWarnings("unchecked")
								int comp = ((Comparable)val).compareTo(value);
								bMatch = (comp < 0);
							}
							else if (val instanceof Boolean)
							{
								bMatch = (false == ((Boolean)val).booleanValue() && true == ((Boolean)value).booleanValue());
							}							
						}
					}
					break;
				case LESS_OR_EQUAL:
					if (null == val)
					{
						bMatch = true;
					}
					else
					{
						if (null != value)
						{
							if (val instanceof Comparable<?>)
							{
								@SuppressWarnings("unchecked")
								int comp = ((Comparable)val).compareTo(value);
								bMatch = (comp <= 0);
							}
							else if (val instanceof Boolean)
							{
								bMatch = true;
							}
						}
					}
					break;
				case GREATER:
					if (null != val)
					{
						if (null == value)
						{
							bMatch = true;
						}
						else
						{
							if (val instanceof Comparable<?>)
							{
								@SuppressWarnings("unchecked")
								int comp = ((Comparable)val).compareTo(value);								
								bMatch = (comp > 0);
							}
							else if (val instanceof Boolean)
							{
								bMatch = ( true == ((Boolean)val).booleanValue() && false == ((Boolean)value).booleanValue());
							}
						}
					}
					break;
				case GREATER_OR_EQUAL:
					if (null == value)
					{
						bMatch = true;
					}
					else
					{
						if (null != val)
						{
							if (val instanceof Comparable<?>)
							{
								@SuppressWarnings("unchecked")
								int comp = ((Comparable)val).compareTo(value);								
								bMatch = (comp >= 0);
							}
							else if (val instanceof Boolean)
							{
								bMatch = true;
							}
						}
					}
					break;
				case CONTAINING:
					// For a map, the filter value selects what to look for. A Map.Entry or an
					// array gives a key and a value; an array must hold at least two elements. Any
					// other object is taken as the key alone. For example, the map {a=1} matches
					// both {"a", 1} and "a", but not {"a", 2}.
					if (val instanceof Map<?,?>)
					{
						Map<?,?> map = (Map<?,?>) val;
						Object k = null, v = null;
						if (value instanceof Map.Entry<?,?>)
						{
						    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
						    k = entry.getKey(); 
						    v = entry.getValue();
						}
						else if (value instanceof Object[])
						{
						    Object[] entry = (Object[]) value; 
						    k = entry[0]; 
						    v = entry[1];
						}
						else
						{
						    k = value;
						}
						// With no value to compare, only the key has to be present; otherwise the
						// stored value must equal the wanted one.
						if (null == v)
						{
							bMatch = map.containsKey(k);
						}
						else
						{
							bMatch = v.equals(map.get(k));
						}
					}
					else if (val instanceof Collection<?>)
					{
						bMatch = ((Collection<?>) val).contains(value);
					}
					else if (null != val && val.getClass ().isArray ())
					{
				        // java.lang.reflect.Array reads primitive arrays as well, boxing each
				        // element, so an int[] holding 3 matches an Integer 3.
				        int length = Array.getLength (val);
				        for (int i = 0; i < length; i++)
				        {
				            if (null == value ? null == Array.get (val, i) : value.equals (Array.get (val, i)))
				            {
				                bMatch = true;
				                break;
				            }
				        }
					}
					else
					{
						// Any other property is compared as text, with null read as an empty
						// string. An empty filter value therefore matches every property.
						String s1, s2;
						if (val instanceof String) 
							s1 = (String) val;
						else if (val == null)
							s1 = "";
						else
							s1 = String.valueOf(val);
						
						if (value instanceof String) 
							s2 = (String) value;
						else if (value == null)
							s2 = "";
						else
							s2 = String.valueOf(value);
					
				        bMatch = s1.indexOf(s2) >= 0;
				        // A case-sensitive search runs first, with a lower-cased search as the
				        // fallback. For example, "Hello World" containing "world" fails the first
				        // search and passes the second.
				        if (!bMatch)
				        {
				        	bMatch = (s1.toLowerCase().indexOf(s2.toLowerCase()) >= 0);
				        }
					}
					break;
				case STARTING_WITH:
					{
						String s1, s2;
						if (val instanceof String) 
							s1 = (String) val;
						else if (val == null)
							s1 = "";
						else
							s1 = String.valueOf(val);
						
						if (value instanceof String) 
							s2 = (String) value;
						else if (value == null)
							s2 = "";
						else
							s2 = String.valueOf(value);
						
						// This is a case-insensitive prefix test from index 0. A prefix longer
						// than the text gives false, and an empty prefix gives true: "Report.pdf"
						// starts with "rep".
						bMatch = s1.regionMatches(true, 0, s2, 0, s2.length());
					}
					break;
					
				case NOT_STARTING_WITH:
					{
						String s1, s2;
						if (val instanceof String) 
							s1 = (String) val;
						else if (val == null)
							s1 = "";
						else
							s1 = String.valueOf(val);
						
						if (value instanceof String) 
							s2 = (String) value;
						else if (value == null)
							s2 = "";
						else
							s2 = String.valueOf(value);
						
						// This is the exact negation of STARTING_WITH, so an empty filter value
						// rejects every object.
						bMatch = !s1.regionMatches(true, 0, s2, 0, s2.length());
					}
					break;
					
				case EQUAL_IGNORE_CASE:
					{
						String s1, s2;
						if (val instanceof String) 
							s1 = (String) val;
						else if (val == null)
							s1 = "";
						else
							s1 = String.valueOf(val);
						
						if (value instanceof String) 
							s2 = (String) value;
						else if (value == null)
							s2 = "";
						else
							s2 = String.valueOf(value);
						
						// Because null turns into "", a null property equals a filter value of ""
						// or null.
						bMatch = s1.equalsIgnoreCase(s2);
					}					
					break;				
			}		
			return bMatch;	
		}
	}
	
	/**
	 * Matches when any one of the given property names passes the test, because Filter.match
	 * returns at the first field that matches.
	 */
	public static class MultiFieldFilter extends Filter
	{
		public MultiFieldFilter(String [] names, Object value)
		{
			this(names, SearchCondition.EQUAL, value, ChainCondition.AND);
		}
		
		public MultiFieldFilter(String [] names, SearchCondition searchCondition, Object value)
		{
			this(names, searchCondition, value, ChainCondition.AND);
		}
		
		public MultiFieldFilter(String [] names, SearchCondition searchCondition, Object value, ChainCondition chainCondition)
		{
			super(null, searchCondition, value, chainCondition);
			fields = names;
		}		
	}	

	/**
	 * Matches on single whitespace-separated words of a String property rather than on the whole
	 * text. The value must not be null, since every constructor trims it.
	 */
	public static class TokenizedFieldFilter extends Filter
	{
		public TokenizedFieldFilter(String name, String value)
		{
			super(name, SearchCondition.EQUAL, value.trim(), ChainCondition.AND);
		}
		
		public TokenizedFieldFilter(String name, SearchCondition searchCondition, String value)
		{
			super(name, searchCondition, value.trim(), ChainCondition.AND);
		}
		
		public TokenizedFieldFilter(String name, SearchCondition searchCondition, String value, ChainCondition chainCondition)
		{
			super(name, searchCondition, value.trim(), chainCondition);
		}
				
		/**
		 * Only properties whose getter returns String are considered; any others are skipped. For
		 * example, a name "John Smith" with STARTING_WITH "smi" matches through the token "Smith".
		 */
		@Override
		protected boolean match(Object obj)
		{
			if (null != obj)
			{
				for (String field : fields)
				{
					try
					{
						PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(obj.getClass(), field, true);
						if (null == descriptor)
						{
							continue;
						}
						Method method = descriptor.getReadMethod();
						if (null == method)
						{
							continue; // no read method for the filter property in the object
						}
						if (method.getReturnType() != String.class)
							continue;
						String val = (String) method.invoke(obj, (Object []) null);
						if (null != val)
						{
							// StringTokenizer's default delimiters are space, tab, newline,
							// carriage return and form feed.
							StringTokenizer tz = new StringTokenizer(val);
							int tokens = tz.countTokens();
							if (tokens > 0)
							{
								for (int i = 0; i < tokens; i++)
								{
									String token = tz.nextToken();
									if (matchValue(token))
									{
										return true;
									}									
								}
								continue;
							}
							else
							{
								// A blank or empty string has no tokens, so it is tested as ""
								// after trimming.
								if (matchValue(val.trim()))
								{
									return true;
								}
								continue;
							}							
						}
						else
						{
							// A null property is still passed to matchValue, so conditions that
							// accept null, such as LESS_OR_EQUAL, can match it.
							if (!matchValue(null))
							{
								continue;
							}
							return true;
						}
					}
					catch (IllegalAccessException e)
					{
						throw new RuntimeException("Could not retrieve value of object property: " + field, e);
					}					
					catch (InvocationTargetException e)
					{
						throw new RuntimeException("Could not retrieve value of object property: " + field, e);
					}					
				}
			}
			return false;		
		}		
	}	
	
	/**
	 * This is the tokenized word match applied across several String properties, with the field
	 * array replaced after the single-name constructor runs.
	 */
	public static class TokenizedMultiFieldFilter extends TokenizedFieldFilter
	{
		public TokenizedMultiFieldFilter(String [] names, String value)
		{
			this(names, SearchCondition.EQUAL, value, ChainCondition.AND);
		}
		
		public TokenizedMultiFieldFilter(String [] names, SearchCondition searchCondition, String value)
		{
			this(names, searchCondition, value, ChainCondition.AND);
		}
		
		public TokenizedMultiFieldFilter(String [] names, SearchCondition searchCondition, String value, ChainCondition chainCondition)
		{
			super(null, searchCondition, value, chainCondition);
			fields = names;
		}		
	}	
	
	/**
	 * Compares two objects by the value of a named property. The property must exist on both
	 * classes and have a getter, or compare throws.
	 */
	public static class Sorter
	{
		public enum Order{ASCENDING, DESCENDING};
		
		String [] fields;
		Order order;
		
		public Sorter(String name)
		{
			this(name, Order.ASCENDING);
		}
		
		public Sorter(String name, Order order)
		{
			fields = new String [] { name };
			this.order = order;
		}		 
		
		@SuppressWarnings("unchecked")
		public String [] getFieldNames()
		{
			return fields;
		}
		
		public Order getSortingOrder()
		{
			return order;
		}
		
		/**
		 * Null values come first in ascending order and last in descending order. Strings are
		 * compared ignoring case, and other Comparable values with compareTo. Descending order
		 * swaps the operands instead of negating the result. Reflection failures are rethrown
		 * without their cause.
		 */
		@SuppressWarnings("unchecked")
		protected int compare(Object obj1, Object obj2)
		{
			int ret = 0;
			for (String field : fields)
			{
				try
				{
					PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(obj1.getClass(), field, true);
					if (null == descriptor)
					{
						throw new RuntimeException("One of the objects does not support sorting property: " + field);
					}
					Method method = descriptor.getReadMethod();
					if (null == method)
					{
						throw new RuntimeException("One of the objects does not support read method for the sorting property: " + field);
					}				
					final Object value1 = method.invoke(obj1, (Object []) null);
					
					descriptor = BeanUtils.getPropertyDescriptor(obj2.getClass(), field, true);
					if (null == descriptor)
					{
						throw new RuntimeException("One of the objects does not support sorting property: " + field);
					}
					method = descriptor.getReadMethod();
					if (null == method)
					{
						throw new RuntimeException("One of the objects does not support read method for the sorting property: " + field);
					}								
					final Object value2 = method.invoke(obj2, (Object []) null);
				
					if (null == value1)
					{
						ret = (null == value2 ? 0 : (Order.ASCENDING == order ? -1 : 1));
					}
					else if (null == value2)
					{
						ret = (Order.ASCENDING == order ? 1 : -1);
					}
					else if (value1 instanceof String)
					{
						ret = (Order.ASCENDING == order ? ((String)value1).compareToIgnoreCase((String)value2) : ((String)value2).compareToIgnoreCase((String)value1));
					}
					else if (value1 instanceof Comparable<?>)
					{
						ret = (Order.ASCENDING == order ? ((Comparable)value1).compareTo(value2) : ((Comparable)value2).compareTo(value1));
					}
					else if (value1 instanceof Boolean)
					{
						final boolean b1 = ((Boolean)value1).booleanValue();
						if (b1 == ((Boolean)value2).booleanValue())
						{
							ret = 0;
						}
						else
						{
							ret = (b1 ? (Order.ASCENDING == order ? 1 : -1) : (Order.ASCENDING == order ? -1 : 1));	
						}
					}
					else
					{
						throw new RuntimeException("Class of objects retrieved by sorting property: " + field + " is not supported for in-memory sorting");
					}
				}
				catch (IllegalAccessException ex)
				{
					throw new RuntimeException("Could not retrieve value of object property property: " + field);
				}
				catch (InvocationTargetException ex)
				{
					throw new RuntimeException("Could not retrieve value of object property property: " + field);
				}				
			}
			return ret;			
		}
	}
	
	/**
	 * Builds one text key for each object from its String properties and compares the two keys
	 * ignoring case.
	 */
	public static class MultiFieldSorter extends Sorter
	{
		public MultiFieldSorter(String [] names)
		{
			this(names, Order.ASCENDING);
		}
		
		public MultiFieldSorter(String [] names, Order order)
		{
			super(null, order);
			fields = names;
		}
		
		public String [] getFieldNames()
		{
			return fields;
		}
		
		/**
		 * Each key joins the non-null String values of the fields with single spaces. Properties
		 * that are missing, non-String or null are left out. For example, first "Ann" and last
		 * "Lee" give "Ann Lee", while a null first name with last "Lee" gives just "Lee".
		 */
		protected int compare (Object obj1, Object obj2)
		{
			Object [] obj = new Object [] {obj1, obj2};
			StringBuilder [] sb = new StringBuilder [] {new StringBuilder(), new StringBuilder()};
			for (String field : fields)
			{
				try
				{
					for (int i = 0; i < 2; i++)
					{
						PropertyDescriptor descriptor = BeanUtils.getPropertyDescriptor(obj[i].getClass(), field, true);
						if (null == descriptor)
						{
							continue;
						}
						Method method = descriptor.getReadMethod();
						if (null == method || method.getReturnType() != String.class)
						{
							continue; // no String read method for the sorting property in the object
						}												
						Object value = method.invoke(obj[i], (Object []) null);
						if (null != value)
						{
							if (sb[i].length() > 0)
								sb[i].append(' ');
							sb[i].append(value);
						}
					}
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException("Could not retrieve value of object property: " + field, e);
				}
				catch (InvocationTargetException e)
				{
					throw new RuntimeException("Could not retrieve value of object property: " + field, e);
				}
			}
			return (Order.ASCENDING == order ? sb[0].toString().compareToIgnoreCase(sb[1].toString()) : 
				       sb[1].toString().compareToIgnoreCase(sb[0].toString()));
		}		
	}

	public static interface PagedList<T> extends List<T>
	{
		int getTotalCount();
	}
	
	public static class PagedArrayList<T> extends ArrayList<T> implements PagedList<T> 
	{
		private static final long serialVersionUID = -343553393071545652L;
		
		private int m_iTotalCount;
		
		public PagedArrayList() 
		{
			super();
		}

		public PagedArrayList(Collection<? extends T> c) 
		{
			super(c);
		}

		public PagedArrayList(int initialCapacity) 
		{
			super(initialCapacity);
		}

		public PagedArrayList(T [] a) 
		{
			super(Arrays.asList(a));
		}

		/**
		 * The stored count is zero until it is set, so an unset count reports the list size. For
		 * example, a count of 3 with 10 elements gives 10.
		 */
		public int getTotalCount()
		{
			return Math.max(m_iTotalCount, this.size());
		}
		
		public void setTotalCount(int iCount)
		{
			m_iTotalCount = iCount;
		}
		
		/**
		 * Removes the elements beyond the specified maximum size and then
		 * trims the capacity of this PagedArrayList instance to its size.
		 * @param iMaxSize	maximum allowed size of the PagedArrayList
		 */
		public void trimToSize(int iMaxSize) 
		{
			int iCurrentSize = size ();
			if (iMaxSize < iCurrentSize)
			{
				// This keeps the first iMaxSize elements. A negative iMaxSize makes removeRange
				// throw IndexOutOfBoundsException.
				removeRange (iMaxSize, iCurrentSize);
			}
			trimToSize ();
	    }		
	};
	
	/**
	 * Null elements sort after all non-null elements in either order. Each sorter is tried in
	 * array order, and the first non-zero result decides. An empty sorter array ranks everything
	 * as equal.
	 */
	public static class SortComparator implements Comparator<Object>
	{
		private Sorter [] sorters;
		
		public SortComparator(Sorter [] sorters)
		{
			this.sorters = sorters;
		}
		
		public int compare(Object obj1, Object obj2)
		{
			if (null == obj1)
			{
				return (null == obj2 ? 0 : 1);
			}
			if (null == obj2)
			{
				return -1;
			}
			
			int ret = 0;
			for (Sorter sorter : sorters)
			{
				ret = sorter.compare(obj1, obj2);
				if (ret != 0)
					break;
			}				
			return ret;			
		}		
	}
	
	/**
	 * Filters the list in place, so the list must support remove(int). Removing from an ArrayList
	 * shifts the later elements on each removal. A null list is ignored.
	 */
	public static void filter(List<?> list, Filter ... filters)
	{
		if (null != list)
		{
			// the index only advances when the current element is kept
			for (int i = 0; i < list.size(); )
			{
				if (match (list.get(i), filters))
				{
					i++;
				}
				else
				{
					list.remove(i);
				}
			}
		}
	}
	
	/**
	 * The chain is evaluated strictly from left to right with no precedence, and the chain
	 * condition of the first filter is ignored. A filter is skipped when it cannot change the
	 * result. For example, A true, then OR B false, then AND C false gives: true, B skipped, then
	 * true and false, which is false. No filters at all means a match.
	 */
	public static boolean match(Object obj, Filter ... filters)
	{
		if (null != filters && filters.length > 0)
		{
			boolean bMatch = filters [0].match(obj);
			for (int i = 1; i < filters.length; i++)
			{
				switch (filters[i].chainCondition)
				{
					case AND:
						if (bMatch)
						{
							bMatch &= filters[i].match(obj);
						}
						break;
					case AND_NOT:
						if (bMatch)
						{
							bMatch &= !filters[i].match(obj);
						}
						break;
					case OR:
						if (!bMatch)
						{
							bMatch |= filters[i].match(obj);
						}
						break;
					case OR_NOT:
						if (!bMatch)					
						{
							bMatch |= !filters[i].match(obj);
						}
				}				
			}			
			return bMatch;
		}
		return true;
	}

	/**
	 * Nothing happens when the list or the sorter array is null. Collections.sort is stable, so
	 * equal elements keep their order.
	 */
	public static void sort(List<?> list, Sorter ... sorters)
	{
		if (null != list && null != sorters)
		{
			Collections.sort(list, new SortComparator(sorters));
		}		
	}
	
	public static <T> void sort(T [] array, Sorter ... sorters)
	{
		if (null != array && null != sorters)
		{
			Arrays.sort(array, new SortComparator(sorters));
		}		
	}	
	
	/**
	 * Never reports equality, so a TreeMap or TreeSet built with it keeps objects that sort
	 * equally, including two nulls, as separate entries instead of merging them.
	 */
	public static final class SortedMapComparator extends SortComparator 
	{
		public SortedMapComparator(Sorter [] sorters)
		{
			super(sorters);
		}
		
		public int compare(Object obj1, Object obj2)
		{
			int ret = super.compare(obj1, obj2);
			if (ret == 0)
				return 1;
			return ret;
		}		
	}
}
