package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;

/**
 * Categories database management interface.
 * 
 * Categories are stored as strings, and must be non-null.
 */
public interface ICategoryDBManager
{
	/**
	 * Adds a new category. Category must not already exist.
	 * 
	 * @param category the category string to be added
	 * @return true if the add succeeded
	 * @throws CategoryAlreadyExistsException if the category already exists
	 * @throws RecordedMeetingException if there is a problem adding the category
	 */
	boolean addCategory(String category) throws RecordedMeetingException;
	
	/**
	 * Adds new categories. Categories must not already exist.
	 * 
	 * @param categories the category strings to be added
	 * @return true if the add succeeded
	 * @throws CategoryAlreadyExistsException if any category in categories already exists
	 * @throws RecordedMeetingException if there is a problem adding the categories
	 */
	boolean addCategories(String[] categories) throws RecordedMeetingException;
	
	/**
	 * Removes an existing category.
	 * 
	 * @param category the category to remove
	 * @return true if the category was successfully removed
	 * @throws CategoryNotFoundException if the category does not exist
	 * @throws RecordedMeetingException if there is a problem removing the category
	 */
	boolean removeCategory(String category) throws RecordedMeetingException;
	
	/**
	 * Removes existing categories.
	 * 
	 * @param categories the categories to remove
	 * @return true if the categories were successfully removed
	 * @throws CategoryNotFoundException if any category does not exist
	 * @throws RecordedMeetingException if there is a problem removing the categories
	 */
	boolean removeCategories(String[] categories) throws RecordedMeetingException;
	
	/**
	 * Replaces an existing category with a new category. oldCategory must exist and newCategory must not exist.
	 * 
	 * @param oldCategory the category to replace
	 * @param newCategory the category to replace with
	 * @return true if the category was successfully replaced with the new category
	 * @throws CategoryNotFoundException if oldCategory does not exist
	 * @throws CategoryAlreadyExistsException if newCategory already exist
	 * @throws RecordedMeetingException if there is a problem replacing the category
	 */
	boolean replaceCategory(String oldCategory, String newCategory) throws RecordedMeetingException;
	
	/**
	 * Returns true if category exists, false otherwise
	 * 
	 * @param category the category to check
	 * @return true if category exists
	 */
	boolean isValidCategory(String category);
	
	/**
	 * Returns true if all the categories exist, false otherwise
	 * 
	 * @param categories the categories to check
	 * @return true if all categories exist
	 */
	boolean isValidCategories(String[] categories);
	
	/**
	 * Return an array of the currently defined categories.
	 * 
	 * @return a array of defined categories
	 */
	String[] getCategories();
}
