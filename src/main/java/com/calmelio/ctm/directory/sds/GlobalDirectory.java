/*
 * Keeps a per-organization local copy of directory data (users, terminals, global settings,
 * external directory lists, virtual room visibility and cached search results) taken from a
 * directory server. Server pool and server control events set the active ICMControl and create one
 * Agent per organization, or one default Agent keyed by "". Each Agent's SynchronizationTask
 * fetches data through a chain of requests, and later directory notifications patch the caches in
 * place. Most reads are served from the caches, and some fall back to a direct server request.
 * setCacheMgr, setEventMgr and setServerPool must be called before init(). The outer lock guards
 * the server reference, its address, the agent map and the organization cache, and each Agent
 * guards its own status with statusLock.
 */
package com.calmelio.ctm.directory.sds;

import com.calmelio.ctm.cache.Cache;
import com.calmelio.ctm.cache.CacheManager;
import com.calmelio.ctm.cache.errors.CacheException;
import com.calmelio.ctm.cache.errors.CacheNotFoundException;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.directory.AddressBookItem;
import com.calmelio.ctm.directory.Directory;
import com.calmelio.ctm.directory.DirectoryAgent;
import com.calmelio.ctm.directory.DirectoryAttribute;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.DirectoryStatus;
import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.MeetingType;
import com.calmelio.ctm.directory.Organization;
import com.calmelio.ctm.directory.RecordingPolicy;
import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoomVisibility;
import com.calmelio.ctm.directory.domainmapping.DefaultDomainMappingManager;
import com.calmelio.ctm.directory.domainmapping.DomainMappingException;
import com.calmelio.ctm.directory.domainmapping.DomainMappingHelper;
import com.calmelio.ctm.directory.domainmapping.IDomainMappingManager;
import com.calmelio.ctm.directory.errors.DirectoryAccessException;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.directory.errors.DirectoryNotAvailableException;
import com.calmelio.ctm.directory.errors.OrganizationNotFoundException;
import com.calmelio.ctm.directory.errors.OrganizationRequiredException;
import com.calmelio.ctm.directory.errors.SynchronizationInProgressException;
import com.calmelio.ctm.directory.errors.UserNotFoundException;
import com.calmelio.ctm.directory.impl.DirectoryUser;
import com.calmelio.ctm.icm.ServerEdition;
import com.calmelio.ctm.icm.xmlapi.directory.AddressBookUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.DirectoryNotification;
import com.calmelio.ctm.icm.xmlapi.directory.DirectoryResponse;
import com.calmelio.ctm.icm.xmlapi.directory.DirectoryUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.GlobalAddressBookUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.GlobalSettingsUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.OrganizationUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveDirectoryListRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveDirectoryListResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalAddressBookRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalAddressBookResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalSettingsRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveGlobalSettingsResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveOrganizationListRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveOrganizationListResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserListRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserListResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveUserResponse;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveVirtualRoomLookAndFeelRequest;
import com.calmelio.ctm.icm.xmlapi.directory.RetrieveVirtualRoomLookAndFeelResponse;
import com.calmelio.ctm.icm.xmlapi.directory.SynchronizedFromDirectoryNotification;
import com.calmelio.ctm.icm.xmlapi.directory.UpdateUserRequest;
import com.calmelio.ctm.icm.xmlapi.directory.UserProvisioningUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.UserUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.VirtualRoomLookAndFeelUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.directory.XMLAPIConstants;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.XMLResponseHandler;
import com.calmelio.ctm.servers.icm.ICMControl;
import com.calmelio.ctm.servers.notifications.ServerAddedNotification;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerPoolNotification;
import com.calmelio.ctm.servers.notifications.ServerRemovedNotification;
import com.calmelio.ctm.servers.notifications.ServerUpdatedNotification;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.ListUtils;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLRequest;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

/**
 * Serves three roles: directory manager, listener for server and directory notifications, and
 * domain mapping manager. The domain mapping calls are delegated to domainMappingMgr, and a
 * successful change queues a refresh of the XMPP user names of the affected organization.
 */
public class GlobalDirectory implements DirectoryManager, EventListener<Object>, IDomainMappingManager {

	/**
	 * State for one organization: four caches named after the organization, a status that gates
	 * cache reads, and a single-thread executor. Because the executor has one thread,
	 * synchronization and XMPP name update tasks run strictly one after another in submission
	 * order.
	 */
	class Agent implements DirectoryAgent {

		/**
		 * Null for the default agent. An empty constructor argument is turned into null here, so
		 * requests for the default agent carry no organization.
		 */
		final String organization;

		/**
		 * Maps search keys built by buildSearchKey to ListSearchResult entries that hold the
		 * matching object keys. Entries are purged whenever the users or terminals they refer to
		 * change.
		 */
		final Cache<String, SearchResult> searchCache;

		/**
		 * Holds Settings wrappers keyed by buildSettingsKey(class): global settings, external
		 * directories, virtual room visibility, and the last directory server address under the
		 * ICMControl key.
		 */
		final Cache<String, Settings> settingsCache;

		final Cache<String, Terminal> terminalCache;

		final Cache<String, User> userCache;

		private final ExecutorService executor;

		private final ReadWriteLock statusLock;

		/**
		 * Read only through getStatus and written only through setStatus, both under statusLock,
		 * so the state and its error are always seen together.
		 */
		private DirectoryStatus.SynchronizationState synchronizationState;

		private DirectoryException synchronizationError;

		/**
		 * Pending retry of a failed synchronization. Any setStatus call cancels it, so a retry
		 * fires only if nothing else has changed the status in the meantime.
		 */
		private Timer synchronizationTimer;

		/**
		 * The agent starts NOT_SYNCHRONIZED only if the cached server address matches and both
		 * object caches hold a timestamp. Otherwise it starts in SYNCHRONIZATION_ERROR, which
		 * blocks cache-only reads until a synchronization succeeds.
		 */
		Agent(String organization) throws DirectoryException {
			if (null == organization || 0 == organization.length()) {
				this.organization = null;
			} else {
				this.organization = organization;
			}
			// The caches are named by the constructor argument as given, not by the normalized
			// organization field.
			searchCache = GlobalDirectory.this.getCache(organization, SearchResult.class);
			settingsCache = GlobalDirectory.this.getCache(organization, Settings.class);
			terminalCache = GlobalDirectory.this.getCache(organization, Terminal.class);
			userCache = GlobalDirectory.this.getCache(organization, User.class);
			executor = Executors.newSingleThreadExecutor();
			statusLock = new ReentrantReadWriteLock();
			try {
				// With false, a changed address still purges the local caches but keeps the old
				// address stored, so the mismatch keeps being reported until a SynchronizationTask
				// stores the new address.
				if (verifyServerAddress(false)) {
					// A negative last-modified value is treated as a cache that was never filled.
					if (terminalCache.getLastModified() >= 0 && userCache.getLastModified() >= 0) {
						synchronizationState = DirectoryStatus.SynchronizationState.NOT_SYNCHRONIZED;
					} else {
						synchronizationState = DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR;
						synchronizationError = new DirectoryException("Local cache is empty");
					}
				} else {
					synchronizationState = DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR;
					synchronizationError = new DirectoryException("Directory server address has been changed");
				}
			} catch (CacheException e) {
				synchronizationState = DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR;
				synchronizationError = new DirectoryException("Could not retrieve state of local cache", e);
			}
		}

		/**
		 * The directory is read-only through this agent. Adding, deleting and unfiltered listing
		 * throw, and updateUser is the only write, which is sent straight to the server.
		 */
		public String addTerminal(Terminal terminal) {
			throw new UnsupportedOperationException("DirectoryAgent#addTerminal is not supported in " + getClass().getName());
		}

		public String addUser(User user) {
			throw new UnsupportedOperationException("DirectoryAgent#addUser is not supported in " + getClass().getName());
		}

		public void deleteTerminal(String id) {
			throw new UnsupportedOperationException("DirectoryAgent#deleteTerminal is not supported in " + getClass().getName());
		}

		public void deleteUser(String id) {
			throw new UnsupportedOperationException("DirectoryAgent#deleteUser is not supported in " + getClass().getName());
		}

		/**
		 * Cache-first lookup. On a miss or a cache error it sends a synchronous request and caches
		 * the answer. Because a null list from the server becomes an empty array, an empty result
		 * is cached as well and the server is not asked again.
		 */
		public Directory[] getExternalDirectories() throws DirectoryException {
			String key = GlobalDirectory.this.buildSettingsKey(Directory.class);
			try {
				Settings result = settingsCache.getValue(key);
				if (null != result) {
					return (Directory[]) result.getValue();
				}
				DebugHelper.logger.log(Level.WARNING, "Missed cache hit for list of external directories");
			} catch (CacheException e) {
				DebugHelper.logger.log(Level.WARNING, "Could not retrieve list of external directories " +
						"from local cache, will try to get them from directory server", e);
			}
			RetrieveDirectoryListRequest request = new RetrieveDirectoryListRequest();
			request.setOrganization(organization);
			RetrieveDirectoryListResponse response = GlobalDirectory.this.sendDirectoryRequest(request,
					(XMLResponseHandler<RetrieveDirectoryListResponse, DirectoryException>) null);
			List<Directory> directories = response.getDirectories();
			Directory[] result =
					null != directories ? (Directory[]) directories.toArray(new Directory[directories.size()]) : new Directory[0];
			try {
				updateSettingsCache(false, key, result);
			} catch (CacheException e) {
				DebugHelper.logger.log(Level.SEVERE, "Could not cache list of external directories", e);
			}
			return result;
		}

		/**
		 * Same cache-first pattern as getExternalDirectories. A DirectoryAccessException from the
		 * server yields UnknownGlobalSettings, and that fallback is returned without being cached.
		 */
		public GlobalSettings getGlobalSettings() throws DirectoryException {
			String key = GlobalDirectory.this.buildSettingsKey(GlobalSettings.class);
			try {
				Settings result = settingsCache.getValue(key);
				if (null != result) {
					return (GlobalSettings) result.getValue();
				}
				DebugHelper.logger.log(Level.WARNING, "Missed cache hit for global settings");
			} catch (CacheException e) {
				DebugHelper.logger.log(Level.WARNING, "Could not retrieve authorization settings " +
						"from local cache, will try to get them from directory server", e);
			}
			try {
				RetrieveGlobalSettingsRequest request = new RetrieveGlobalSettingsRequest();
				request.setOrganization(organization);
				RetrieveGlobalSettingsResponse response = GlobalDirectory.this.sendDirectoryRequest(request,
						(XMLResponseHandler<RetrieveGlobalSettingsResponse, DirectoryException>) null);
				GlobalSettings settings = response.getGlobalSettings();
				try {
					updateSettingsCache(false, key, settings);
				} catch (CacheException e) {
					DebugHelper.logger.log(Level.SEVERE, "Could not cache authorization settings", e);
				}
				return settings;
			} catch (DirectoryAccessException e) {
				return new UnknownGlobalSettings();
			}
		}

		/**
		 * Cache-only lookup. It throws while the agent is SYNCHRONIZING or in
		 * SYNCHRONIZATION_ERROR, and NOT_SYNCHRONIZED falls to the default branch, so stale cached
		 * data is still served. An unknown ID returns null; the server is never asked.
		 */
		public Terminal getTerminal(String id) throws DirectoryException {
			DirectoryStatus status = getStatus();
			switch (status.getSynchronizationState()) {
				case SYNCHRONIZING:
					throw new SynchronizationInProgressException("Directory information is currently " +
							"being synchronized with directory server");
				case SYNCHRONIZATION_ERROR:
					throw new DirectoryException("Directory synchronization failure",
							status.getSynchronizationError());
				default:
					try {
						return terminalCache.getValue(id);
					} catch (CacheException e) {
						throw new DirectoryException("Cache error", e);
					}
			}
		}

