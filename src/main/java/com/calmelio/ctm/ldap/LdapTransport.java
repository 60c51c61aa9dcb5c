/*
 * Manages one shared LDAP connection and runs searches and attribute reads over it. startSession
 * builds the base LdapContext and registers a listener that ends the session on communication
 * errors; stopSession, isConnected and that listener all clear the same context, eventContext and
 * connected fields under the object lock. search, getAttributes and getObjectAttributeNames each
 * hold the lock only long enough to derive a private context from the shared one, then work on it
 * and close it outside the lock, so startSession must come first or they throw
 * IllegalStateException. search adds sort, paging or virtual list view controls according to what
 * the connector reports the server supports, while checkAttributes opens its own context from the
 * connector's default environment.
 */
package com.calmelio.ctm.ldap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.CommunicationException;
import javax.naming.CompositeName;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventContext;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.ldap.BasicControl;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortKey;
import javax.naming.ldap.UnsolicitedNotificationEvent;
import javax.naming.ldap.UnsolicitedNotificationListener;

/**
 * An LDAP transport.
 */
public final class LdapTransport implements ILdapTransport {
	
    /**
     * Named after the package, the same logger name LdapTransportFactory uses, so one logging
     * setting covers both.
     */
    static final Logger LOGGER = Logger.getLogger(LdapTransport.class.getPackage().getName());
    
    /**
     * Replaced on every startSession call; search asks it which server controls are available and
     * checkAttributes takes its default environment from it, so both rely on startSession having
     * been called at least once.
     */
    private DirectoryConnector connector;
    
    /**
     * The shared base connection; null means no session. Requests never run on it directly but on
     * instances derived from it, so this class only reads its request controls and never changes
     * them.
     */
    private LdapContext context;
    /**
     * Kept so stopSession can close the listener registration along with the context.
     */
    private EventContext eventContext;
    /**
     * Set only after the base context is created and cleared by stopSession; isConnected probes
     * the server before trusting it.
     */
    private boolean connected = false;

