/*
 * Holds one admitted remote peer: its alias, its host string, the address resolved from that host
 * when the entry is built, a transport flag, an RSA key pair and a registered flag. It also
 * produces a PEM PKCS#10 request for this local machine, signed with that key pair.
 * getCertificateRequest looks up the local address and FQDN, then genCertReq builds and signs the
 * request and wraps its Base64 at 64 characters per line. Custom serialization writes the fields
 * explicitly and always restores registered as false, which leaves AdmitList to set it again from
 * its keystore.
 */
package com.calmelio.ctm.csagent;

import com.calmelio.ctm.net.NetUtils;
import com.calmelio.ctm.security.CSAttribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

/**
 * An admitted remote host: its alias, host name or address, transport mode and RSA key pair.
 */
public class AdmitEntry implements Serializable {

	public static final long serialVersionUID = 1L;

	private static final String BEGIN_CERT_REQ = "-----BEGIN CERTIFICATE REQUEST-----\n";

	private static final String END_CERT_REQ = "-----END CERTIFICATE REQUEST-----\n";

	private String alias;
	private String host;
	/**
	 * Resolved once in the constructor and null when the host cannot be resolved; equals and
	 * AdmitList.addEntry both allow for null.
	 */
	private InetAddress address;
	private boolean tls;
	/**
	 * Not a constructor argument: it starts false, AdmitList sets it once a certificate chain is
	 * stored for this host, and deserialization resets it to false.
	 */
	private boolean registered;
	private KeyPair keyPair;

	/**
	 * Creates a new instance of AdmitEntry.
	 * @param alias the alias
	 * @param host an hostname or ip address
	 * @param tls true : use TLS, false : use plain TCP
	 * @param keyPair the RSA Key Pair
	 */
	public AdmitEntry(String alias, String host, boolean tls, KeyPair keyPair) {
		this.alias = alias;
		this.host = host;
		this.tls = tls;
		this.keyPair = keyPair;
		this.registered = false;
		try {
			// A failed lookup is not fatal, because the entry is still built with a null address.
			address = InetAddress.getByName(host);
		} catch (UnknownHostException ex) {
			address = null;
		}
	}

	public boolean isTls() {
		return tls;
	}

	public void setTls(boolean tls) {
		this.tls = tls;
	}

	public boolean isRegistered() {
		return registered;
	}
	
	void setRegistered(boolean registered) {
		this.registered = registered;
	}
	
	public String getAlias() {
		return alias;
	}

	public String getHost() {
		return host;
	}

	public KeyPair getKeyPair() {
		return keyPair;
	}

	public InetAddress getInetAddress() {
		return address;
	}
	