		public List<Terminal> getTerminalList() throws DirectoryException {
			throw new UnsupportedOperationException("DirectoryAgent#getTerminalList is not supported in " + getClass().getName());
		}

		/**
		 * Filtered, sorted and paged search over the terminal cache, gated by the same status
		 * rules as getTerminal. A null or empty filter array is rejected so that a search never
		 * means "return everything".
		 */
		public ListUtils.PagedList<Terminal> getTerminalList(ListUtils.Filter[] filters, ListUtils.Sorter[] sorters, int startIndex,
				int pageSize) throws DirectoryException {
			if (null != filters && 0 != filters.length) {
				DirectoryStatus status = getStatus();
				switch (status.getSynchronizationState()) {
					case SYNCHRONIZING:
						throw new SynchronizationInProgressException("Directory information is currently " +
								"being synchronized with directory server");
					case SYNCHRONIZATION_ERROR:
						throw new DirectoryException("Directory synchronization failure",
								status.getSynchronizationError());
					default:
						try {
							return searchCache(Terminal.class, terminalCache, filters, sorters, startIndex, pageSize);
						} catch (CacheException e) {
							throw new DirectoryException("Cache error", e);
						}
				}
			} else {
				throw new IllegalArgumentException("At least one filter should be specified to perform terminal search");
			}
		}

		/**
		 * Uses the cache only when the agent is neither synchronizing nor in error; otherwise, or
		 * on a cache miss, it asks the server. A user fetched from the server gets its XMPP name
		 * computed but is not stored in userCache, so the next call asks the server again.
		 */
		public User getUser(String id) throws DirectoryException {
			User user = null;
			DirectoryStatus status = getStatus();
			switch (status.getSynchronizationState()) {
				case SYNCHRONIZING:
				case SYNCHRONIZATION_ERROR:
					break;
				default:
					try {
						user = userCache.getValue(id);
					} catch (CacheException e) {
						DebugHelper.logger.log(Level.SEVERE, "Could not obtain user info from local cache", e);
					}
			}
			if (null == user) {
				RetrieveUserRequest request = new RetrieveUserRequest();
				request.setOrganization(organization);
				request.setUserID(id);
				try {
					RetrieveUserResponse response = GlobalDirectory.this.sendDirectoryRequest(request,
							(XMLResponseHandler<RetrieveUserResponse, DirectoryException>) null);
					user = response.getUser();
					if (null != user) {
						DebugHelper.logger.log(Level.WARNING, "Missed cache hit for user: " + user.getLoginName());
						// The cast to DirectoryUser assumes the server response builds that
						// implementation. A null name leaves the user's XMPP name as it came from
						// the server.
						String userName = buildXMPPUserName(user, organization, findOrganizationAlias(organization));
						if (null != userName) {
							((DirectoryUser) user).setXMPPUserName(userName);
						}
					}
				} catch (UserNotFoundException e) {
					// no such user, null is returned
				}
			}
			return user;
		}

		/**
		 * Searches the cache without checking the synchronization state. A user matches when the
		 * login name is equal ignoring case, OR when any alternative login ID has that value. The
		 * search result is stored in searchCache like any other search.
		 */
		public User getUserByLoginName(String loginName) throws DirectoryException {
			User user = null;
			try {
				List<User> users = searchCache(User.class, userCache,
						new ListUtils.Filter[] {
								new ListUtils.Filter("loginname",
										ListUtils.Filter.SearchCondition.EQUAL_IGNORE_CASE,
										loginName),
								new ListUtils.Filter("alternativeloginids",
										ListUtils.Filter.SearchCondition.CONTAINING,
										new DirectoryAttribute() {
											private static final long serialVersionUID = 1L;

											public String getAttributeName() {
												return null;
											}

											public String getAttributeValue() {
												return loginName;
											}

											@Override
											public boolean equals(Object o) {
												if (o instanceof DirectoryAttribute) {
													return loginName.equalsIgnoreCase(((DirectoryAttribute) o).getAttributeValue());
												} else {
													return false;
												}
											}

											@Override
											public int hashCode() {
												return loginName.toLowerCase().hashCode();
											}

											@Override
											public String toString() {
												return loginName.toString();
											}
										},
										ListUtils.Filter.ChainCondition.OR)
						}, null, 0, 0);
				// Only a unique match is accepted. Zero or several matches, for example two users
				// sharing an alternative ID, fall through to a server lookup by login name.
				if (users.size() == 1) {
					user = users.get(0);
				}
			} catch (CacheException e) {
				DebugHelper.logger.log(Level.SEVERE, "Could not obtain user reference from local cache", e);
			}
			if (null == user) {
				RetrieveUserRequest request = new RetrieveUserRequest();
				request.setOrganization(organization);
				request.setLoginName(loginName);
				try {
					RetrieveUserResponse response = GlobalDirectory.this.sendDirectoryRequest(request,
							(XMLResponseHandler<RetrieveUserResponse, DirectoryException>) null);
					user = response.getUser();
					if (null != user) {
						DebugHelper.logger.log(Level.WARNING, "Missed cache hit for user: " + loginName);
						String userName = buildXMPPUserName(user, organization, findOrganizationAlias(organization));
						if (null != userName) {
							((DirectoryUser) user).setXMPPUserName(userName);
						}
					}
				} catch (UserNotFoundException e) {
					// no such user, null is returned
				}
			}
			return user;
		}

		public List<User> getUserList() throws DirectoryException {
			throw new UnsupportedOperationException("DirectoryAgent#getUserList is not supported in " + getClass().getName());
		}

		public ListUtils.PagedList<User> getUserList(ListUtils.Filter[] filters, ListUtils.Sorter[] sorters, int startIndex,
				int pageSize) throws DirectoryException {
			if (null != filters && 0 != filters.length) {
				DirectoryStatus status = getStatus();
				switch (status.getSynchronizationState()) {
					case SYNCHRONIZING:
						throw new SynchronizationInProgressException("Directory information is currently " +
								"being synchronized with directory server");
					case SYNCHRONIZATION_ERROR:
						throw new DirectoryException("Directory synchronization failure",
								status.getSynchronizationError());
					default:
						try {
							return searchCache(User.class, userCache, filters, sorters, startIndex, pageSize);
						} catch (CacheException e) {
							throw new DirectoryException("Cache error", e);
						}
				}
			} else {
				throw new IllegalArgumentException("At least one filter should be specified to perform user search");
			}
		}

		/**
		 * Same cache-first pattern as getExternalDirectories. A null value from the server is not
		 * cached because updateSettingsCache skips null, so each call repeats the request until a
		 * value arrives.
		 */
		public VirtualRoomVisibility getVirtualRoomVisibility() throws DirectoryException {
			String key = GlobalDirectory.this.buildSettingsKey(VirtualRoomVisibility.class);
			try {
				Settings result = settingsCache.getValue(key);
				if (null != result) {
					return (VirtualRoomVisibility) result.getValue();
				}
				DebugHelper.logger.log(Level.WARNING, "Missed cache hit for virtual room visibility settings");
			} catch (CacheException e) {
				DebugHelper.logger.log(Level.WARNING, "Could not retrieve virtual room visibility settings " +
						"from local cache, will try to get them from directory server", e);
			}
			RetrieveVirtualRoomLookAndFeelRequest request = new RetrieveVirtualRoomLookAndFeelRequest();
			request.setOrganization(organization);
			RetrieveVirtualRoomLookAndFeelResponse response = GlobalDirectory.this.sendDirectoryRequest(request,
					(XMLResponseHandler<RetrieveVirtualRoomLookAndFeelResponse, DirectoryException>) null);
			VirtualRoomVisibility settings = response.getVirtualRoomVisibility();
			try {
				updateSettingsCache(false, key, settings);
			} catch (CacheException e) {
				DebugHelper.logger.log(Level.SEVERE, "Could not cache virtual room visibility settings", e);
			}
			return settings;
		}

		public void updateTerminal(Terminal terminal) {
			throw new UnsupportedOperationException("DirectoryAgent#updateTerminal is not supported in " + getClass().getName());
		}

		/**
		 * Sends the change to the server synchronously. The local userCache is not modified here.
		 */
		public void updateUser(User user) throws DirectoryException {
			UpdateUserRequest request = new UpdateUserRequest();
			request.setOrganization(organization);
			request.setUser(user);
			GlobalDirectory.this.sendDirectoryRequest(request,
					(XMLResponseHandler<XMLResponse, DirectoryException>) null);
		}

		/**
		 * Stops the executor, interrupting a running task and dropping queued ones, but leaves the
		 * caches in place so they can be reused.
		 */
		void cleanup() {
			try {
				executor.shutdownNow();
			} catch (Throwable e) {
				DebugHelper.logger.log(Level.WARNING, "Error while shutting down executore service", e);
			}
		}

		/**
		 * cleanup plus deletion of all four caches. Used when an organization goes away or the
		 * server address changes.
		 */
		void destroy() {
			cleanup();
			GlobalDirectory.this.destroyCache(organization, Terminal.class);
			GlobalDirectory.this.destroyCache(organization, User.class);
			GlobalDirectory.this.destroyCache(organization, SearchResult.class);
			GlobalDirectory.this.destroyCache(organization, Settings.class);
		}

		/**
		 * Copies state and error under the read lock into an immutable snapshot, so callers see a
		 * consistent pair even if the status changes right after.
		 */
		DirectoryStatus getStatus() {
			Lock readLock = statusLock.readLock();
			try {
				readLock.lock();
				final DirectoryStatus.SynchronizationState state = synchronizationState;
				final DirectoryException error = synchronizationError;
				return new DirectoryStatus() {
					public DirectoryException getSynchronizationError() {
						return error;
					}

					public DirectoryStatus.SynchronizationState getSynchronizationState() {
						return state;
					}
				};
			} finally {
				readLock.unlock();
			}
		}

		/**
		 * Queued on the executor so it runs after any synchronization already queued, against the
		 * cache that synchronization produced.
		 */
		void onXMPPDomainMappingChange(String directoryID, String searchBase) {
			try {
				executor.submit(new UpdateXMPPUserNamesTask(directoryID, searchBase,
						findOrganizationAlias(organization)));
			} catch (Throwable e) {
				DebugHelper.logger.log(Level.SEVERE, "Could not start UpdateXMPPUserNamesTask", e);
			}
		}

