package com.calmelio.ctm.csagent;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * The X509KeyManager is used by SSL implementation to select a key to authentify the peer.
 * Server side authentication is asymetric: each peer has its own private key.
 */

public class AdmitKeyManager extends X509ExtendedKeyManager  {

	/**
	 * The server key is picked per peer from this keystore, and no client key is ever offered.
	 */
	private KeyStore store;
	private char[] pwd;

	/**
	 * Creates a new instance of AdmitKeyManager
	 * @param store the JKS keystore.
	 * @param pwd the keystore password.
	 */
	public AdmitKeyManager(KeyStore store, char[] pwd) {
		this.store = store;
		this.pwd = pwd;
	}

	/**
	 * For an ssl client, returns the alias of the best client authentication key.
	 * @param keyTypes the list of certificate types according to key algorithm.
	 * @param issuers the list of acceptable certificate issuers.
	 * @param socket the socket used for this connection.
	 * @return always null, no client key is offered.
	 */
	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		return null;
	}

	/**
	 * For an ssl server, returns the alias of the best server authentication key.
	 * The alias is always the host name of the remote peer, in lower case.
	 * @param keyType the certificate type according to key algorithm.
	 * @param issuers the list of acceptable certificate issuers.
	 * @param sock the socket used for this connection.
	 * @return the alias of the server authentication key.
	 */
	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket sock) {
		// The alias is the peer's host name in lower case. A host's key entry must be stored under
		// that exact name to be found.
		InetSocketAddress address = (InetSocketAddress)sock.getRemoteSocketAddress();
		String alias = address.getHostName().toLowerCase();
		return alias;
	}
	
	/**
	 * For an ssl engine, returns the alias of the best server authentication key.
	 * The alias is always the peer host of the engine, in lower case.
	 * @param keyType the certificate type according to key algorithm.
	 * @param issuers the list of acceptable certificate issuers.
	 * @param engine the engine used for this connection.
	 * @return the alias of the server authentication key.
	 */
	@Override
	public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
		// Same lower-case naming rule as chooseServerAlias, applied to the engine's peer host.
		String alias = engine.getPeerHost().toLowerCase();
		return alias;
	}

	/**
	 * Returns all certificates chain associated with the given alias.
	 * @return an array of certificates chain or null if no match.
	 * @param alias the alias name.
	 */
	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		try {
			Certificate[] certs = store.getCertificateChain(alias);
			if (certs == null) {
				return null;
			}
			// The cast assumes every certificate in the keystore chain is X.509.
			X509Certificate[] certs2 = new X509Certificate[certs.length];
			for (int i = 0; i < certs.length; i++) {
				certs2[i] = (X509Certificate)certs[i];
			}
			return certs2;
		} catch (KeyStoreException ex) {
			return null;
		}
	}

	/**
	 * For an ssl client, returns an array of aliases of all client authentication keys.
	 * @param keyType the list of certificate types according to key algorithm.
	 * @param issuers the list of acceptable certificate issuers.
	 * @return always null, no client key is offered.
	 */
	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return null;
	}

	/**
	 * Returns the private key of the given alias.
	 * @return a private key or null if no match.
	 * @param alias the alias name.
	 */
	@Override
	public PrivateKey getPrivateKey(String alias) {
		try {
			// One keystore password serves every key. Any lookup failure yields null, leaving no
			// key for that alias.
			PrivateKey key = (PrivateKey)store.getKey(alias, pwd);
			return key;
		} catch (UnrecoverableKeyException ex) {
		} catch (NoSuchAlgorithmException ex) {
		} catch (KeyStoreException ex) {
		}
		return null;
	}

	/**
	 * For an ssl server, returns an array of aliases of all server authentication keys.
	 * @param keyType the list of certificate types according to key algorithm.
	 * @param issuers the list of acceptable certificate issuers.
	 * @return an array of key entry aliases, empty if none.
	 */
	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		Vector<String> aliasList = new Vector<String>();
		try {
			Enumeration<String> aliases = store.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				try {
					// Only key entries count, so trusted issuer certificates are skipped and an
					// alias that raises an error is left out.
					if (store.isKeyEntry(alias)) {
						aliasList.add(alias);
					}
				} catch (KeyStoreException ksex) {
				}
			}
		} catch (KeyStoreException ksex) {
		}
		return aliasList.toArray(new String[0]);
	}
}
