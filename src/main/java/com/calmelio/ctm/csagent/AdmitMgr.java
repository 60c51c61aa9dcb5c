package com.calmelio.ctm.csagent;

import com.calmelio.ctm.net.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the admit manager class. It loads and stores the admission file and provides methods to load and
 * save the admission list.
 */
public class AdmitMgr {

	private static final String ADMITPATH = "com.calmelio.ctm.csagent.data.dir";
	private static final String DATAPATH = "ctm.data.dir";
	private static final String ADMITFILE = "admit.dat";
	private static final String ADMITPATH_DEFAULT = "c:\\";
	private static final long GRACE_PERIOD = 500L;

	private String path;
	private AdmitList list;
	private KeyPairGenerator gen;
	private long lastUpdate = 0;
	private long lastReload = 0;

	/**
	 * Creates a new instance and load the storage file.
	 */
	public AdmitMgr() {
		// The package-specific property wins, then the general data directory, then the built-in
		// default.
		String path = System.getProperty(ADMITPATH);
		if (path == null) {
			path = System.getProperty(DATAPATH, ADMITPATH_DEFAULT);
		}
		this.path = path + File.separator + ADMITFILE;
		list = new AdmitList();

		try {
			// A missing provider or algorithm is reported as JSSECONFIG.
			gen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
			File file = new File(this.path);
			// A missing file is first written with an empty list, so load always has something to
			// read.
			if (!file.exists()) {
				save();
			}
			load();
		} catch (NoSuchProviderException ex) {
			throw new AdmitMgrException(AdmitMgrException.JSSECONFIG, ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new AdmitMgrException(AdmitMgrException.JSSECONFIG, ex);
		}
	}

	public void addLocalHost(final String page) {
		// adds one entry per address of every enabled local network interface
		try {
			for(final InetAddress address : NetUtils.getLocalAddressList()) {
				addHost(address, page);
			}
		}
		catch(final SocketException se) {
			Logger.getLogger(getClass().getPackage().getName()).log(Level.WARNING,
			"Error while adding local host to the admit list (not all available addresses will be added)",
			se);
		}
	}

	public void addHost(final InetAddress host, final String page) {
		// The alias is a URL made of the address and page. If that alias already exists,
		// createEntry throws DUPLICATEENTRY, which also stops addLocalHost's loop.
		AdmitEntry entry = createEntry("http://" + host.getHostAddress() + "/" + page, host.getHostAddress(), false);
		saveEntry(entry);
	}

	private void load() {
		FileInputStream fis = null;
		try {
			File file = new File(this.path);
			fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Replaces the whole in-memory list, dropping any unsaved changes.
			list = (AdmitList) ois.readObject();
			// checkReload compares the file's later modification time against this value.
			lastUpdate = file.lastModified();
			lastReload = System.currentTimeMillis();
		} catch (FileNotFoundException ex) {
			throw new AdmitMgrException(AdmitMgrException.FILEMISSING, ex);
		} catch (ClassNotFoundException ex) {
			throw new AdmitMgrException(AdmitMgrException.FILECORRUPTED, ex);
		} catch (IOException ex) {
			throw new AdmitMgrException(AdmitMgrException.FILEACCESS, ex);
		} catch (NullPointerException ex) {
			throw new AdmitMgrException(AdmitMgrException.FILECORRUPTED, ex);
		} catch (Throwable t) {
			throw new AdmitMgrException(AdmitMgrException.FILECORRUPTED, t);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Saves into the file the admission list.
	 */
	public void save() {
		FileOutputStream out = null;
		try {
			File file = new File(this.path);
			if (!file.exists()) {
				file.createNewFile();
			}
			out = new FileOutputStream(this.path);
			ObjectOutputStream oos = new ObjectOutputStream(out);
			// lastUpdate is not refreshed here, so the next checkReload after the grace period
			// sees a new file time and reloads what was just written.
			oos.writeObject(list);
			oos.flush();
		} catch (FileNotFoundException ex) {
			throw new AdmitMgrException(AdmitMgrException.FILEMISSING, ex);
		} catch (IOException ioex) {
			throw new AdmitMgrException(AdmitMgrException.FILEACCESS, ioex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public KeyStore getKeyStore() {
		if (list == null) {
			throw new IllegalStateException("AdmitMgr is not initialized yet.");
		}
		return list.getKeyStore();
	}

	/**
	 * Creates a new entry.
	 * @param alias the friendly name (alias) corresponding to this entry.
	 * @param host an hostname or insecure ip address.
	 * @param tls true : use TLS, false : use plain TCP
	 * @return the newly created entry.
	 * @throws AdmitMgrException if the alias already exists.
	 */
	public AdmitEntry createEntry(String alias, String host, boolean tls) {
		if (getEntryFromAlias(alias) != null) {
			throw new AdmitMgrException(AdmitMgrException.DUPLICATEENTRY);
		}
		// Each entry gets a fresh RSA key pair and is not stored until saveEntry.
		AdmitEntry entry = new AdmitEntry(alias, host, tls, gen.generateKeyPair());
		return entry;
	}

	/**
	 * @param entry the entry to add.
	 */
	public void saveEntry(AdmitEntry entry) {
		list.addEntry(entry);
		save();
	}

	/**
	 * @param alias the alias name.
	 * @return true if the list has been modified.
	 */
	public boolean removeEntry(String alias) {
		// The file is rewritten only when something changed.
		boolean removed = list.removeEntry(alias);
		if (removed) {
			save();
		}
		return removed;
	}

	
	/**
	 * @return get a collection of all entries "AdmitEntry"
	 */
	public Collection<AdmitEntry> getEntries() {
		return list.getEntries();
	}
	
	/**
	 * @param alias the alias name.
	 * @return an admit entry or null if none.
	 */
	public AdmitEntry getEntryFromAlias(String alias) {
		return list.getEntryFromAlias(alias);
	}

	/**
	 * @param addr the ip address to locate.
	 * @return an admit entry or null if none.
	 */
	public AdmitEntry getEntryFromInetAddress(InetAddress addr) {
		return list.getEntryFromInetAddress(addr);
	}
	
	/**
	 * Add trusted certificates chain to specified entry. Certificate chain must contains the admitentry certificate itself.
	 * If no entry exist with the same alias, it also adds the entry to the list.
	 * @param entry the entry.
	 * @param certificates an array of Certificate.
	 */
	public void addCertificateAndSaveEntry(AdmitEntry entry, Certificate[] certificates) {
		// A rejected chain throws before the list changes. Otherwise the keystore change and any
		// newly added entry are written together by save.
		list.addCertificateToEntry(entry, certificates);
		// If the entry doesn't exists add it to the list	
		if (getEntryFromAlias(entry.getAlias()) == null) {
			list.addEntry(entry);
		}
		save();
	}
	
	/**
	 * Check if the admit file has been modified since last load event and reload it.
	 * @return true if admit file has been reloaded, false otherwise
	 */
	public boolean checkReload() {
		boolean reloaded = false;
		long curTime = System.currentTimeMillis();
		// The file is checked at most once per GRACE_PERIOD (500 ms) after the last load. Any
		// change in modification time, older or newer, triggers a reload.
		if ((curTime - lastReload) > GRACE_PERIOD) {
			File file = new File(this.path);
			long curLastUpdate = file.lastModified();
			if (curLastUpdate != lastUpdate) {
				load();
				reloaded = true;
			}
		}
		return reloaded;
	}
}