		/**
		 * Applies one incremental server notification to the caches. Any CacheException while
		 * doing so falls back to a full, non-clearing resynchronization.
		 */
		@SuppressWarnings("rawtypes")
		void processDirectoryNotification(DirectoryNotification notification) {
			try {
				if (notification instanceof UserUpdatedNotification) {
					UserUpdatedNotification userUpdatedNotification = (UserUpdatedNotification) notification;
					// A CREATED operation purges every user search, because new users may match
					// searches that are already cached.
					updateUserCache(false, userUpdatedNotification.getDeletedUserIDs(), userUpdatedNotification.getUsers(),
							userUpdatedNotification.getSnapshotTimestamp(),
							userUpdatedNotification.getOperation() == XMLAPIConstants.OperationType.CREATED);
				} else if (notification instanceof GlobalAddressBookUpdatedNotification) {
					GlobalAddressBookUpdatedNotification globalAddressBookUpdatedNotification =
							(GlobalAddressBookUpdatedNotification) notification;
					updateTerminalCache(false, globalAddressBookUpdatedNotification.getDeletedTerminalIDs(),
							globalAddressBookUpdatedNotification.getTerminals(),
							globalAddressBookUpdatedNotification.getSnapshotTimestamp(),
							globalAddressBookUpdatedNotification.getOperation() == XMLAPIConstants.OperationType.CREATED);
				} else if (notification instanceof GlobalSettingsUpdatedNotification) {
					GlobalSettingsUpdatedNotification globalSettingsUpdatedNotification =
							(GlobalSettingsUpdatedNotification) notification;
					GlobalSettings settings = globalSettingsUpdatedNotification.getGlobalSettings();
					String key = GlobalDirectory.this.buildSettingsKey(GlobalSettings.class);
					long timestamp = globalSettingsUpdatedNotification.getSnapshotTimestamp();
					// With a snapshot timestamp, the meeting types in the old and new settings are
					// compared and each cached user is adjusted. result holds the old Settings
					// object, so reading it after updateSettingsCache still yields the old list.
					if (timestamp > 0) {
						Settings result = settingsCache.getValue(key);
						if (null != result) {
							updateSettingsCache(false, key, settings);
							MeetingType[] existingTypes = ((GlobalSettings) result.getValue()).getAvailableMeetingTypes();
							HashSet<String> existingIDs = new HashSet<String>(existingTypes.length);
							for (MeetingType meetingType : existingTypes) {
								existingIDs.add(meetingType.getID());
							}
							MeetingType[] newTypes = settings.getAvailableMeetingTypes();
							List<String> newIDs = new ArrayList<String>(newTypes.length);
							for (MeetingType meetingType : newTypes) {
								String id = meetingType.getID();
								// remove returns false for IDs that are new. For example, old
								// {A,B} and new {B,C} leave existingIDs = {A} (deleted) and newIDs
								// = [C] (added), so each user loses A and gains C.
								if (!existingIDs.remove(id)) {
									newIDs.add(id);
								}
							}
							if (newIDs.size() > 0 || existingIDs.size() > 0) {
								boolean updateLastModified = true;
								// updateLastModified stays true only if every user accepted the
								// update. One user whose cached copy is newer keeps the cache
								// timestamp unchanged, so the next incremental request does not
								// skip data. With an empty user cache it stays true.
								for (String userID : userCache.getKeys()) {
									updateLastModified &= updateCachedUserProperties(userID, null, null, null, null, null,
											null, null, null, existingIDs, newIDs, timestamp);
								}
								if (updateLastModified) {
									userCache.setLastModified(timestamp);
								}
							}
						} else {
							// Without cached settings there is nothing to compare against, so a
							// resynchronization is started instead.
							synchronizeLocalCache(false);
						}
					} else {
						// Without a timestamp the settings are replaced and users are left
						// untouched.
						updateSettingsCache(false, key, settings);
					}
				} else if (notification instanceof VirtualRoomLookAndFeelUpdatedNotification) {
					VirtualRoomLookAndFeelUpdatedNotification virtualRoomLookAndFeelUpdatedNotification =
							(VirtualRoomLookAndFeelUpdatedNotification) notification;
					updateSettingsCache(false,
							GlobalDirectory.this.buildSettingsKey(VirtualRoomVisibility.class),
							virtualRoomLookAndFeelUpdatedNotification.getVirtualRoomVisibility());
				} else if (notification instanceof SynchronizedFromDirectoryNotification) {
					SynchronizedFromDirectoryNotification synchronizedFromDirectoryNotification =
							(SynchronizedFromDirectoryNotification) notification;
					// Both synchronization types trigger the same incremental resynchronization;
					// other types are ignored.
					switch (synchronizedFromDirectoryNotification.getSynchronizationType()) {
						case USER_SYNCHRONIZED:
							synchronizeLocalCache(false);
							break;
						case TERMINAL_SYNCHRONIZED:
							synchronizeLocalCache(false);
							break;
						default:
							break;
					}
				} else if (notification instanceof UserProvisioningUpdatedNotification) {
					UserProvisioningUpdatedNotification userProvisioningUpdatedNotification =
							(UserProvisioningUpdatedNotification) notification;
					Boolean allowLogin = userProvisioningUpdatedNotification.getAllowLogin();
					Boolean allowMobileLogin = userProvisioningUpdatedNotification.getAllowMobileLogin();
					String maxBandwidth = userProvisioningUpdatedNotification.getMaxBandwidth();
					String timeZone = userProvisioningUpdatedNotification.getTimeZone();
					RecordingPolicy recordingPolicy = userProvisioningUpdatedNotification.getRecordingPolicy();
					List<String> meetingTypeIDs = userProvisioningUpdatedNotification.getMeetingTypeIDs();
					List<String> userIDs = userProvisioningUpdatedNotification.getUserIDs();
					long timestamp = userProvisioningUpdatedNotification.getSnapshotTimestamp();
					// userIDs must not be null. The cache timestamp advances only if all listed
					// users accepted the update.
					boolean updateLastModified = true;
					for (String userID : userIDs) {
						// The special ID "ALL_USERS" applies the update to every user currently in
						// the cache.
						if (userID.equals("ALL_USERS")) {
							for (String key : userCache.getKeys()) {
								updateLastModified &= updateCachedUserProperties(key, allowLogin, allowMobileLogin,
										maxBandwidth, timeZone, recordingPolicy, meetingTypeIDs, null, null, null, null,
										timestamp);
							}
						} else {
							updateLastModified &= updateCachedUserProperties(userID, allowLogin, allowMobileLogin,
									maxBandwidth, timeZone, recordingPolicy, meetingTypeIDs, null, null, null, null, timestamp);
						}
					}
					if (updateLastModified) {
						userCache.setLastModified(timestamp);
					}
				} else if (notification instanceof AddressBookUpdatedNotification) {
					AddressBookUpdatedNotification addressBookUpdatedNotification =
							(AddressBookUpdatedNotification) notification;
					String userID = addressBookUpdatedNotification.getUserID();
					long timestamp = addressBookUpdatedNotification.getSnapshotTimestamp();
					// An address book change for one user. The cache timestamp advances only if
					// that user's copy was updated.
					if (updateCachedUserProperties(userID, null, null, null, null, null, null,
							addressBookUpdatedNotification.getDeletedAddressBookItemIDs(),
							addressBookUpdatedNotification.getAddressBookItems(), null, null, timestamp)) {
						userCache.setLastModified(timestamp);
					}
				} else if (notification instanceof DirectoryUpdatedNotification) {
					DirectoryUpdatedNotification directoryUpdatedNotification = (DirectoryUpdatedNotification) notification;
					String key = GlobalDirectory.this.buildSettingsKey(Directory.class);
					Map<String, Directory> directories = new LinkedHashMap<String, Directory>();
					// Locks the same object as updateSettingsCache, so this read-merge-write of
					// the directory list cannot interleave with other settings writes.
					synchronized (settingsCache) {
						Settings cached = settingsCache.getValue(key);
						if (null != cached) {
							Directory[] cachedList = (Directory[]) cached.getValue();
							for (Directory directory : cachedList) {
								directories.put(directory.getID(), directory);
							}
						}
						// CREATED adds or replaces by ID and DELETED removes by ID. UPDATED
						// replaces, but an ID not already cached means the cached list is stale,
						// so a resynchronization is started and the merged map is discarded
						// without being written.
						switch (directoryUpdatedNotification.getOperation()) {
							case CREATED:
								for (Directory directory : directoryUpdatedNotification.getDirectories()) {
									directories.put(directory.getID(), directory);
								}
								break;
							case DELETED:
								for (String id : directoryUpdatedNotification.getDeletedDirectoryIDs()) {
									directories.remove(id);
								}
								break;
							case UPDATED:
								for (Directory directory : directoryUpdatedNotification.getDirectories()) {
									if (null == directories.put(directory.getID(), directory)) {
										synchronizeLocalCache(false);
										return;
									}
								}
								break;
							default:
								break;
						}
						// The LinkedHashMap keeps the cached order, with new directories appended
						// at the end.
						settingsCache.put(key, new Settings(directories.values().toArray(new Directory[directories.size()])));
					}
				}
			} catch (CacheException e) {
				DebugHelper.logger.log(Level.SEVERE, "Failed to update local cache, " +
						"forcing full synchronization", e);
				// The resynchronization only submits a task, so calling it from the catch block
				// does not block event processing.
				synchronizeLocalCache(false);
			}
		}

		/**
		 * Only reports an error when the address changed. Because verifyServerAddress(false) keeps
		 * the old address stored, the error persists until a SynchronizationTask stores the new
		 * one.
		 */
		void processDirectoryServerUpdatedNotification() {
			try {
				if (!verifyServerAddress(false)) {
					setStatus(DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR,
							new DirectoryException("Directory server address has been changed"));
				}
			} catch (CacheException e) {
				setStatus(DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR,
						new DirectoryException("Could not retrieve state of local cache", e));
			}
		}

