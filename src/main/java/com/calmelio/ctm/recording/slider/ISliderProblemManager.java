package com.calmelio.ctm.recording.slider;

/**
 * This interface describes a method for manager of this system to discover
 * and handle problems that are occurring on a recording slider server.
 */
public interface ISliderProblemManager {

	public ISliderStatus[] listSliderStatuses();

	public ISliderStatus getSliderStatusByServer(String server);

	public ISliderProblem[] listAllProblems();

	public ISliderProblem[] listProblemsByServer(String server);

	/**
	 * Server plus meeting ID select at most one problem.
	 */
	public ISliderProblem getProblemByServer(String server, String meetingID);

	public void removeAllProblems();

	public void removeAllProblemsByServer(String server);

	public void removeProblemByServer(String server, String meetingID);

	/**
	 * Bulk form of removeProblemByServer for several meetings on the same server.
	 */
	public void removeProblemsByServer(String server, Iterable<String> meetingIDs);
	
}
