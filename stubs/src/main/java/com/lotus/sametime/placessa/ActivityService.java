// Stand-in for the Sametime SDK (com.lotus.sametime): the activity service of server applications.
package com.lotus.sametime.placessa;

public interface ActivityService {

	void addActivityServiceListener(ActivityServiceListener listener);

	void acceptActivity(MyActivity activity, byte[] data);
}