    /**
     * Creates a new LdapTransport.
     */
	LdapTransport () {
		
	}
	
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize () throws Throwable {
    	// Ends the session if the object is collected without stopSession having been called;
    	// super.finalize still runs if that fails.
    	try {
    		stopSession();
    	} finally {
    		super.finalize();
    	}
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.ldap.ILdapTransport#startSession(com.calmelio.ctm.ldap.DirectoryConnector, java.util.Hashtable)
     */
    public synchronized void startSession (DirectoryConnector dc, Hashtable<String, Object> env)
        throws NamingException {
    	
        // Checked before anything is assigned, so a null connector leaves the previous session
        // state untouched.
        if (dc == null) {
    		throw new NullPointerException("connector cannot be null");
    	}
    	connector = dc;
        
        // A second call while a context exists only swaps the connector; env is ignored and the
        // existing connection is kept.
        if (context == null) {
        	try {
        		// Boolean.valueOf is true only for the string "true" ignoring case, so a missing
        		// or other value leaves fast bind off and passes null connection controls.
        		boolean fastBind = Boolean.valueOf((String)env.get("fast_bind"));
				Control[] controls;
				if (fastBind) {
					// Marked critical, so a server that does not support fast bind must fail the
					// request rather than ignore the control.
					controls = new Control[] {new BasicControl(Controls.SERVER_FAST_BIND.toString(),true,null)};
				} else {
					controls = null;
				}
        		context = new InitialLdapContext(env, controls);
        		// Set only after the constructor returns, so a failed bind leaves connected false
        		// and context null.
        		connected = true;
        	} catch (NamingException e) {
        		
        		LOGGER.log(Level.SEVERE, "Error creating initial context", e);
        		throw e;
        	}
        	
            if (context != null) {
                try {
                    // add a listener for unsolicited notifications and connection errors
                	eventContext = (EventContext)context.lookup("");
                    eventContext.addNamingListener("", EventContext.ONELEVEL_SCOPE, new UNL());
                    
                } catch (NamingException e) {
                	// This failure is only logged: the session stays usable but will not stop by
                	// itself on communication errors.
                	LOGGER.log(Level.WARNING,
                			"Could not add an unsolicited notificaiton listener to the context",e);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.ldap.ILdapTransport#stopSession()
     */
    public synchronized void stopSession () {
    	
    	// Cleared first and unconditionally, so isConnected reports false even when the context
    	// was already gone.
    	connected = false;

    	if (context != null) {
    		try {
    			// The event context is closed before the base context it was looked up from.
    			if (eventContext != null) {
    				eventContext.close();
    			}
    			context.close();
    		} catch (NamingException e) {
    			LOGGER.log(Level.WARNING, "Error closing context", e);
    		} finally {
    			// Both fields are dropped even if a close fails, so the next startSession builds a
    			// fresh connection instead of keeping the old one.
    			context = null;
    			eventContext = null;
    		}
    	}

    }

    /**
     * Checks whether the transport is connected.
     * <p>
     * If a <code>NamingException</code> is thrown during a lookup,
     * {@link #stopSession()} is called. 
     * </p>
     * 
     * @see com.calmelio.ctm.ldap.ILdapTransport#isConnected()
     */
    public synchronized boolean isConnected() {
    	
    	// The flag alone is not trusted: an empty-name lookup on the context is used as a probe of
    	// the live connection.
    	if (connected) {
			try {
				// the lookup throws an exception if the connection is closed
				context.lookup("");
			} catch (NamingException ne) {
				// A failed probe ends the session, so this call and later ones return false until
				// startSession is called again.
				stopSession();
			}
		}
		return connected;
	}
    
    /*
     * (non-Javadoc)
     * @see com.calmelio.ctm.ldap.ILdapTransport#search(com.calmelio.ctm.ldap.IQueryHelper)
     */
    public void search (IQueryHelper helper) throws NamingException {
        String name = helper.getName();
        String filter = helper.getFilter();
        SearchControls ctrls = helper.getSearchControls();
        int startIndex = helper.getStartIndex();
        int pageSize = helper.getPageSize();
        SortKey[] sortKeys = helper.getSortKeys();
        // Both arrays are read for their length in the search below, so the helper must return
        // empty arrays rather than null when there are no sort keys or no controls.
        assert sortKeys != null;
        Control[] controls = helper.getRequestControls();
        assert controls != null;

        List<SearchResult> results = search(name,filter,ctrls,startIndex,pageSize,sortKeys,controls);
        // The helper receives every result at once, after all pages and referrals have been read.
        helper.handleResults(results);
    }

    /**
     * Searches the directory, adding paging, sorting and virtual list view
     * controls where the server supports them.
     * 
     * @return a List of SearchResult objects
     * @throws NamingException if the search fails
     */
    List<SearchResult> search(String name, String filter,
			SearchControls cons, int startIndex, int pageSize, SortKey[] keys,
			Control[] requestControls) throws NamingException {
    	
        // Holds the private context built under the lock; the outer finally closes it whatever
        // happens.
        LdapContext ctx;
        /*
         * synchronize retrieving the context so no other thread can change
         * the controls on the LdapContext.
         */
        synchronized (this) {
            if (context == null) {
                throw new IllegalStateException(
                        "startSession() must be called before search()");
            }
            try {
            	// Merges the connection's controls with the caller's, connection ones first; for
            	// example connection controls [A] and caller controls [B, C] give [A, B, C]. With
            	// no caller controls the connection's array is passed as it is, possibly null.
            	Control[] reqCtrl = context.getRequestControls();
            	if (requestControls.length != 0) {
            		if (reqCtrl == null) {
            			reqCtrl = requestControls;
            		} else {
            			Control[] tmp = reqCtrl;
            			reqCtrl = new Control[tmp.length + requestControls.length];
            			System.arraycopy(tmp, 0, reqCtrl, 0, tmp.length);
            			System.arraycopy(requestControls, 0, reqCtrl, tmp.length, requestControls.length);            			
            		}
            	}
                // The new instance carries its own request controls, so setting paging and sorting
                // on it below does not touch the shared context used by other threads.
                ctx = (LdapContext)context.newInstance(reqCtrl);
            } catch (NamingException e) {
                LOGGER.log(Level.SEVERE, "Error creating context", e);
                ctx = null;
                throw e;
            }
        }

        // Capacity follows the page size but is at least 10, so a negative pageSize, which turns
        // paging off below, still gets a usable size.
        List<SearchResult> results = new ArrayList<SearchResult>(Math.max(pageSize,10));
        try {
            // Null for the first request and replaced whenever a paged-results response control
            // arrives; the loop repeats while it is non-null.
            byte[] cookie = null;
            do {
            	// Rebuilt on every pass so the latest cookie goes into the paging control.
            	Control[] controls = null;
            	try {
					// A sorted window needs sort keys, a non-negative page size, and server
					// support for either paging plus sorting or sorting plus virtual list view;
					// virtual list view is preferred when available.
					if (pageSize >= 0 && keys.length != 0 &&
							(connector.isControlsAvailable(EnumSet.of(Controls.PAGED_RESULTS,
							Controls.SORT_REQUEST)) ||
							connector.isControlsAvailable(EnumSet.of(Controls.SORT_REQUEST,
							Controls.VLV_REQUEST)))) {
						
						if (connector.isControlAvailable(Controls.VLV_REQUEST)) {
							// With pageSize 20 and startIndex 40 this asks for 0 entries before
							// and 19 after the target at offset 41, a window of 20. No paging
							// control is sent on this path, so the loop normally runs once.
							controls = new Control[] {
								new SortControl(keys,true),
								new VirtualListViewRequestControl(0,pageSize-1,startIndex+1,0,true)
							};				
						} else {
							controls = new Control[] {
								new PagedResultsControl(pageSize,cookie,true),
								new SortControl(keys,true)
							};				
						}
					} else if (pageSize >= 0 && connector.isControlAvailable(Controls.PAGED_RESULTS)) {
						// Reached when no sort keys were given or the server lacks either
						// supported pair; paging is then used unsorted.
						controls = new Control[] {
								new PagedResultsControl(pageSize,cookie,true)
						};
					} else if (keys.length != 0 && connector.isControlAvailable(Controls.SORT_REQUEST)) {
						// Sorting alone is used when paging is off or unavailable; if no branch
						// applies, the search runs with the derived context's controls only.
						controls = new Control[] {
								new SortControl(keys,true)
						};
					}
				} catch (IOException ioe) {
					// controls is assigned only after an array is fully built, so a construction
					// failure leaves it null and the search continues without these controls.
					LOGGER.log(Level.WARNING, "Error building controls", ioe);
				}

            	if (controls != null) {
            		try {
						// A new control replaces an existing one of the same class in place and
						// the rest are appended: [Sort(old), X] plus [Paged, Sort(new)] becomes
						// [Sort(new), X, Paged]. On later pages this swaps the previous paging
						// control for the one with the new cookie instead of sending two.
						Control[] reqCtrl = ctx.getRequestControls();
						if (reqCtrl == null) {
							reqCtrl =  controls;
						} else {
							Control[] tmp = reqCtrl;
							List<Control>remaining = new ArrayList<Control>(Arrays.asList(controls));
							for (int i = 0; i < tmp.length; i++) {
								for (Iterator<Control> iter = remaining.iterator(); iter.hasNext(); ) {
									Control c = iter.next();
									if (tmp[i].getClass() == c.getClass()) {
										tmp[i] = c;
										iter.remove();
									}
								}
							}
							if (remaining.size() == 0) {
								reqCtrl = tmp;
							} else {
								controls = remaining.toArray(new Control[0]);
								reqCtrl = new Control[tmp.length + controls.length];
								System.arraycopy(tmp, 0, reqCtrl, 0, tmp.length);
								System.arraycopy(controls, 0, reqCtrl, tmp.length, controls.length);
							}
						}
						ctx.setRequestControls(reqCtrl);
					} catch (NamingException ne) {
						// Only logged, so the search still runs with whatever controls the context
						// already had.
						LOGGER.log(Level.WARNING, "Error setting controls", ne);
					}
            	}
            	
                // An empty name gives an empty composite name, so the search is relative to the
                // derived context itself.
                CompositeName cName = new CompositeName();
                if (!"".equals(name)) {
                    cName.add(name);
                }
                NamingEnumeration<SearchResult> searchResults = ctx.search(cName, filter, cons);

                if (searchResults != null) {
                    boolean hasMore = false;

                    try {
                    	//add results to the list
                        while (searchResults.hasMore()) {
                        	results.add(searchResults.next());
                        } // while

                    } catch (PartialResultException pre) {
                        // The partial results CAN be ignored!
                    } catch (ReferralException re) {
                        // skipReferral is read after the referral context was searched. A
                        // ReferralException from that search replaces re, so its referrals are
                        // walked next. The loop ends when no referral remains.
                        while (true) {
                            DirContext d = (DirContext) re.getReferralContext();
                            try {
                                NamingEnumeration<SearchResult> refResults = d.search(cName, filter, cons);
                                try {
                                    while (refResults.hasMore()) {
                                        results.add(refResults.next());
                                    }
                                } finally {
                                    refResults.close();
                                }
                                hasMore = re.skipReferral();
                            } catch (ReferralException rex) {
                                re = rex;
                                hasMore = true;
                            } finally {
                            	// The referral context is closed on every pass, including the one
                            	// that ends the loop or throws.
                            	d.close();
                            	if (!hasMore) {
                            		break;
                            	}
                            }
                        }
                    } finally {
                        try {
                            searchResults.close();
                        } catch (NamingException ex) {
                            LOGGER.log(Level.FINE, "Error closing NamingEnumeration", ex);
                        }
                    }
                    // Read after the enumeration is closed: a paged-results cookie drives the next
                    // pass, while a virtual list view response is decoded only to log its
                    // position, count and result.
                    controls = ctx.getResponseControls();
                    if (controls != null) {
                    	for (Control c : controls) {
                    		if (c instanceof PagedResultsResponseControl) {
                    			cookie = ((PagedResultsResponseControl)c).getCookie();
                    		} else {
                        		String id = c.getID();
                        		if (Controls.VLV_RESPONSE.toString().equals(id)) {
                        			try {
										VirtualListViewResponseControl vlvr = new VirtualListViewResponseControl(id,c.isCritical(),c.getEncodedValue());
										LOGGER.fine("Target Position: " + vlvr.getTargetPosition());
										LOGGER.fine("Content Count: " + vlvr.getContentCount());
										LOGGER.fine("Virtual List View Result: " + vlvr.getVirtualListViewResult().toString());
			                            LOGGER.fine("Context ID: " + Arrays.toString(vlvr.getContextID()));
									} catch (IOException ioe) {
										// A decoding error is only logged; the results collected
										// so far are still returned.
										LOGGER.log(Level.WARNING,"Error decoding the VirtualListViewResponseControl",ioe);
									}
                        		}
                    		}
                    	}
                    }
                }
            } while (cookie != null);
            // Results from all pages and referrals come back together; the finally below closes
            // the derived context on success and failure alike.
            return results;
        } catch (NamingException e) {
            LOGGER.log(Level.SEVERE, "Error searching context", e);
            // Logged and rethrown, so callers still see the failure.
            throw e;
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    LOGGER.log(Level.WARNING, "Error closing context", e);
                }
                ctx = null;
            }
        }
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.ldap.ILdapTransport#checkAttributes(java.lang.String,
	 *      com.calmelio.ctm.ldap.DirectoryConnector.Attributes[])
	 */
	public boolean checkAttributes(String name, DirectoryConnector.Attributes[] attributes) {

		// Returns false for null input, a null attribute set or any naming error, and true once
		// the values have been passed to checkValue; what each check finds is left to checkValue.
		if (attributes == null) {
			return false;
		}
		String[] tmp = new String[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			tmp[i] = attributes[i].getName();
		}
		DirContext dirContext = null;
		try {
			// Uses a separate context built from the connector's default environment, so this
			// method takes no lock and none of the session's request controls apply.
			dirContext =  new InitialDirContext(connector.getDefaultEnvironment());
			Attributes attrs = dirContext.getAttributes(name, tmp);
			if (attrs == null) {
				return false;
			}
			// With case-insensitive names a direct get matches regardless of case; otherwise every
			// returned attribute is compared with each requested name ignoring case.
			if (attrs.isCaseIgnored()) {
				checkByName(attributes,attrs);
			} else {
				checkByEnumeration(attributes,attrs);
			}

		} catch (NamingException e) {
			LOGGER.log(Level.WARNING, "Error handling attribute", e);
			return false;
		} finally {
			if (dirContext != null) {
				try {
					dirContext.close();
				} catch (NamingException e) {
					LOGGER.log(Level.WARNING, "Error closing context", e);
				}
				dirContext = null;
			}
		}
		return true;
	}

	private void checkByName(DirectoryConnector.Attributes[] lookup, Attributes attrs)
			throws NamingException {
		// Attributes the entry lacks are skipped, and only String values reach checkValue.
		for (int i = 0; i < lookup.length; i++) {
			Attribute attribute = attrs.get(lookup[i].getName());
			if (attribute == null) {
				continue;
			}
			NamingEnumeration<?> vals = null;
			try {
				vals = attribute.getAll();
				while (vals.hasMore()) {
					Object o = vals.nextElement();
					if (o instanceof String) {
						lookup[i].checkValue((String) o, connector);
					}
				}
			} finally {
				// Each value enumeration is closed even when checkValue throws.
				if (vals != null) {
					try {
						vals.close();
					} catch (NamingException e) {
						LOGGER.log(Level.FINE, "Error closing NamingEnumeration", e);
					}
				}
			}
		}
	}

	private void checkByEnumeration(DirectoryConnector.Attributes[] lookup, Attributes attrs)
			throws NamingException {
		// Every returned attribute is tested against every requested one, so a name listed twice
		// in lookup is checked twice.
		NamingEnumeration<? extends Attribute> ne = attrs.getAll();
		try {
			while (ne.hasMore()) {
				Attribute attr = ne.next();
				if (attr != null) {
					for (int i = 0; i < lookup.length; i++) {
						if (lookup[i].getName().equalsIgnoreCase(attr.getID())) {
							NamingEnumeration<?> vals = null;
							try {
								vals = attr.getAll();
								while (vals.hasMore()) {
									Object o = vals.nextElement();
									if (o instanceof String) {
										lookup[i].checkValue((String) o, connector);
									}
								}
							} finally {
								if (vals != null) {
									try {
										vals.close();
									} catch (NamingException e) {
										LOGGER.log(Level.FINE, "Error closing NamingEnumeration", e);
									}
								}
							}
						}
					}
				}
			}
		} finally {
			try {
				// The outer enumeration is closed after all inner ones, even on failure.
				ne.close();
			} catch (NamingException ex) {
				LOGGER.log(Level.FINE, "Error closing NamingEnumeration", ex);
			}
		}
	}
	
    /**
     * A listener which stops the session when the connection to the server
     * is lost.
     */
    protected final class UNL implements UnsolicitedNotificationListener {

        /**
         * Unsolicited notifications are ignored; only naming exceptions affect the session.
         */
        public void notificationReceived(UnsolicitedNotificationEvent event) {
        	
        }

        public void namingExceptionThrown(NamingExceptionEvent event) {
        	
        	// Only CommunicationException ends the session; other exceptions reported by the event
        	// context are ignored. stopSession takes the object lock, so this waits for any
        	// operation currently holding it.
        	Exception e = event.getException();
        	/*
        	 * If the connection times out, stop the session.
        	 */
        	if (e instanceof CommunicationException) {
				LOGGER.log(Level.WARNING,"LDAP Server timed out", e);
				stopSession();
			}
        }        
    }

    /**
     * Gets the requested attributes for the specified object.
     * 
     * @see com.calmelio.ctm.ldap.ILdapTransport#getAttributes(java.lang.String,
     *      java.lang.String[])
     */
    public Attributes getAttributes(String name, String[] attrIDs)
            throws NamingException {
        // Built under the lock from the connection's current controls and closed in the finally
        // below, so each call has its own context.
        LdapContext ctx;
        /*
         * synchronize retrieving the context so no other thread can change the
         * controls on the LdapContext.
         */
        synchronized (this) {
            if (context == null) {
                throw new IllegalStateException(
                        "startSession() must be called before getAttributes()");
            }
            try {
                // Get the request controls that are currently set on the connection
            	Control[] reqCtrl = context.getRequestControls();
                ctx = (LdapContext) context.newInstance(reqCtrl); // New context
                // using the
                // controls
                // set on the
                // connection
            } catch (NamingException e) {
                LOGGER.log(Level.SEVERE, "Error creating context", e);
                ctx = null;
                throw e;
            }
        }
        
        try {	
            CompositeName cName = new CompositeName();
            if (!"".equals(name)) {
                cName.add(name);
            }
            // An empty name reads the derived context's own entry; under JNDI a null attrIDs asks
            // for all attributes.
            return ctx.getAttributes(cName, attrIDs);
        } catch (NamingException e) {
            LOGGER.log(Level.SEVERE, "Error searching context", e);
            throw e;
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    LOGGER.log(Level.WARNING, "Error closing context", e);
                }
                ctx = null;
            }
        }
    }

    /**
	 * Gets the names of the "may" and "must" attributes of the object's
	 * schema class definitions.
	 * 
	 * @see com.calmelio.ctm.ldap.ILdapTransport#getObjectAttributeNames(java.lang.String)
	 */
    public String[] getObjectAttributeNames(String name) throws NamingException {
        // Closed last in the finally, after the enumeration and the derived context.
        DirContext schemas = null;
        LdapContext ctx;
        NamingEnumeration<SearchResult> result;
        /*
		 * synchronize retrieving the context so that no other thread can change
		 * the controls on the LdapContext during this method.
		 */
        synchronized (this) {
            if (context == null) {
                throw new IllegalStateException(
                        "startSession() must be called before getObjectAttributeNames()");
            }
            try {
                // Get the request controls that are currently set on the
                // connection
                Control[] reqCtrl = context.getRequestControls();
                ctx = (LdapContext) context.newInstance(reqCtrl); // New context
                // using the
                // controls
                // set on the
                // connection
            } catch (NamingException e) {
                LOGGER.log(Level.SEVERE, "Error creating context", e);
                ctx = null;
                throw e;
            }
        	// Assigned here so the finally can test it even when the schema lookup throws before
        	// the search.
        	result = null;
        }
        
        try {
            CompositeName cName = new CompositeName();
            if (!"".equals(name)) {
				cName.add(name);
			}
            schemas = ctx.getSchemaClassDefinition(cName);
            
            // An empty name with null matching attributes returns every class definition in the
            // schema context, so each object class contributes its lists.
            result = schemas.search("",null);
			
			// A set, so an attribute named by several classes appears once; the returned array has
			// no defined order.
			Set<String> attributes = new HashSet<String>();
			while (result.hasMore()){
				SearchResult sr = result.next();
				Attributes a = sr.getAttributes();
				/*
				 * If the attribute names are not case-insensitive, every
				 * attribute is enumerated and compared ignoring case.
				 */
				if (a.isCaseIgnored()) {
					addValuesToSetByName(a, attributes, "may");
					addValuesToSetByName(a, attributes, "must");
				} else {
					addValuesToSetByEnumeration(a, attributes, new String[] {"may","must"});
				}
			}
			return attributes.toArray(new String[attributes.size()]);
        } catch (NamingException e) {
            LOGGER.log(Level.SEVERE, "Error searching context", e);
            throw e;
        } finally {
        	if (result != null) {
        		try {
					result.close();
				} catch (NamingException ex) {
					LOGGER.log(Level.WARNING,"Error closing enumeraion", ex);
				}
        		result = null;
			}
			
            
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    LOGGER.log(Level.WARNING, "Error closing context", e);
                }
                ctx = null;
            }
			
			if (schemas != null) {
				try {
					schemas.close();
				} catch (NamingException e) {
                    LOGGER.log(Level.WARNING, "Error closing context", e);
				}
				schemas = null;
			}
        }
    }

	private void addValuesToSetByName(Attributes attributes, Set<String> set,  String attributeName) throws NamingException {
		// A missing list is only warned about and leaves the set unchanged.
		Attribute attr = attributes.get(attributeName);
		if (attr == null) {
			LOGGER.warning("Schema does not contain: " + attributeName);
			return;
		}
		setValues(attr,set);
	}
	
	private void addValuesToSetByEnumeration(Attributes attributes, Set<String> set, String[] attributeNames) {
		
		// Read errors are logged and swallowed, so the caller keeps whatever names were added
		// before the failure.
		NamingEnumeration<? extends Attribute> attr = attributes.getAll();
		try {
			while (attr.hasMore()) {
				Attribute attribute = attr.next();
				String id = attribute.getID();
				for (String name : attributeNames) {
					if (name.equalsIgnoreCase(id)) {
						setValues(attribute,set);
					}
				}
			}
		} catch (NamingException e) {
			LOGGER.log(Level.WARNING, "Error reading attributes, ignoring", e);
		} finally {
			if (attr != null) {
				try {
					attr.close();
				} catch (NamingException e) {
					LOGGER.log(Level.WARNING,"Error closing enumeraion", e);
				}
			}
			attr = null;
		}
	}

	private void setValues(Attribute attribute, Set<String> set)
			throws NamingException {
		// A failure from getAll propagates to the caller; later read errors are logged, values
		// added so far are kept, and non-String values are skipped.
		NamingEnumeration<?> ne = attribute.getAll();
		try {
			while (ne.hasMore()) {
				Object o = ne.next();
				if (o instanceof String) {
					set.add((String) o);
				}
			}
		} catch (NamingException e) {
			LOGGER.log(Level.WARNING, "Error reading attributes, ignoring", e);
		} finally {
			if (ne != null) {
				try {
					ne.close();
				} catch (NamingException e) {
					LOGGER.log(Level.WARNING,"Error closing enumeraion", e);
				}
			}
			ne = null;
		}
	}
}