		/**
		 * Replaces any pending retry with a daemon Timer that runs one synchronization after
		 * 300000 ms (five minutes), using the same clearCache flag as the failed attempt.
		 */
		void repeatSynchronizationOnTimer(final boolean clearCache) {
			Lock writeLock = statusLock.writeLock();
			try {
				writeLock.lock();
				if (null != synchronizationTimer) {
					synchronizationTimer.cancel();
				}
				synchronizationTimer = new Timer(true);
				synchronizationTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronizeLocalCache(clearCache);
					}
				}, 300000); // <-- repeat failed task in 5 minutes
			} finally {
				writeLock.unlock();
			}
		}

		/**
		 * Returns true only when the state actually changes. Any pending retry timer is cancelled,
		 * even when the call is refused. The error is updated even when the state stays the same.
		 */
		boolean setStatus(DirectoryStatus.SynchronizationState state, DirectoryException error) {
			Lock writeLock = statusLock.writeLock();
			try {
				writeLock.lock();
				if (null != synchronizationTimer) {
					synchronizationTimer.cancel();
					synchronizationTimer = null;
				}
				// A move from SYNCHRONIZATION_ERROR to NOT_SYNCHRONIZED is refused and the stored
				// error is kept, so a disconnect cannot hide a failed synchronization; only
				// SYNCHRONIZING or SYNCHRONIZED can leave the error state.
				if (DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR == synchronizationState
						&& DirectoryStatus.SynchronizationState.NOT_SYNCHRONIZED == state) {
					return false;
				}
				synchronizationError = error;
				if (state == synchronizationState) {
					return false;
				}
				synchronizationState = state;
				return true;
			} finally {
				writeLock.unlock();
			}
		}

		void synchronizeLocalCache(boolean clearCache) {
			// A task is submitted only when the state really changes to SYNCHRONIZING, or when
			// clearCache forces it. A second incremental request while already synchronizing is
			// dropped, but one made from the error state starts a new task.
			if (setStatus(DirectoryStatus.SynchronizationState.SYNCHRONIZING, null) || clearCache) {
				try {
					executor.submit(new SynchronizationTask(clearCache));
				} catch (Throwable e) {
					setStatus(DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR,
							new DirectoryException("Could not start SynchronizationTask", e));
				}
			}
		}

		/**
		 * purgeAllSettings empties the whole settings cache first, including the stored server
		 * address. A null value stores nothing, so purge with a null key clears everything.
		 */
		void updateSettingsCache(boolean purgeAllSettings, String key, Object value) throws CacheException {
			synchronized (settingsCache) {
				if (purgeAllSettings) {
					settingsCache.removeAll();
				}
				if (null != value) {
					settingsCache.put(key, new Settings(value));
				}
			}
		}

		/**
		 * Applies deletions and updates, then purges only the cached searches that could be
		 * affected. A purge-all ignores the deleted IDs because the cache is being emptied anyway.
		 */
		void updateTerminalCache(boolean purgeAllTerminals, List<String> deletedTerminalIDs, List<Terminal> terminals,
				long timestamp, boolean purgeAllSearchResults) throws CacheException {
			boolean purgeAllTerminalSearches = purgeAllSearchResults;
			ArrayList<String> purgeSearchKeys = new ArrayList<String>();
			synchronized (terminalCache) {
				if (purgeAllTerminals) {
					terminalCache.removeAll();
				} else if (null != deletedTerminalIDs) {
					for (String deletedTerminalID : deletedTerminalIDs) {
						terminalCache.remove(deletedTerminalID);
						if (!purgeAllTerminalSearches) {
							purgeSearchKeys.add(deletedTerminalID);
						}
					}
				}
				if (null != terminals) {
					for (Terminal terminal : terminals) {
						if (!purgeAllTerminals) {
							String key = terminal.getID();
							Terminal existingTerminal = terminalCache.getValue(key);
							if (null != existingTerminal) {
								// An incoming copy older than the cached one is ignored. An equal
								// or newer copy replaces it and marks only the searches containing
								// its key for purging.
								if (terminal.getLastModified() >= existingTerminal.getLastModified()) {
									terminalCache.put(key, terminal);
									if (!purgeAllTerminalSearches) {
										purgeSearchKeys.add(key);
									}
								}
								continue;
							}
							// A terminal not yet cached may match any cached search, so selective
							// purging is abandoned. For example, T1 cached plus T2 new first
							// queues T1, then clears that list and purges every terminal search.
							purgeAllTerminalSearches = true;
							purgeSearchKeys.clear();
						}
						terminalCache.put(terminal.getID(), terminal);
					}
				}
				// A positive timestamp becomes the cache's last-modified value, which the next
				// SynchronizationTask sends as its snapshot timestamp.
				if (timestamp > 0) {
					terminalCache.setLastModified(timestamp);
				}
			}
			if (purgeAllTerminalSearches) {
				purgeSearchResults(Terminal.class, null);
			} else if (purgeSearchKeys.size() > 0) {
				purgeSearchResults(Terminal.class, purgeSearchKeys);
			}
		}

		/**
		 * Same merge and purge rules as updateTerminalCache. In addition, every stored user gets
		 * its XMPP name computed before the put.
		 */
		void updateUserCache(boolean purgeAllUsers, List<String> deletedUserIDs, List<User> users, long timestamp,
				boolean purgeAllSearchResults) throws CacheException {
			boolean purgeAllUserSearches = purgeAllSearchResults;
			ArrayList<String> purgeSearchKeys = new ArrayList<String>();
			// The alias is looked up once, outside the userCache monitor, because it goes through
			// getOrganizations and the outer lock.
			String orgAlias = findOrganizationAlias(organization);
			synchronized (userCache) {
				if (purgeAllUsers) {
					userCache.removeAll();
				} else if (null != deletedUserIDs) {
					for (String deletedUserID : deletedUserIDs) {
						userCache.remove(deletedUserID);
						if (!purgeAllUserSearches) {
							purgeSearchKeys.add(deletedUserID);
						}
					}
				}
				if (null != users) {
					String key;
					User existinguser;
					for (User user : users) {
						if (!purgeAllUsers) {
							key = user.getID();
							existinguser = userCache.getValue(key);
							if (null == existinguser) {
								purgeAllUserSearches = true;
								purgeSearchKeys.clear();
							} else {
								if (user.getLastModified() >= existinguser.getLastModified()) {
									if (!purgeAllUserSearches) {
										purgeSearchKeys.add(key);
									}
								} else {
									continue;
								}
							}
						}
						// The name may be null when no mapping applies, and it is stored as such.
						String xmppUserName = buildXMPPUserName(user, organization, orgAlias);
						((DirectoryUser) user).setXMPPUserName(xmppUserName);
						userCache.put(user.getID(), user);
					}
				}
				if (timestamp > 0) {
					userCache.setLastModified(timestamp);
				}
			}
			if (purgeAllUserSearches) {
				purgeSearchResults(User.class, null);
			} else if (!purgeSearchKeys.isEmpty()) {
				purgeSearchResults(User.class, purgeSearchKeys);
			}
		}

		/**
		 * Recomputes one cached user's XMPP name and writes the user back only when
		 * StringUtils.compare reports a difference. The put is needed so the cache stores the
		 * modified object.
		 */
		void updateXMPPUserName(String userID, String orgID, String orgAlias) throws CacheException {
			synchronized (userCache) {
				User user = userCache.getValue(userID);
				if (null != user) {
					String userName = buildXMPPUserName(user, orgID, orgAlias);
					if (!StringUtils.compare(userName, user.getXMPPUserName())) {
						((DirectoryUser) user).setXMPPUserName(userName);
						userCache.put(userID, user);
					}
				}
			}
		}

		/**
		 * Returns false only when a different address is already cached; a null current address or
		 * no cached address counts as unchanged. On a change it purges settings, users, terminals
		 * and searches. With bCacheNewAddress true it stores the new address; otherwise it stores
		 * the old one again.
		 */
		boolean verifyServerAddress(boolean bCacheNewAddress) throws CacheException {
			String cachedAddress;
			String serverAddress = getDirectoryServerAddress();
			if (null != serverAddress) {
				String key = GlobalDirectory.this.buildSettingsKey(ICMControl.class);
				cachedAddress = null;
				try {
					Settings result = settingsCache.getValue(key);
					if (null != result) {
						cachedAddress = (String) result.getValue();
					}
				} catch (CacheException e) {
					// ignore
				}
				// The first time an address is seen it is only recorded, and only when storing is
				// requested.
				if (null == cachedAddress) {
					if (bCacheNewAddress) {
						updateSettingsCache(false, key, serverAddress);
					}
				} else if (!cachedAddress.equals(serverAddress)) {
					DebugHelper.logger.info("Directory server address has been changed from " + cachedAddress +
							" to " + serverAddress + ". Clearing local cache...");
					if (bCacheNewAddress) {
						updateSettingsCache(true, key, serverAddress);
					} else {
						updateSettingsCache(true, key, cachedAddress);
					}
					// clear all other caches
					updateUserCache(true, null, null, 0, false);
					updateTerminalCache(true, null, null, 0, false);
					searchCache.removeAll();
					return false;
				}
			}
			return true;
		}

		/**
		 * Search keys start with the lower-cased class name of the searched type. A null key list
		 * drops every search of that type; otherwise a search is dropped as soon as one of its
		 * stored keys is in the list. If iterating fails, the whole search cache is cleared.
		 */
		private void purgeSearchResults(Class<?> type, List<String> keys) throws CacheException {
			String searchKeyPrefix = type.getName().toLowerCase();
			try {
				for (String searchKey : searchCache.getKeys()) {
					if (searchKey.startsWith(searchKeyPrefix)) {
						if (null == keys) {
							searchCache.remove(searchKey);
						} else {
							ListSearchResult searchResult = (ListSearchResult) searchCache.getValue(searchKey);
							for (String searchResultKey : searchResult.getValue()) {
								if (keys.contains(searchResultKey)) {
									searchCache.remove(searchKey);
									break;
								}
							}
						}
					}
				}
			} catch (CacheException e) {
				searchCache.removeAll();
			}
		}

		/**
		 * Answers a search from cached search results where possible. An exact hit is reused
		 * without re-matching, because purging keeps it valid. A miss may be narrowed with cached
		 * superset results from "starts with" filters, and otherwise all cache keys are scanned.
		 * The matched keys are cached under the exact search key, then the requested page is cut.
		 */
		@SuppressWarnings("unchecked")
		private <T extends Serializable> ListUtils.PagedList<T> searchCache(Class<T> objectClass, Cache<String, T> cache,
				ListUtils.Filter[] filters, ListUtils.Sorter[] sorters, int startIndex, int pageSize) throws CacheException {
			int count = 0;
			Collection<String> keys = null;
			String searchKey = buildSearchKey(objectClass, filters);
			ListSearchResult result = (ListSearchResult) searchCache.getValue(searchKey);
			boolean filtered = true;
			if (null == result) {
				// the case of cache hit for the specified filters IS NOT handled by this code
				filtered = false;
				/* first, try to find cached search result for single filter
				   it could be successful only if filter is based on "starts with" condition */
				HashSet<String> superKeys = new HashSet<String>(filters.length);
				for (ListUtils.Filter filter : filters) {
					ListUtils.Filter.SearchCondition searchCondition = filter.getSeachCondition();
					if (searchCondition == ListUtils.Filter.SearchCondition.STARTING_WITH) {
						/* the case of searching by "starts with" condition must be handled by priory search in cache
						   smaller search string always delivers a superset of results matched against larger string */
						ListSearchResult match = null;
						boolean bSkip = false;
						String superKey = buildSearchKey(objectClass, filter);
						// For a single-filter search the key was already missed, so trimming
						// starts from it directly. For several filters a space is appended so that
						// the first trim probes the full single-filter value before shorter ones.
						if (!superKey.equals(searchKey)) {
							superKey += ' ';
						}
						// trim field value until no trailing characters left
						do {
							// stop once only the part up to the last ':' is left
							int end = superKey.length() - 1;
							// For example, ...:starting_with:john probes ...:joh, ...:jo and
							// ...:j, and stops when only the part up to the last ':' is left.
							if (end <= superKey.lastIndexOf(':')) {
								break;
							}
							superKey = superKey.substring(0, end);
							// A prefix already probed for an earlier filter is not probed again,
							// and this filter is skipped as if it were covered.
							if (superKeys.contains(superKey)) {
								bSkip = true;
								break;
							}
							superKeys.add(superKey);
							match = (ListSearchResult) searchCache.getValue(superKey);
						} while (null == match);
						if (bSkip) {
							continue;
						}
						// The first superset found becomes result. A second one merges both key
						// lists into a set, and any further ones are added to it, so the union
						// still holds every possible match.
						if (null != match) {
							if (null == keys) {
								if (null == result) {
									result = match;
								} else {
									keys = new HashSet<String>(Arrays.asList(result.getValue()));
									keys.addAll(Arrays.asList(match.getValue()));
									result = null;
								}
							} else {
								keys.addAll(Arrays.asList(match.getValue()));
							}
							continue;
						}
					}
					// A filter that is not "starts with", or that has no cached superset, makes
					// the narrowing useless, so everything is reset and the full scan path is
					// used.
					result = null;
					keys = null;
					break;
				}
			}
			T[] objects;
			if (null != result) {
				String[] resultKeys = result.getValue();
				objects = (T[]) Array.newInstance(objectClass, resultKeys.length);
				for (int i = 0; i < resultKeys.length; i++) {
					T object = cache.getValue(resultKeys[i]);
					// Objects from a superset (filtered false) must be matched again against all
					// filters. Missing objects and objects that no longer match have their key
					// nulled out.
					if (null != object && (filtered || ListUtils.match(object, filters))) {
						objects[count++] = object;
					} else {
						// clear key for no longer matching entries
						// it will be compressed later
						resultKeys[i] = null;
					}
				}
				String requestedSortCondition = buildSortCondition(sorters);
				String resultSortCondition = result.getSortCondition();
				// Re-sorting is needed only when a sort was requested and it differs from the sort
				// recorded with the cached keys.
				if (null != requestedSortCondition && !requestedSortCondition.equals(resultSortCondition)) {
					ListUtils.sort(objects, sorters);
				}
				// Dropped keys are removed and the result is cached under the exact search key.
				// The keys keep their stored order, so the stored sort condition still describes
				// them.
				if (count < resultKeys.length) {
					String[] newKeys = new String[count];
					// compress result array
					int pos = 0;
					for (String key : resultKeys) {
						if (null != key) {
							newKeys[pos++] = key;
						}
					}
					result = new ListSearchResult(newKeys, resultSortCondition);
					try {
						searchCache.put(searchKey, result);
					} catch (CacheException e) {
						DebugHelper.logger.log(Level.WARNING, "Could not cache search result", e);
					}
				}
			} else {
				if (null == keys) {
					keys = cache.getKeys();
				}
				Map<T, String> map;
				if (null != sorters) {
					// With sorters, a TreeMap orders the objects through the sorter comparator;
					// without them, a HashMap gives no particular order.
					map = new TreeMap<T, String>(new ListUtils.SortedMapComparator(sorters));
				} else {
					map = new HashMap<T, String>();
				}
				T object;
				for (String key : keys) {
					object = cache.getValue(key);
					if (null != object && ListUtils.match(object, filters)) {
						map.put(object, key);
						count++;
					}
				}
				objects = map.keySet().toArray((T[]) Array.newInstance(objectClass, count));
				// The keys are stored in the same order as the returned objects, together with the
				// sort condition that produced that order.
				result = new ListSearchResult(map.values().toArray(new String[count]), buildSortCondition(sorters));
				try {
					searchCache.put(searchKey, result);
				} catch (CacheException e) {
					DebugHelper.logger.log(Level.WARNING, "Could not cache search result", e);
				}
			}
			// A negative start becomes 0 and a page size of 0 or less means all items. For
			// example, with 25 matches, start 10 and size 10 give items 10 to 19, start 30 gives
			// an empty page, and the total count stays 25.
			int start = Math.max(0, startIndex);
			int end;
			if (pageSize > 0) {
				end = Math.min(start + pageSize, count);
			} else {
				end = count;
			}
			// A copy is also made when trailing slots are empty because some cached keys were
			// dropped.
			if (start > 0 || end < count || count < objects.length) {
				int size = Math.max(0, end - start);
				T[] tmp = (T[]) Array.newInstance(objectClass, size);
				if (size > 0) {
					System.arraycopy(objects, start, tmp, 0, size);
				}
				objects = tmp;
			}
			ListUtils.PagedArrayList<T> ret = new ListUtils.PagedArrayList<T>(objects);
			ret.setTotalCount(count);
			return ret;
		}

		/**
		 * Copy-on-write update of one cached user: a new DirectoryUser gets the non-null fields,
		 * merged address book items and meeting type changes, plus the notification timestamp.
		 * Returns true only when the copy was stored; a missing user or a cached copy newer than
		 * the timestamp returns false.
		 */
		private boolean updateCachedUserProperties(String userID, Boolean allowLogin, Boolean allowMobileLogin,
				String maxBandwidth, String timeZone, RecordingPolicy recordingPolicy,
				Collection<String> allowedMeetingTypeIDs, Collection<String> deletedAddressBookItems,
				Collection<AddressBookItem> updatedAddressBookItems, Collection<String> deletedMeetingTypes,
				Collection<String> updatedMeetingTypes, long timestamp) throws CacheException {
			synchronized (userCache) {
				User user = userCache.getValue(userID);
				if (null != user) {
					// An equal timestamp is applied, so repeating the same notification is
					// harmless.
					if (timestamp >= user.getLastModified()) {
						DirectoryUser updatedUser = new DirectoryUser(user);
						if (null != allowLogin) {
							updatedUser.setAllowLogin(allowLogin);
						}
						if (null != allowMobileLogin) {
							updatedUser.setAllowMobileLogin(allowMobileLogin);
						}
						if (null != maxBandwidth) {
							updatedUser.setMaxBandwidth(maxBandwidth);
						}
						if (null != timeZone) {
							updatedUser.setTimeZone(timeZone);
						}
						if (null != recordingPolicy) {
							updatedUser.setRecordingPolicy(recordingPolicy);
						}
						// Address book items are merged by ID: deletions first, then additions or
						// replacements. An empty result is stored as null.
						if (null != deletedAddressBookItems && deletedAddressBookItems.size() > 0 ||
								null != updatedAddressBookItems && updatedAddressBookItems.size() > 0) {
							Map<String, AddressBookItem> addressBook = new HashMap<String, AddressBookItem>();
							AddressBookItem[] addressBookItems = user.getAddressBook();
							if (null != addressBookItems) {
								for (AddressBookItem item : addressBookItems) {
									addressBook.put(item.getID(), item);
								}
							}
							if (null != deletedAddressBookItems) {
								for (String id : deletedAddressBookItems) {
									addressBook.remove(id);
								}
							}
							if (null != updatedAddressBookItems) {
								for (AddressBookItem item : updatedAddressBookItems) {
									addressBook.put(item.getID(), item);
								}
							}
							int count = addressBook.size();
							updatedUser.setAddressBook(count > 0 ?
									addressBook.values().toArray(new AddressBookItem[count]) : null);
						}
						// A full list replaces the allowed meeting types outright; the delete/add
						// lists are used only when no full list is given. An empty set is stored
						// as null.
						if (null != allowedMeetingTypeIDs) { // <-- take full list
							updatedUser.setAllowedMeetingTypeIDs(
									allowedMeetingTypeIDs.toArray(new String[allowedMeetingTypeIDs.size()]));
						} else if (null != deletedMeetingTypes && deletedMeetingTypes.size() > 0 ||
								null != updatedMeetingTypes && updatedMeetingTypes.size() > 0) {
							HashSet<String> meetingTypes = new HashSet<String>();
							String[] meetingTypeIDs = user.getAllowedMeetingTypeIDs();
							if (null != meetingTypeIDs) {
								for (String id : meetingTypeIDs) {
									meetingTypes.add(id);
								}
							}
							if (null != deletedMeetingTypes) {
								for (String id : deletedMeetingTypes) {
									meetingTypes.remove(id);
								}
							}
							if (null != updatedMeetingTypes) {
								for (String id : updatedMeetingTypes) {
									meetingTypes.add(id);
								}
							}
							int count = meetingTypes.size();
							updatedUser.setAllowedMeetingTypeIDs(
									count > 0 ? meetingTypes.toArray(new String[count]) : null);
						}
						updatedUser.setLastModified(timestamp);
						userCache.put(userID, updatedUser);
						return true;
					} else {
						DebugHelper.logger.warning("Got updated user properties for " + user.getLoginName() +
								" with timestamp older than one in local cache. Ignoring notification...");
					}
				} else {
					DebugHelper.logger.warning("Got updated user properties for user ID " + userID +
							", but there is no such user in local cache. Ignoring notification...");
				}
				return false;
			}
		}

		/**
		 * Runs one synchronization as a chain of asynchronous requests: global settings, then user
		 * list, global address book, directory list and virtual room look and feel, each sent from
		 * the handler of the previous answer. The clear flags record that a cache is already
		 * empty, so a FULL list answer does not purge it again.
		 */
		class SynchronizationTask implements Runnable, XMLResponseHandler<DirectoryResponse, DirectoryException> {
			boolean clearCache;
			boolean terminalCacheClear;
			boolean userCacheClear;

			SynchronizationTask(boolean clearCache) {
				this.clearCache = clearCache;
			}

			public void run() {
				DebugHelper.logger.info(null == organization ?
						"Starting directory synchronization task..." :
							"Starting directory synchronization task for " + organization + "...");
				try {
					// clearCache wipes settings, terminals, users and searches before fetching. A
					// changed server address has already wiped them inside
					// verifyServerAddress(true), which also stores the new address.
					if (clearCache) {
						updateSettingsCache(true, null, null);
						updateTerminalCache(true, null, null, 0, false);
						terminalCacheClear = true;
						updateUserCache(true, null, null, 0, false);
						userCacheClear = true;
						searchCache.removeAll();
					} else if (!verifyServerAddress(true)) {
						terminalCacheClear = true;
						userCacheClear = true;
					}
					RetrieveGlobalSettingsRequest request = new RetrieveGlobalSettingsRequest();
					request.setOrganization(organization);
					// Sent with this task as handler, so sendDirectoryRequest returns at once and
					// the chain continues in handleResponsePart.
					GlobalDirectory.this.sendDirectoryRequest(request, this);
				} catch (DirectoryException e) {
					finish(e);
				} catch (Throwable e) {
					finish(new DirectoryException("Error while synchronizing local cache with directory server", e));
				}
			}

			public void handleResponseError(DirectoryException error) {
				finish(error);
			}

			public void handleResponsePart(DirectoryResponse response) {
				try {
					if (response instanceof RetrieveGlobalSettingsResponse) {
						GlobalSettings settings = ((RetrieveGlobalSettingsResponse) response).getGlobalSettings();
						String key = GlobalDirectory.this.buildSettingsKey(GlobalSettings.class);
						updateSettingsCache(false, key, settings);
						RetrieveUserListRequest request = new RetrieveUserListRequest();
						request.setOrganization(organization);
						// The user cache's last-modified value is sent as the snapshot timestamp,
						// so the server can answer with a delta instead of a full list.
						long timestamp = userCache.getLastModified();
						request.setSnapshotTimestamp(timestamp);
						GlobalDirectory.this.sendDirectoryRequest(request, this);
					} else if (response instanceof RetrieveUserListResponse) {
						RetrieveUserListResponse response2 = (RetrieveUserListResponse) response;
						// List answers are keyed by organization; the default agent looks them up
						// with a null organization.
						List<User> users = response2.getUsers().get(organization);
						boolean purgeUsers = false;
						boolean purgeSearch = false;
						List<String> deletedIDs;
						// On a FULL answer only its first part purges users and user searches.
						// Later parts of the same list find userCacheClear set and are added on
						// top.
						if (response2.getListResultType() == XMLAPIConstants.ListResultType.FULL) {
							if (!userCacheClear) {
								purgeUsers = true;
								purgeSearch = true;
								userCacheClear = true;
							}
							deletedIDs = null;
						} else {
							deletedIDs = response2.getDeletedUserIDs().get(organization);
						}
						long timestamp = response2.getSnapshotTimestamp();
						updateUserCache(purgeUsers, deletedIDs, users, response2.getSnapshotTimestamp(), purgeSearch);
						// List answers may arrive in several parts, and the next request is sent
						// only after the last part.
						if (response2.isComplete()) {
							RetrieveGlobalAddressBookRequest request = new RetrieveGlobalAddressBookRequest();
							request.setOrganization(organization);
							timestamp = terminalCache.getLastModified();
							request.setSnapshotTimestamp(timestamp);
							GlobalDirectory.this.sendDirectoryRequest(request, this);
						}
					} else if (response instanceof RetrieveGlobalAddressBookResponse) {
						RetrieveGlobalAddressBookResponse response2 = (RetrieveGlobalAddressBookResponse) response;
						List<Terminal> terminals = response2.getTerminals().get(organization);
						boolean purgeTerminals = false;
						boolean purgeSearch = false;
						List<String> deletedIDs;
						if (response2.getListResultType() == XMLAPIConstants.ListResultType.FULL) {
							if (!terminalCacheClear) {
								purgeTerminals = true;
								purgeSearch = true;
								terminalCacheClear = true;
							}
							deletedIDs = null;
						} else {
							deletedIDs = response2.getDeletedTerminalIDs().get(organization);
						}
						long timestamp = response2.getSnapshotTimestamp();
						updateTerminalCache(purgeTerminals, deletedIDs, terminals, timestamp, purgeSearch);
						if (response2.isComplete()) {
							RetrieveDirectoryListRequest request = new RetrieveDirectoryListRequest();
							request.setOrganization(organization);
							GlobalDirectory.this.sendDirectoryRequest(request, this);
						}
					} else if (response instanceof RetrieveDirectoryListResponse) {
						List<Directory> directories = ((RetrieveDirectoryListResponse) response).getDirectories();
						String key = GlobalDirectory.this.buildSettingsKey(Directory.class);
						updateSettingsCache(false, key,
								null != directories ? (Directory[])
										directories.toArray(new Directory[directories.size()]) : new Directory[0]);
						RetrieveVirtualRoomLookAndFeelRequest request = new RetrieveVirtualRoomLookAndFeelRequest();
						request.setOrganization(organization);
						GlobalDirectory.this.sendDirectoryRequest(request, this);
					} else if (response instanceof RetrieveVirtualRoomLookAndFeelResponse) {
						VirtualRoomVisibility visibilitySettings = ((RetrieveVirtualRoomLookAndFeelResponse) response).getVirtualRoomVisibility();
						String key = GlobalDirectory.this.buildSettingsKey(VirtualRoomVisibility.class);
						updateSettingsCache(false, key, visibilitySettings);
						// Last step of the chain: success is reported only after every answer has
						// been stored.
						finish(null);
					}
				} catch (DirectoryException e) {
					finish(e);
				} catch (NullPointerException e) {
					// most probably this system is being shut down
					DebugHelper.logger.log(Level.FINE, "Unexpected error while synchronizing local cache " +
							"(most probably system is being shut down)", e);
				} catch (Throwable e) {
					finish(new DirectoryException("Error while synchronizing local cache with directory server", e));
				}
			}

			/**
			 * Success sets SYNCHRONIZED. Failure sets SYNCHRONIZATION_ERROR and then schedules a
			 * retry; the order matters because setStatus cancels any timer, so scheduling first
			 * would cancel the new retry.
			 */
			private void finish(DirectoryException error) {
				if (null == error) {
					setStatus(DirectoryStatus.SynchronizationState.SYNCHRONIZED, null);
					DebugHelper.logger.log(Level.INFO, null == organization ?
							"Directory synchronization task finished" :
								"Directory synchronization task for " + organization + " finished");
				} else {
					setStatus(DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR, error);
					DebugHelper.logger.log(Level.SEVERE, null == organization ?
							"Directory synchronization task finished with error" :
								"Directory synchronization task for " + organization + " finished with error", error);
					repeatSynchronizationOnTimer(clearCache);
				}
			}
		}

		/**
		 * Recomputes XMPP names of cached users after a domain mapping change. A null directoryID
		 * covers every user. Otherwise only users of that directory are covered, and with a
		 * searchBase only those whose DN ends with it. A cache error for one user is logged and
		 * the loop goes on.
		 */
		class UpdateXMPPUserNamesTask implements Runnable {
			private final String directoryID;

			private final String searchBase;

			private final String orgAlias;

			UpdateXMPPUserNamesTask(String directoryID, String searchBase, String orgAlias) {
				this.directoryID = directoryID;
				this.searchBase = searchBase;
				this.orgAlias = orgAlias;
			}

			public void run() {
				try {
					for (String userID : userCache.getKeys()) {
						try {
							User user = userCache.getValue(userID);
							if (null != user) {
								if (null != directoryID) {
									if (!directoryID.equals(user.getDirectoryID())) {
										continue;
									}
									if (null != searchBase) {
										String userDN = user.getDN();
										if (null == userDN || !userDN.endsWith(searchBase)) {
											continue;
										}
									}
								}
								updateXMPPUserName(userID, organization, orgAlias);
							}
						} catch (CacheException e) {
							DebugHelper.logger.log(Level.SEVERE, "Error while updating XMPP user name", e);
						}
					}
				} catch (Throwable e) {
					DebugHelper.logger.log(Level.SEVERE, "Error while updating XMPP user names", e);
				}
			}
		}
	}

	/**
	 * Agents keyed by organization ID, with "" for the default agent of a single-tenant server.
	 * Guarded by lock.
	 */
	private Map<String, Agent> directoryAgents = new HashMap<String, Agent>(1, 1);

	/**
	 * Organizations keyed as "<server address>_<organization ID>", so entries from a previous
	 * server address can be recognized and dropped.
	 */
	private Cache<String, Organization> organizationCache;

	/**
	 * Null means no directory server is configured. It is set by added, updated and connected
	 * notifications and cleared when the server is removed.
	 */
	private ICMControl directoryServer;

	private String directoryServerAddress;

	private CacheManager cacheMgr;

	private DefaultDomainMappingManager domainMappingMgr;

	private EventMgr eventMgr;

	private IServerPool serverPool;

	private final ReadWriteLock lock;

	public GlobalDirectory() {
		domainMappingMgr = new DefaultDomainMappingManager();
		lock = new ReentrantReadWriteLock();
	}

	public void setCacheMgr(CacheManager cacheMgr) {
		this.cacheMgr = cacheMgr;
	}

	public void setEventMgr(EventMgr eventMgr) {
		this.eventMgr = eventMgr;
	}

	public void setServerPool(IServerPool serverPool) {
		this.serverPool = serverPool;
	}

	/**
	 * All three collaborators must be set first. Listening starts last, so no event arrives before
	 * domain mapping is ready.
	 */
	public void init() throws DirectoryException {
		if (null == cacheMgr) {
			throw new IllegalStateException("Cache manager should be set before calling init()");
		}
		if (null == eventMgr) {
			throw new IllegalStateException("Event manager should be set before calling init()");
		}
		if (null == serverPool) {
			throw new IllegalStateException("Server pool should be set before calling init()");
		}
		try {
			domainMappingMgr.init();
		} catch (DomainMappingException e) {
			throw new DirectoryException("Cannot initialize domain mapping manager", e);
		}
		eventMgr.addEventListener(this, ServerPoolNotification.class);
		eventMgr.addEventListener(this, ServerControlNotification.class);
		eventMgr.addEventListener(this, DirectoryNotification.class);
	}

	/**
	 * Unregisters first so no event can create agents during teardown. Executors are stopped, but
	 * caches are kept.
	 */
	public void cleanup() {
		if (null != eventMgr) {
			eventMgr.removeEventListener(this);
		}
		Lock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			for (Agent agent : directoryAgents.values()) {
				agent.cleanup();
			}
			directoryAgents.clear();
		} finally {
			writeLock.unlock();
		}
		domainMappingMgr.cleanup();
	}

	/**
	 * Looks up the agent by organization ID, then by alias ignoring case in the organization
	 * cache. The failure depends on the server edition, and with no server configured it throws
	 * DirectoryNotAvailableException.
	 */
	public DirectoryAgent getDirectoryAgent(String organization) throws DirectoryException {
		Lock readLock = lock.readLock();
		readLock.lock();
		try {
			if (null != directoryServer) {
				Agent agent = directoryAgents.get(null == organization ? "" : organization);
				if (null != agent) {
					return agent;
				}
				// An organization given to a single-tenant server without an organization cache is
				// an error. A multi-tenant server with no organization cache yet ends in "not
				// connected".
				if (null != organization && organization.length() > 0) {
					if (null != organizationCache) {
						for (Organization cached : organizationCache.getValues()) {
							if (organization.equalsIgnoreCase(cached.getAlias())) {
								agent = directoryAgents.get(cached.getID());
								break;
							}
						}
						if (null != agent) {
							return agent;
						}
						throw new OrganizationNotFoundException("No organization for given ID or alias: " +
								organization);
					} else if (directoryServer.getServerEdition() != ServerEdition.MULTI_TENANT) {
						throw new DirectoryException("Enterpise directory edition does not support organizations " +
								"(directory agent for \"" + organization + "\" was requested)");
					}
				} else if (directoryServer.getServerEdition() == ServerEdition.MULTI_TENANT) {
					throw new OrganizationRequiredException("No organization specified while " +
							"trying to access multitenant directory");
				}
				throw new DirectoryAccessException("Directory server is not connected");
			}
		} catch (CacheException e) {
			throw new DirectoryException("Cannot access directory cache", e);
		} finally {
			readLock.unlock();
		}
		throw new DirectoryNotAvailableException("Directory server is not configured");
	}

	/**
	 * Combines the status of all agents. The first SYNCHRONIZATION_ERROR wins at once; otherwise
	 * NOT_SYNCHRONIZED beats SYNCHRONIZING, which beats SYNCHRONIZED. For example, SYNCHRONIZED,
	 * SYNCHRONIZING and NOT_SYNCHRONIZED give NOT_SYNCHRONIZED. With no agents the result is
	 * NOT_SYNCHRONIZED without an error.
	 */
	public DirectoryStatus getDirectoryStatus() throws DirectoryException {
		DirectoryStatus status = null;
		Lock readLock = lock.readLock();
		readLock.lock();
		try {
			for (Agent agent : directoryAgents.values()) {
				DirectoryStatus tmp = agent.getStatus();
				DirectoryStatus.SynchronizationState state = tmp.getSynchronizationState();
				if (state == DirectoryStatus.SynchronizationState.SYNCHRONIZATION_ERROR) {
					return tmp;
				}
				if (null == status) {
					status = tmp;
				} else {
					switch (status.getSynchronizationState()) {
						case SYNCHRONIZING:
							if (state == DirectoryStatus.SynchronizationState.NOT_SYNCHRONIZED) {
								/* if directory is still being synchronized at least there is some use of
								   cached results */
								status = tmp;
							}
							break;
						case SYNCHRONIZED:
							if (state == DirectoryStatus.SynchronizationState.SYNCHRONIZING
									|| state == DirectoryStatus.SynchronizationState.NOT_SYNCHRONIZED) {
								status = tmp;
							}
							break;
						default:
							break;
					}
				}
			}
		} finally {
			readLock.unlock();
		}
		if (null != status) {
			return status;
		}
		return new DirectoryStatus() {
			public DirectoryException getSynchronizationError() {
				return null;
			}

			public DirectoryStatus.SynchronizationState getSynchronizationState() {
				return DirectoryStatus.SynchronizationState.NOT_SYNCHRONIZED;
			}
		};
	}

	public Organization[] getOrganizations() throws DirectoryException {
		Lock readLock = lock.readLock();
		readLock.lock();
		try {
			if (null != directoryServer) {
				// Organizations exist only on a multi-tenant server; otherwise null is returned.
				// The cache is loaded on first use, and a missing cache surfaces as a
				// DirectoryException.
				if (ServerEdition.MULTI_TENANT != directoryServer.getServerEdition()) {
					return null;
				}
				if (null == organizationCache) {
					organizationCache = cacheMgr.getCache(null, String.class, Organization.class);
				}
				return organizationCache.getValues().toArray(new Organization[0]);
			}
		} catch (CacheException e) {
			throw new DirectoryException("Could not retrieve organizaions from local cache", e);
		} finally {
			readLock.unlock();
		}
		throw new DirectoryNotAvailableException("Directory server is not configured");
	}

	/**
	 * Manual full resynchronization. It needs a configured and connected server, and passes true
	 * so every agent clears its caches first.
	 */
	public void synchronizeDirectory() throws DirectoryException {
		Lock writeLock = lock.writeLock();
		try {
			writeLock.lock();
			if (null == directoryServer) {
				throw new DirectoryNotAvailableException("Directory server is not configured");
			}
			ConnectionStatus status = directoryServer.getConnectionStatus();
			if (!status.isConnected()) {
				throw new DirectoryAccessException("Directory server is not connected",
						status.getConnectionError());
			}
			synchronizeDirectoryAgents(true);
		} finally {
			writeLock.unlock();
		}
	}

	public String getAppendDomain(String organizationID) {
		return domainMappingMgr.getAppendDomain(organizationID);
	}

	public Directory.Type getDirectoryType(String directoryID, String organizationID) {
		return domainMappingMgr.getDirectoryType(directoryID, organizationID);
	}

	public Map<String, String> getDomainMappings(String directoryID, String organizationID) {
		return domainMappingMgr.getDomainMappings(directoryID, organizationID);
	}

	public String[] getDirectories(String organizationID) {
		return domainMappingMgr.getDirectories(organizationID);
	}

	/**
	 * XMPP names are refreshed only when the mapping manager reports that something was removed.
	 */
	public boolean removeDirectory(String directoryID, String organizationID) throws DomainMappingException {
		if (domainMappingMgr.removeDirectory(directoryID, organizationID)) {
			onXMPPDomainMappingChange(organizationID, directoryID, null);
			return true;
		}
		return false;
	}

	public boolean removeSearchBaseDomainMapping(String directoryID, String organizationID,
			String searchBase, String xmppDomain) throws DomainMappingException {
		if (domainMappingMgr.removeSearchBaseDomainMapping(directoryID, organizationID, searchBase, xmppDomain)) {
			onXMPPDomainMappingChange(organizationID, directoryID, searchBase);
			return true;
		}
		return false;
	}

	/**
	 * An append domain change affects all users of the organization, so no directory or search
	 * base narrows the refresh.
	 */
	public void setAppendDomain(String organizationID, String xmppDomain) throws DomainMappingException {
		domainMappingMgr.setAppendDomain(organizationID, xmppDomain);
		onXMPPDomainMappingChange(organizationID, null, null);
	}

	public void setSearchBaseDomainMapping(String directoryID, String organizationID,
			Directory.Type directoryType, String searchBase, String xmppDomain) throws DomainMappingException {
		domainMappingMgr.setSearchBaseDomainMapping(directoryID, organizationID, directoryType, searchBase, xmppDomain);
		onXMPPDomainMappingChange(organizationID, directoryID, searchBase);
	}

	/**
	 * Dispatches by type in this order, and the first matching instanceof wins. Every error is
	 * logged and none reaches the event manager.
	 */
	public void onEvent(Object notification) {
		try {
			if (notification instanceof OrganizationUpdatedNotification) {
				processOrganizationUpdatedNotification((OrganizationUpdatedNotification) notification);
			} else if (notification instanceof DirectoryNotification) {
				processDirectoryNotification((DirectoryNotification) notification);
			} else if (notification instanceof ServerConnectedNotification) {
				processServerConnectedNotification((ServerConnectedNotification) notification);
			} else if (notification instanceof ServerDisconnectedNotification) {
				processServerDisconnectedNotification((ServerDisconnectedNotification) notification);
			} else if (notification instanceof ServerAddedNotification) {
				processServerAddedNotification((ServerAddedNotification) notification);
			} else if (notification instanceof ServerRemovedNotification) {
				processServerRemovedNotification((ServerRemovedNotification) notification);
			} else if (notification instanceof ServerUpdatedNotification) {
				processServerUpdatedNotification((ServerUpdatedNotification) notification);
			}
		} catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while processing " + notification.getClass().getName(), e);
		}
	}

	/**
	 * Key layout: type name, then for each filter "|fields:condition:value", with the chain
	 * condition and ':' prepended from the second filter on. The whole key is lower-cased, so
	 * searches differing only in case share an entry. A single-filter key is the leading part of a
	 * multi-filter key, which searchCache uses for prefix probing.
	 */
	String buildSearchKey(Class<?> type, ListUtils.Filter... filters) {
		StringBuilder sb = new StringBuilder(type.getName());
		for (int i = 0; i < filters.length; i++) {
			sb.append('|');
			if (i > 0) {
				sb.append(filters[i].getChainCondition().toString());
				sb.append(':');
			}
			String[] fields = filters[i].getFieldNames();
			for (int j = 0; j < fields.length; j++) {
				if (j > 0) {
					sb.append(',');
				}
				sb.append(fields[j]);
			}
			sb.append(':');
			sb.append(filters[i].getSeachCondition().toString());
			sb.append(':');
			sb.append((Object) filters[i].getFilterValue());
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * The lower-cased class name, one entry per settings type.
	 */
	String buildSettingsKey(Class<?> type) {
		return type.getName().toLowerCase();
	}

	/**
	 * Builds "fields:order" segments joined by '|', lower-cased. Null sorters give null, which
	 * searchCache reads as "no re-sort requested".
	 */
	String buildSortCondition(ListUtils.Sorter... sorters) {
		if (null != sorters) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < sorters.length; i++) {
				if (i > 0) {
					sb.append('|');
				}
				String[] fields = sorters[i].getFieldNames();
				for (int j = 0; j < fields.length; j++) {
					if (j > 0) {
						sb.append(',');
					}
					sb.append(fields[j]);
				}
				sb.append(':');
				sb.append(sorters[i].getSortingOrder().toString());
			}
			return sb.toString().toLowerCase();
		}
		return null;
	}

	/**
	 * Builds user@domain for XMPP, or returns null when it cannot. Internal users (no directory
	 * ID) use the login name with the organization's append domain, or its alias if no append
	 * domain is set. External users take their longest valid alternative login ID and the domain
	 * mapped to the longest search base that ends their DN.
	 */
	String buildXMPPUserName(User user, String orgID, String orgAlias) {
		String loginName = user.getLoginName();
		String directoryID = user.getDirectoryID();
		/* check if directory ID is set
		if it is null, then user is internal directory user
		otherwise it's from external directory */
		if (directoryID == null) {
			// an internal directory user, login name is used as XMPP node name
			String domain = domainMappingMgr.getAppendDomain(orgID);
			if (null == domain && null != orgAlias) {
				domain = orgAlias;
			}
			if (null != domain) {
				if (DomainMappingHelper.validateXMPPNodeName(loginName)) {
					return loginName + '@' + domain;
				}
			} else {
				DebugHelper.logger.warning("Could not build XMPP user name for user " + loginName +
						" - no XMPP domain is configured for internal directory users");
			}
		} else {
			/* for external directory users search for longest DN ending which matches
			   directory search base */
			String dn = user.getDN();
			if (dn == null) {
				DebugHelper.logger.warning("Could not build XMPP user name for user " + loginName +
						" - directory info for this user does not include DN");
				return null;
			}
			Map<String, String> map = domainMappingMgr.getDomainMappings(directoryID, orgID);
			// Without mappings, a login name already shaped like node@domain, with '@' neither
			// first nor last and a valid node, is used as is.
			if (map.isEmpty()) {
				// check if login ID is in form of XMPP name (user@domain)
				int index = loginName.indexOf('@');
				if (index > 0 && index < loginName.length() - 1) {
					String nodeName = loginName.substring(0, index);
					if (DomainMappingHelper.validateXMPPNodeName(nodeName)) {
						return loginName;
					}
				} else {
					DebugHelper.logger.warning("Could not build XMPP user name for user " + loginName +
							" - no XMPP domain mapping configured for directory " + directoryID);
				}
				return null;
			}
			Directory.Type directoryType = domainMappingMgr.getDirectoryType(directoryID, orgID);
			if (directoryType == null) {
				DebugHelper.logger.warning("Could not build XMPP user name for user " + loginName +
						" - directory type is unknown for directory " + directoryID);
				return null;
			}
			String[] attributes = domainMappingMgr.getDirectoryAttributes(directoryType);
			if (attributes == null || attributes.length == 0) {
				DebugHelper.logger.warning("Could not build XMPP user name for user " + loginName +
						" - directory attributes are unknown for directory type " + directoryType);
				return null;
			}
			// build list of valid login IDs
			int longestMatch = 0;
			List<String> loginIDs = new ArrayList<String>();
			DirectoryAttribute[] das = user.getAlternativeLoginIDs();
			for (DirectoryAttribute da : das) {
				String attrName = da.getAttributeName();
				for (String knownAttrs : attributes) {
					if (knownAttrs.equals(attrName)) {
						String val = da.getAttributeValue();
						// An Active Directory ID such as DOM\jsmith is cut to jsmith before
						// validation.
						if ("sAMAccountName".equals(attrName)) {
							// check if AD login ID starts with AD domain name prefix
							int index = val.indexOf('\\');
							if (index != -1 && index + 1 < val.length()) {
								// got login ID with AD domain name prefix, cut it off
								val = val.substring(index + 1);
							}
						}
						if (DomainMappingHelper.validateXMPPNodeName(val)) {
							int length = val.length();
							// Only the longest valid IDs are kept, and a longer one clears the
							// shorter ones. Ties are sorted so the alphabetically first one is
							// chosen.
							if (length >= longestMatch) {
								if (length > longestMatch) {
									longestMatch = length;
									loginIDs.clear();
								}
								loginIDs.add(val);
							}
						}
					}
				}
			}
			if (loginIDs.isEmpty()) {
				DebugHelper.logger.warning("Could not build XMPP user name for user " + loginName +
						" - no XMPP compliant login ID found");
				return null;
			}
			// get alphabetically first valid login name
			if (loginIDs.size() > 1) {
				Collections.sort(loginIDs);
			}
			String nodeName = loginIDs.get(0);
			// find suitable mapping
			longestMatch = 0;
			String jabberDomain = null;
			for (Map.Entry<String, String> mapping : map.entrySet()) {
				String searchBase = mapping.getKey();
				int length = searchBase.length();
				// The longest matching search base wins. For example, the DN cn=x,ou=a,dc=b with
				// mappings for dc=b and ou=a,dc=b picks the domain of ou=a,dc=b.
				if (dn.endsWith(searchBase) && length > longestMatch) {
					longestMatch = length;
					jabberDomain = mapping.getValue();
				}
			}
			if (jabberDomain == null) {
				DebugHelper.logger.warning("Could not build XMPP user name for user " + loginName +
						" - no XMPP domain mapping found");
				return null;
			}
			return nodeName + '@' + jabberDomain;
		}
		return null;
	}

	<V extends Serializable> void destroyCache(String name, Class<V> valueType) {
		// Failures are logged and not thrown, so teardown continues.
		try {
			cacheMgr.deleteCache(name, String.class, valueType);
		} catch (CacheException e) {
			DebugHelper.logger.log(Level.SEVERE, "Could not delete cache instance", e);
		}
	}

	/**
	 * Returns null for an empty ID, on a single-tenant server, when no organization has this exact
	 * ID, or on a logged directory error.
	 */
	String findOrganizationAlias(String orgID) {
		if (null == orgID || orgID.length() <= 0) {
			return null;
		}
		try {
			Organization organizations[] = getOrganizations();
			if (null != organizations) {
				for (Organization org : organizations) {
					if (orgID.equals(org.getID())) {
						return org.getAlias();
					}
				}
			}
		} catch (DirectoryException e) {
			DebugHelper.logger.log(Level.SEVERE, "Could not retrieve organization alias", e);
		}
		return null;
	}

	<V extends Serializable> Cache<String, V> getCache(String name,  Class<V> valueType)
			throws DirectoryException {
		// Opens the existing cache, or creates it when the cache manager reports it missing. Any
		// other failure is wrapped in a DirectoryException.
		CacheException error;
		try {
			return cacheMgr.<String, V> getCache(name, String.class, valueType);
		} catch (CacheNotFoundException e) {
			try {
				return cacheMgr.<String, V> createCache(name, String.class, valueType);
			} catch (CacheException e2) {
				error = e2;
			}
		} catch (CacheException e) {
			error = e;
		}
		throw new DirectoryException("Could not get cache instance for " + valueType.getName(), error);
	}

	String getDirectoryServerAddress() {
		Lock readLock = lock.readLock();
		readLock.lock();
		try {
			return directoryServerAddress;
		} finally {
			readLock.unlock();
		}
	}

	ServerEdition getDirectoryServerEdition() throws DirectoryException {
		Lock readLock = lock.readLock();
		readLock.lock();
		try {
			if (null != directoryServer) {
				ServerEdition serverEdition = directoryServer.getServerEdition();
				if (null != serverEdition) {
					return serverEdition;
				}
				throw new DirectoryAccessException("Could not retrieve directory server edition");
			}
		} finally {
			readLock.unlock();
		}
		throw new DirectoryNotAvailableException("Directory server is not configured");
	}

	<REQUEST extends XMLRequest, RESPONSE extends XMLResponse> RESPONSE sendDirectoryRequest(REQUEST request,
			XMLResponseHandler<RESPONSE,DirectoryException> responseHandler) throws DirectoryException {
		// With a null handler the call is synchronous and returns the response; with a handler the
		// answer goes to the handler and null is returned. The read lock is held during the send,
		// so a writer waits for it.
		Lock readLock = lock.readLock();
		readLock.lock();
		try {
			if (null != directoryServer) {
				if (null == responseHandler) {
					return directoryServer.send(request, DirectoryException.class);
				}
				directoryServer.send(request, responseHandler, DirectoryException.class);
			} else {
				throw new DirectoryNotAvailableException("Directory server is not configured");
			}
		} finally {
			readLock.unlock();
		}
		return null;
	}

	private void onXMPPDomainMappingChange(String organizationID, String directoryID, String searchBase) {
		// Takes the exclusive lock only to find the agent; the refresh itself runs later on that
		// agent's executor.
		Lock readLock = lock.writeLock();
		readLock.lock();
		try {
			Agent agent = directoryAgents.get(null == organizationID ? "" : organizationID);
			if (null != agent) {
				agent.onXMPPDomainMappingChange(directoryID, searchBase);
			}
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * The lock is held only for the agent lookup, so processing the notification does not block
	 * other events. A null organization maps to the default agent's "" key.
	 */
	private void processDirectoryNotification(DirectoryNotification notification) throws DirectoryException {
		String organization = notification.getOrganization();
		if (null == organization) {
			organization = "";
		}
		Lock readLock = lock.writeLock();
		readLock.lock();
		Agent agent;
		try {
			agent = directoryAgents.get(organization);
		} finally {
			readLock.unlock();
		}
		if (null != agent) {
			agent.processDirectoryNotification(notification);
		} else {
			DebugHelper.logger.warning("Could not process directory notification " +
					"- no directory agent found for organization " + organization);
		}
	}

	/**
	 * CREATED adds agents, caches the organizations and starts an incremental sync for each.
	 * DELETED destroys agents and drops cache entries. UPDATED replaces known entries, and an
	 * unknown ID reconciles all agents once and then stops the loop.
	 */
	private void processOrganizationUpdatedNotification(OrganizationUpdatedNotification notification)
			throws DirectoryException {
		Lock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			if (null == organizationCache) {
				organizationCache = getCache(null, Organization.class);
			}
			List<Organization> organizations;
			switch (notification.getOperation()) {
				case CREATED:
					organizations = notification.getOrganizations();
					Agent agent;
					for (Organization organization : organizations) {
						String id = organization.getID();
						agent = directoryAgents.get(id);
						if (null == agent) {
							agent = new Agent(id);
							directoryAgents.put(id, agent);
						}
						try {
							organizationCache.put(directoryServerAddress + '_' + id, organization);
						} catch (CacheException e) {
							DebugHelper.logger.log(Level.SEVERE, "Could not add organization " +
									organization.getName() + " to the local cache", e);
						}
						agent.synchronizeLocalCache(false);
					}
					break;

				case DELETED:
					for (String id : notification.getDeletedOrganizationIDs()) {
						agent = directoryAgents.remove(id);
						if (null != agent) {
							agent.destroy();
						}
						try {
							organizationCache.remove(directoryServerAddress + '_' + id);
						} catch (CacheException e) {
							DebugHelper.logger.log(Level.SEVERE, "Could not remove organization " + id +
									" from the local cache", e);
						}
					}
					break;

				case UPDATED:
					Organization existing;
					organizations = notification.getOrganizations();
					for (Organization organization : organizations) {
						String id = organization.getID();
						existing = null;
						try {
							existing = organizationCache.getValue(directoryServerAddress + '_' + id);
						} catch (CacheException e) {
							DebugHelper.logger.log(Level.SEVERE, "Could not retrieve organization " +
									organization.getName() + " from the local cache", e);
						}
						if (null != existing) {
							try {
								organizationCache.put(directoryServerAddress + '_' + id, organization);
							} catch (CacheException e) {
								DebugHelper.logger.log(Level.SEVERE, "Could not update organization " +
										organization.getName() + " in the local cache", e);
							}
						} else { // <-- directory agent for this organization may not exist; force synchronization
							synchronizeDirectoryAgents(false);
							// This break leaves the organization loop, not the switch, because the
							// reconciliation already covered the rest.
							break;
						}
					}
					break;

				default:
					break;
			}
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Sets the server and its host address, drops cached organizations stored under another
	 * address, and creates an agent for each remaining organization, or a default agent if there
	 * are none. No synchronization is started here.
	 */
	private void processServerAddedNotification(ServerAddedNotification notification) {
		if (notification.getServerType() == IServer.Type.ICM) {
			Lock writeLock = lock.writeLock();
			writeLock.lock();
			try {
				IServer server = notification.getServerInfo();
				directoryServer = (ICMControl) server.getServerControl();
				directoryServerAddress = server.getPublicAddress().getHost();
				HashSet<String> names = new HashSet<String>();
				try {
					// A missing organization cache raises CacheNotFoundException and counts as
					// having no organizations.
					organizationCache = cacheMgr.getCache(null, String.class, Organization.class);
					if (null != organizationCache) {
						for (String key : organizationCache.getKeys()) {
							Organization organization = organizationCache.getValue(key);
							String id = organization.getID();
							if (!key.startsWith(directoryServerAddress + '_')) {
								int ind = key.indexOf('_');
								String from = ind > 0 ? (" from " + key.substring(0, ind)) : "";
								DebugHelper.logger.info("Directory server address has been changed" + from +
										" to " + directoryServerAddress + ". Clearing local cache for " +
										organization.getName());
								organizationCache.remove(key);
								continue;
							}
							names.add(id);
						}
					}
				} catch (CacheNotFoundException e) {
					// ignore
				}
				if (names.isEmpty()) {
					names.add("");
				}
				for (String name : names) {
					if (!directoryAgents.containsKey(name)) {
						try {
							Agent agent = new Agent(name);
							directoryAgents.put(name, agent);
						} catch (DirectoryException e) {
							DebugHelper.logger.log(Level.SEVERE, "Could not initialize global directory agent", e);
						}
					}
				}
			} catch (CacheException e) {
				DebugHelper.logger.log(Level.SEVERE, "Could not initialize global directory agent(s)", e);
			} finally {
				writeLock.unlock();
			}
		}
	}

	/**
	 * Clears the server and destroys every agent, the default one included, together with the
	 * organization cache.
	 */
	private void processServerRemovedNotification(ServerRemovedNotification notification) {
		if (notification.getServerType() == IServer.Type.ICM) {
			Lock writeLock = lock.writeLock();
			writeLock.lock();
			try {
				directoryServer = null;
				removeDirectoryAgents(true);
			} finally {
				writeLock.unlock();
			}
		}
	}

	private void processServerUpdatedNotification(ServerUpdatedNotification notification) {
		if (notification.getServerType() == IServer.Type.ICM) {
			Lock writeLock = lock.writeLock();
			writeLock.lock();
			try {
				IServer server = notification.getServerInfo();
				directoryServer = (ICMControl) server.getServerControl();
				String address = server.getPublicAddress().getHost();
				// Only a host change matters. All non-default agents and the organization cache
				// are dropped, and the default agent checks the new address, marking an error if
				// its cached address differs.
				if (!address.equals(directoryServerAddress)) {
					directoryServerAddress = address;
					removeDirectoryAgents(false);
					String key = "";
					try {
						Agent agent = directoryAgents.get(key);
						if (null == agent) {
							agent = new Agent(key);
							directoryAgents.put(key, agent);
						}
						agent.processDirectoryServerUpdatedNotification();
					} catch (DirectoryException e) {
						DebugHelper.logger.log(Level.SEVERE, "Could not initialize global directory agent", e);
					}
				}
			} finally {
				writeLock.unlock();
			}
		}
	}

	/**
	 * Connecting reconciles agents with the server and starts an incremental sync for each. Errors
	 * propagate to onEvent, which logs them.
	 */
	private void processServerConnectedNotification(ServerConnectedNotification notification)
			throws DirectoryException {
		if (notification.getServerType() == IServer.Type.ICM) {
			Lock writeLock = lock.writeLock();
			writeLock.lock();
			try {
				directoryServer = (ICMControl) notification.getServerControl();
				directoryServerAddress = notification.getServerAddress().getHost();
				synchronizeDirectoryAgents(false);
			} finally {
				writeLock.unlock();
			}
		}
	}

	/**
	 * setStatus refuses this change for agents in error and cancels every pending retry timer. A
	 * task already running may still finish and set SYNCHRONIZED.
	 */
	private void processServerDisconnectedNotification(ServerDisconnectedNotification notification) {
		if (notification.getServerType() == IServer.Type.ICM) {
			Lock writeLock = lock.writeLock();
			try {
				writeLock.lock();
				for (Agent agent : directoryAgents.values()) {
					agent.setStatus(DirectoryStatus.SynchronizationState.NOT_SYNCHRONIZED, null);
				}
			} finally {
				writeLock.unlock();
			}
		}
	}

	/**
	 * The caller must hold the write lock. With bDeleteDefault false the "" agent survives. The
	 * organization cache is always deleted when it exists.
	 */
	private void removeDirectoryAgents(boolean bDeleteDefault) {
		Agent agent;
		Iterator<Map.Entry<String, Agent>> agents = directoryAgents.entrySet().iterator();
		while (agents.hasNext()) {
			Map.Entry<String, Agent> entry = agents.next();
			if (bDeleteDefault || !entry.getKey().equals("")) {
				agent = entry.getValue();
				agent.destroy();
				agents.remove();
			}
		}
		if (null != organizationCache) {
			destroyCache(null, Organization.class);
			organizationCache = null;
		}
	}

	/**
	 * The caller must hold the write lock. On a multi-tenant server the organization list is
	 * fetched synchronously, agents are created or reused and synced, and agents not in the list
	 * are destroyed. For example, agents {"", o1, o2} and list [o2, o3] keep o2, add o3, and
	 * destroy "" and o1.
	 */
	private void synchronizeDirectoryAgents(boolean bForceFullSynchronization) throws DirectoryException {
		ArrayList<String> oldKeys = new ArrayList<String>(directoryAgents.keySet());
		if (directoryServer.getServerEdition() == ServerEdition.MULTI_TENANT) {
			Agent agent;
			RetrieveOrganizationListRequest request = new RetrieveOrganizationListRequest();
			RetrieveOrganizationListResponse response =
					sendDirectoryRequest(request, (XMLResponseHandler<RetrieveOrganizationListResponse, DirectoryException>) null);
			List<Organization> organizations = response.getOrganizations();
			if (null == organizationCache) {
				organizationCache = getCache(null, Organization.class);
			}
			for (Organization organization : organizations) {
				String id = organization.getID();
				agent = directoryAgents.get(id);
				if (null == agent) {
					agent = new Agent(id);
					directoryAgents.put(id, agent);
				}
				try {
					organizationCache.put(directoryServerAddress + '_' + id, organization);
				} catch (CacheException e) {
					DebugHelper.logger.log(Level.SEVERE, "Could not add organization " + organization.getName() +
							" to the local cache", e);
				}
				agent.synchronizeLocalCache(bForceFullSynchronization);
				oldKeys.remove(id);
			}
		} else {
			// remove all agents except the default one
			removeDirectoryAgents(false);
			String id = "";
			Agent agent = directoryAgents.get(id);
			if (null == agent) {
				agent = new Agent(id);
				directoryAgents.put(id, agent);
			}
			agent.synchronizeLocalCache(bForceFullSynchronization);
			oldKeys.remove(id);
		}
		// Whatever remains in oldKeys was not confirmed by the server and is destroyed, along with
		// its organization entry.
		for (String oldKey : oldKeys) {
			Agent agent = directoryAgents.remove(oldKey);
			if (null != agent) {
				agent.destroy();
			}
			if (null != organizationCache) {
				try {
					organizationCache.remove(directoryServerAddress + '_' + oldKey);
				} catch (CacheException e) {
					DebugHelper.logger.log(Level.SEVERE, "Could not remove organization " + oldKey +
							" from the local cache", e);
				}
			}
		}
	}
}
