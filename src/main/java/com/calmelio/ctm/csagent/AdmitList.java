/*
 * Keeps the admitted entries in three lookups (by alias, by host string and by resolved address),
 * together with a JKS keystore holding each registered host's private key and certificates.
 * addEntry and removeEntry keep the maps in step. addCertificateToEntry stores a signed chain for
 * an entry and marks it registered, and getEntryFromInetAddress matches a peer by its
 * reverse-resolved names before falling back to its address. Serialization writes the alias and
 * address maps plus the keystore as a length-prefixed byte blob, and reading rebuilds the host map
 * and the registered flags from the keystore.
 */
package com.calmelio.ctm.csagent;

import com.calmelio.ctm.net.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdmitList implements Serializable {

	public static final long serialVersionUID = 1L;

	// suffix of the keystore alias holding the trusted issuer certificate
	private static final char TRUSTED_CHAR = '/';
	/**
	 * Password used both to store and load the keystore blob and to protect each private key
	 * entry.
	 */
	private static final char[] pwd = {'P','L','A','C','E','H','O','L','D','E','R'};

	/**
	 * HashMap.put replaces on a duplicate key, so a second entry with the same alias, host or
	 * address overwrites the earlier mapping.
	 */
	private Map<String, AdmitEntry> aliasToEntry = new HashMap<String, AdmitEntry>();
	private Map<String, AdmitEntry> hostToEntry = new HashMap<String, AdmitEntry>();
	private Map<InetAddress, AdmitEntry> addrToEntry = new HashMap<InetAddress, AdmitEntry>();
	/**
	 * Stays null on a newly constructed list and is created only in readObject, so the keystore
	 * operations below need a list that went through deserialization.
	 */
	private KeyStore keyStore = null;

	public AdmitList() {
	}

	public void addEntry(AdmitEntry entry) {
		aliasToEntry.put(entry.getAlias(), entry);
		hostToEntry.put(entry.getHost(), entry);
		InetAddress address = entry.getInetAddress();
		if (address != null)
			addrToEntry.put(address, entry);
	}

	public boolean removeEntry(String alias) {
		try {
			boolean dirty = false;
			AdmitEntry entry = getEntryFromAlias(alias);
			if (entry != null) {
				String host = entry.getHost();
				// Deletes the key entry named by the host and its issuer certificate stored under
				// host plus '/', then drops the entry from all three maps; the result is false
				// only when the alias is unknown.
				if (keyStore.isKeyEntry(host)) {
					keyStore.deleteEntry(host);
					dirty = true;
				}
				if (keyStore.isCertificateEntry(host + TRUSTED_CHAR)) {
					keyStore.deleteEntry(host + TRUSTED_CHAR);
					dirty = true;
				}
				aliasToEntry.remove(alias);
				hostToEntry.remove(host);
				InetAddress address = entry.getInetAddress();
				if (address != null)
					addrToEntry.remove(address);
				dirty = true;
			}
			return dirty;
		} catch (KeyStoreException ex) {
			throw new AdmitMgrException(AdmitMgrException.KEYSTORE, ex);
		}
	}

	public void addCertificateToEntry(AdmitEntry entry, Certificate[] certificates) {
		if (entry == null)
			throw new InvalidParameterException("alias doesn't exist");
		if (certificates == null)
			throw new NullPointerException("Certificates is null");
		// At least two certificates are required: [0] must carry this entry's public key and [1]
		// is kept as the trusted issuer. For example, host node1 gets key entry "node1" and
		// certificate entry "node1/".
		if (certificates.length < 2)
			throw new InvalidParameterException("certificate chain is not valid");

		try {
			if (! (certificates[0].getPublicKey().equals(entry.getKeyPair().getPublic()))) {
				throw new InvalidParameterException("certificate is invalid");
			}
			String alias = entry.getHost();
			String aliasc = alias + TRUSTED_CHAR;

			// Existing entries under both aliases are deleted first so that the new chain replaces
			// the old one.
			if (keyStore.isKeyEntry(alias))
				keyStore.deleteEntry(alias);
			keyStore.setKeyEntry(alias, entry.getKeyPair().getPrivate(), pwd, certificates);

			if (keyStore.isCertificateEntry(aliasc))
				keyStore.deleteEntry(aliasc);
			keyStore.setCertificateEntry(aliasc, certificates[1]);

			entry.setRegistered(true);
		} catch (KeyStoreException ex) {
			throw new AdmitMgrException(AdmitMgrException.KEYSTORE, ex);
		}
	}

	public Collection<AdmitEntry> getEntries() {
		return aliasToEntry.values();
	}

	public AdmitEntry getEntryFromAlias(String alias) {
		return aliasToEntry.get(alias);
	}

	public AdmitEntry getEntryFromInetAddress(InetAddress addr) {
		AdmitEntry entry = null;
		// Each name the address reverse-resolves to is tried against the host map and the first
		// hit wins; the resolved-address map is consulted only when none of them match.
		String[] fqdns = NetUtils.getRemoteFQDN(addr.getHostAddress());
		for(String fqdn : fqdns) {
			entry = hostToEntry.get(fqdn);
			if (entry != null)
				break;
		}
		if (entry == null) {
			entry = addrToEntry.get(addr);
		}
		return entry;
	}

	/**
	 * hostToEntry is not written because readObject rebuilds it from the alias map; a written
	 * length of zero stands for no keystore.
	 */
	private void writeObject(java.io.ObjectOutputStream out)
	throws IOException{
		out.writeObject(aliasToEntry);
		out.writeObject(addrToEntry);
		try {
			if (keyStore != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				keyStore.store(bos, pwd);
				byte[] blob = bos.toByteArray();
				out.writeInt(blob.length);
				out.write(blob);
			} else {
				out.writeInt(0);
			}
		} catch (Throwable t) {
			throw new IOException("Fail to serialize keystore");
		}
	}

	private void readObject(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException{
		try {
			aliasToEntry = (Map<String, AdmitEntry>) in.readObject();
			addrToEntry = (Map<InetAddress, AdmitEntry>) in.readObject();
			try {
				keyStore = KeyStore.getInstance("JKS", "SUN");
				int nLength = in.readInt();
				// The blob is read in a loop because read may return fewer bytes than asked, and
				// reaching end of stream before nLength bytes is an error. A zero length loads an
				// empty keystore instead.
				if (nLength > 0 ) {
					byte[] bytes = new byte[nLength];
					int nRead = 0, nRet;
					while(nRead < nLength) {
						int nRemaining = nLength - nRead;
						nRet = in.read(bytes, nRead, nRemaining);
						if (nRet < 0) {
							throw new IOException("Not enough data");
						}
						nRead += nRet;
					}
					ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
					keyStore.load(bis, pwd);
				} else {
					keyStore.load(null, null);
				}
			} catch (Throwable t) {
				throw new IOException("Fail to serialize keystore");
			}
			hostToEntry = new HashMap<String, AdmitEntry>();
			Iterator<AdmitEntry> it = aliasToEntry.values().iterator();
			while (it.hasNext()) {
				AdmitEntry entry = it.next();
				// Entries regain registered=true here, since AdmitEntry.readObject always clears
				// it.
				if (keyStore.isKeyEntry(entry.getHost()))
					entry.setRegistered(true);
				hostToEntry.put(entry.getHost(), entry);
			}
		} catch (KeyStoreException ksex) {
			throw new java.io.IOException("Invalid keystore : "+ksex.toString());
		}
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}
}
