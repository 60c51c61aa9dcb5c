/*
 * Contract for collecting problems that named sources report, and for counting, listing, fetching
 * and removing them overall, by category or by source ID; reportProblem files a problem under a
 * source, and getAllSources lists the sources it knows.
 */
package com.calmelio.ctm.problems;

public interface IProblemManager {
  IProblem[] listProblems();

  IProblem[] listProblemsByCategory(String category);

  IProblem[] listProblemsBySource(String sourceID);

  IProblem getProblem(String id);

  IProblem getProblemBySource(String sourceID, String id);

  int getProblemCount();

  int getProblemCountByCategory(String category);

  int getProblemCountBySource(String sourceID);

  void removeAllProblems();

  void removeAllProblemsByCategory(String category);

  void removeAllProblemsBySource(String sourceID);

  void removeProblem(String id);

  void removeProblemBySource(String sourceID, String id);

  void removeProblems(Iterable<String> ids);

  void removeProblemsBySource(String sourceID, Iterable<String> ids);

  void reportProblem(String sourceID, IProblem problem);

  String[] getAllSources();
}