	/**
	 * This function returns the certificate request in PEM format.
	 * @return a certificate request in PEM format.
	 */
	public String getCertificateRequest() {
		try {
			InetAddress localAddr = null;
			localAddr = InetAddress.getLocalHost();

			String localFQDN = NetUtils.getLocalFQDN();
			
			if (localFQDN == null || localFQDN.length() == 0) {
				// This exception is caught just below and rethrown unchanged by the last branch of
				// the handler.
				throw new AdmitMgrException(AdmitMgrException.FQDNERROR);
			}

			return genCertReq(keyPair, localAddr, localFQDN);
		} catch (Exception e) {
			// Failures map to codes: an unresolvable local host gives FQDNERROR, and an
			// AdmitMgrException from the steps above passes through unchanged, including
			// INVALIDKEY or JSSECONFIG from genCertReq. Anything else becomes DNSCONFIGURATION.
			if (e instanceof java.net.UnknownHostException) {
				throw new AdmitMgrException(AdmitMgrException.FQDNERROR, e);
			}
			if (! (e instanceof AdmitMgrException)) {
				throw new AdmitMgrException(AdmitMgrException.DNSCONFIGURATION, e);
			}
			throw (AdmitMgrException)e;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Compares alias, host, transport mode, key pair and resolved address, and two null
		// addresses count as equal; the registered flag is ignored.
		if (obj instanceof AdmitEntry) {
			AdmitEntry entry = (AdmitEntry) obj;
			if (! getAlias().equals(entry.getAlias())) {
				return false;
			}
			if (! getHost().equals(entry.getHost())) {
				return false;
			}
			if (isTls() != entry.isTls()) {
				return false;
			}
			if (! getKeyPair().equals(entry.getKeyPair())) {
				return false;
			}
			InetAddress copyAddr = entry.getInetAddress();
			if (copyAddr == null) {
				if (getInetAddress() != null)
					return false;
			} else {
				if (! copyAddr.equals(getInetAddress())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashing on the alias alone agrees with equals, since entries that are equal always share
		// an alias.
		return alias.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getAlias()).append(" ").append(getHost());
		// Unregistered entries print OFFLINE whatever their transport, e.g. "web node1 OFFLINE";
		// registered ones print TLS or PLAIN instead.
		if (isRegistered()) {
			if (isTls())
				sb.append(" TLS");
			else
				sb.append(" PLAIN");
		} else {
			sb.append(" OFFLINE");
		}
		return sb.toString();
	}

	private void writeObject(java.io.ObjectOutputStream out)
	throws IOException {
		out.defaultWriteObject();
		out.writeUTF(alias);
		out.writeUTF(host);
		out.writeBoolean(tls);
		out.writeObject(keyPair);
		out.writeObject(address);
	}

	private void readObject(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException{
		in.defaultReadObject();
		alias = in.readUTF();
		host = in.readUTF();
		tls = in.readBoolean();
		keyPair = (KeyPair) in.readObject();
		address = (InetAddress) in.readObject();
		// The registered state is never written, so AdmitList.readObject sets it to true again
		// when its keystore holds a key entry for the host.
		registered = false;
	}

	/**
	 * Creates the request in PEM certificate request format.
	 * @param pair the key pair.
	 * @param addr the ip address.
	 * @param fqdn the fully qualifed domain name.
	 * @return the PEM encoded certificate request.
	 */
	private String genCertReq(KeyPair pair, InetAddress addr, String fqdn) {
		// The subject is CN= followed by the local FQDN, and the local address goes into the
		// request attributes through CSAttribute.
		X509Name name = new X509Name("CN=" + fqdn);
		
		try {
			CSAttribute attrib = new CSAttribute(addr);
			ASN1EncodableVector vec = new ASN1EncodableVector();
			vec.add(attrib.getAttribute());
			DERSet set = new DERSet(vec);
			// A missing SunRsaSign provider or SHA1withRSA algorithm is reported as JSSECONFIG.
			PKCS10CertificationRequest req =
				new PKCS10CertificationRequest(
						"SHA1withRSA",
						name,
						pair.getPublic(),
						set,
						pair.getPrivate(),
						"SunRsaSign");

			byte[] base64 = Base64.encode(req.getEncoded());
			String senc = new String(base64);
			
			StringBuilder sb = new StringBuilder();
			sb.append(BEGIN_CERT_REQ);
			// Base64 output is cut into 64-character lines with a shorter last line. For example,
			// 130 characters give two full lines plus one line of 2 characters, and no partial
			// line is added when the length is a multiple of 64.
			int nNumIt = senc.length() / 64;
			for (int i = 0; i < nNumIt; i++) {
				sb.append(senc.substring(i * 64, (i + 1) * 64)).append("\n");
			}
			if ((senc.length() %  64) != 0) {
				sb.append(senc.substring( nNumIt * 64)).append("\n");
			}
			sb.append(END_CERT_REQ);
			return sb.toString();
		} catch(InvalidKeyException ex) {
			throw new AdmitMgrException(AdmitMgrException.INVALIDKEY, ex);
		} catch(NoSuchAlgorithmException ex) {
			throw new AdmitMgrException(AdmitMgrException.JSSECONFIG, ex);
		} catch(NoSuchProviderException ex) {
			throw new AdmitMgrException(AdmitMgrException.JSSECONFIG, ex);
		} catch(SignatureException ex) {
			throw new AdmitMgrException(AdmitMgrException.JSSECONFIG, ex);
		}
	}
}
