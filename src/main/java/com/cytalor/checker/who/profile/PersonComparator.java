/*
 * Orders ProfileRecord objects by their record id, using the natural ordering of the type that
 * getRecordId returns.
 */
package com.cytalor.checker.who.profile;

import java.util.Comparator;

public class PersonComparator implements Comparator
{
	public int compareByRecordId(ProfileRecord person1, ProfileRecord person2) 
	{
	    return person1.getRecordId().compareTo(
	    		person2.getRecordId());

	    }
	
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByRecordId((ProfileRecord)arg0,(ProfileRecord)arg1);
	}

}
