/*
 * Stores reported problems grouped by source, with one cache per source ID taken from the injected
 * CacheManager, keyed by problem ID and holding IProblem values. reportProblem creates a source's
 * cache on first use, while the lookup, count, list and remove methods fetch an existing cache and
 * treat a missing one as holding no problems. When a count, listing or removal finds a source's
 * cache empty, it deletes that cache, so the source drops out of getAllSources. Cache failures are
 * logged at SEVERE and become null, zero or an empty array. The cache-backed methods are
 * synchronized on the instance, so a check-then-delete of an empty cache cannot interleave with
 * another call on the same manager.
 */
package com.calmelio.ctm.problems;

import com.calmelio.ctm.cache.Cache;
import com.calmelio.ctm.cache.CacheManager;
import com.calmelio.ctm.cache.errors.CacheException;
import com.calmelio.ctm.cache.errors.CacheNotFoundException;

import java.io.Serializable;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProblemManager implements IProblemManager {

  /**
   * Supplies the per-source caches; it is null until setCacheMgr is called, and every cache-backed
   * method dereferences it, so it must be set first.
   */
  private CacheManager cacheMgr;

  public void setCacheMgr(CacheManager cacheMgr) {
    this.cacheMgr = cacheMgr;
  }

  /**
   * Only checks that the cache manager was injected, throwing IllegalStateException when it is
   * null; it creates no caches.
   */
  public void init() {
    if (cacheMgr == null) {
      throw new IllegalStateException("Cache manager should be set before calling init()");
    }
  }

  @Override
  public IProblem getProblem(String id) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public int getProblemCount() {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Returns the problem stored under id for sourceID, or null when the source has no cache or the
   * read fails; a missing source cache is not created here.
   */
  @Override
  public synchronized IProblem getProblemBySource(String sourceID, String id) {
    Cache<String, IProblem> cache = getCache(sourceID, IProblem.class);
    if (cache != null) {
      try {
        return cache.getValue(id);
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to retrieve problem: " + id, e);
        return null;
      }
    }
    return null;
  }

  @Override
  public int getProblemCountByCategory(String category) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Counts the keys in the source's cache and deletes the cache when it is empty: if the last
   * problem of source "a" was removed elsewhere, this returns 0 and "a" is no longer among
   * getAllSources. A failure in getKeys or in that deletion is logged and gives 0.
   */
  @Override
  public synchronized int getProblemCountBySource(String sourceID) {
    Cache<String, IProblem> cache = getCache(sourceID, IProblem.class);
    if (cache != null) {
      try {
        Collection<String> problems = cache.getKeys();
        int count = problems.size();
        if (count == 0) {
          cacheMgr.deleteCache(sourceID, String.class, IProblem.class);
        }
        return count;
      }
      catch (OutOfMemoryError e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to retrieve problem count for: " + sourceID, e);
        return 0;
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to retrieve problem count for: " + sourceID, e);
        return 0;
      }
    }
    return 0;
  }

  @Override
  public IProblem[] listProblems() {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public IProblem[] listProblemsByCategory(String category) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Returns the source's problems in an array sized from the collection, deleting the cache first
   * when it is empty; any failure falls through to the empty array at the end.
   */
  @Override
  public synchronized IProblem[] listProblemsBySource(String sourceID) {
    Cache<String, IProblem> cache = getCache(sourceID, IProblem.class);
    if (cache != null) {
      try {
        Collection<IProblem> problems = cache.getValues();
        int count = problems.size();
        if (count == 0) {
          cacheMgr.deleteCache(sourceID, String.class, IProblem.class);
        }
        return problems.toArray(new IProblem[count]);
      }
      catch (OutOfMemoryError e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to retrieve all problems for: " + sourceID, e);
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to retrieve all problems for: " + sourceID, e);
      }
    }
    return new IProblem[0];
  }

  @Override
  public void removeAllProblems() {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public void removeAllProblemsByCategory(String category) {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Clears and then deletes the source's cache; the two steps sit in separate try blocks, so the
   * deletion is still attempted when removeAll fails. Nothing happens when the source has no
   * cache.
   */
  @Override
  public synchronized void removeAllProblemsBySource(String sourceID) {
    Cache<String, IProblem> cache = getCache(sourceID, IProblem.class);
    if (cache != null) {
      try {
        cache.removeAll();
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to remove all problems for: " + sourceID, e);
      }
      try {
        cacheMgr.deleteCache(sourceID, String.class, IProblem.class);
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to remove cache for: " + sourceID, e);
      }
    }
  }

  @Override
  public void removeProblem(String id) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public synchronized void removeProblemBySource(String sourceID, String id) {
    Cache<String, IProblem> cache = getCache(sourceID, IProblem.class);
    if (cache != null) {
      try {
        cache.remove(id);
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to remove the problem: " + id, e);
      }
      // Runs even if the removal failed, so an already empty cache is still deleted; the nested
      // try keeps a delete failure separate from a failure to read the keys in the logs.
      try {
        if (cache.getKeys().size() == 0) {
          try {
            cacheMgr.deleteCache(sourceID, String.class, IProblem.class);
          }
          catch (CacheException e) {
            String packageName = this.getClass().getPackage().getName();
            Logger.getLogger(packageName).log(Level.SEVERE, "Unable to delete the cache for: " + sourceID, e);
          }
        }
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to determine the cache size for: " + sourceID, e);
      }
    }
  }

  @Override
  public void removeProblems(Iterable<String> ids) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public synchronized void removeProblemsBySource(String sourceID, Iterable<String> ids) {
    Cache<String, IProblem> cache = getCache(sourceID, IProblem.class);
    if (cache != null) {
      // Each id is removed on its own, so a failed removal is logged and the remaining ids are
      // still processed; with no ids, the emptiness check below still runs.
      for (String id : ids) {
        try {
          cache.remove(id);
        }
        catch (CacheException e) {
          String packageName = this.getClass().getPackage().getName();
          Logger.getLogger(packageName).log(Level.SEVERE, "Unable to remove the problem: " + id, e);
        }
      }
      try {
        if (cache.getKeys().size() == 0) {
          try {
            cacheMgr.deleteCache(sourceID, String.class, IProblem.class);
          }
          catch (CacheException e) {
            String packageName = this.getClass().getPackage().getName();
            Logger.getLogger(packageName).log(Level.SEVERE, "Unable to delete the cache for: " + sourceID, e);
          }
        }
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to determine the cache size for: " + sourceID, e);
      }
    }
  }

  /**
   * Stores the problem under its getID() in the source's cache, creating the cache if absent;
   * problem must not be null, since its ID is read for the key. If the cache cannot be obtained or
   * created, the problem is dropped and the failure is logged.
   */
  @Override
  public synchronized void reportProblem(String sourceID, IProblem problem) {
    Cache<String, IProblem> cache = getCache(sourceID, IProblem.class, true);
    if (cache != null) {
      try {
        cache.put(problem.getID(), problem);
      }
      catch (CacheException e) {
        String packageName = this.getClass().getPackage().getName();
        Logger.getLogger(packageName).log(Level.SEVERE, "Unable to cache problem: " + problem.getID(), e);
      }
    }
  }

  /**
   * Lookup without creation, used by every read and remove method, so those methods never bring a
   * source's cache into existence.
   */
  private <V extends Serializable> Cache<String, V> getCache(String name, Class<V> valueType) {
    return getCache(name, valueType, false);
  }

  /**
   * Returns the named cache with String keys and valueType values, or null. When a
   * CacheNotFoundException arrives with create set, the cache is built; without create it falls
   * through to null with no log entry, since a missing source is a normal case. Other cache errors
   * are logged and also give null.
   */
  private <V extends Serializable> Cache<String, V> getCache(String name, Class<V> valueType, boolean create) {
    try {
      return cacheMgr.getCache(name, String.class, valueType);
    }
    catch (CacheNotFoundException e) {
      if (create) {
        try {
          return cacheMgr.createCache(name, String.class, valueType);
        }
        catch (CacheException e2) {
          String packageName = this.getClass().getPackage().getName();
          Logger.getLogger(packageName).log(Level.SEVERE, "Unable to create the problem cache for: " + name, e2);
          return null;
        }
      }
    }
    catch (CacheException e) {
      String packageName = this.getClass().getPackage().getName();
      Logger.getLogger(packageName).log(Level.SEVERE, "Unable to get the problem cache for: " + name, e);
    }
    return null;
  }

  /**
   * Each cache name with String keys and IProblem values is a source ID; if the names cannot be
   * listed, the result is an empty array.
   */
  @Override
  public synchronized String[] getAllSources() {
    try {
      return cacheMgr.getCacheNames(String.class, IProblem.class);
    }
    catch (CacheException e) {
      String packageName = this.getClass().getPackage().getName();
      Logger.getLogger(packageName).log(Level.SEVERE, "Unable to retrieve cache names.", e);
    }
    return new String[0];
  }

}
