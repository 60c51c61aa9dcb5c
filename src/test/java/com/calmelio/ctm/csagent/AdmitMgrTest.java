/*
 * Drives AdmitMgr through a whole peer lifecycle in a temporary data folder. An entry is created
 * with a key pair and a PEM-encoded PKCS#10 request, and the request is decoded and checked
 * against the entry's key. Certificates built by certificate are then attached and saved. A second
 * AdmitMgr on the same folder must see the registered entry, its chain in the key store and its
 * address mapping. The data-dir system property is set first, so every AdmitMgr built afterwards
 * in the test uses the temporary folder.
 */
package com.calmelio.ctm.csagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A peer is admitted with its own key pair and PKCS#10 request, registered with its certificate chain and kept in admit.dat. */
public class AdmitMgrTest {

	/**
	 * TemporaryFolder gives each test a fresh root and deletes it afterwards, so an admit.dat from
	 * one run cannot reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void peerIsAdmittedRegisteredSavedAndLoaded() throws Exception {
		System.setProperty("com.calmelio.ctm.csagent.data.dir", folder.getRoot().getPath());
		AdmitMgr mgr = new AdmitMgr();
		AdmitEntry entry = mgr.createEntry("cs-east", "127.0.0.1", true);
		String pem = entry.getCertificateRequest();
		// Strips the BEGIN and END armour lines and the newlines, so only the Base64 body is left
		// to decode into DER.
		String body = pem.replaceAll("-----[A-Z ]+-----", "").replace("\n", "");
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(body));
		// verify checks the request's signature with the public key embedded in it, which shows
		// the entry's private key signed it.
		assertTrue(request.verify("SunRsaSign"));
		assertEquals(entry.getKeyPair().getPublic(), request.getPublicKey("SunRsaSign"));
		mgr.saveEntry(entry);
		// Saving alone does not register the entry; isRegistered stays false until a certificate
		// chain is added below.
		assertFalse(entry.isRegistered());

		// The extra entry only lends a fresh key pair to a self-signed CA, and this test never
		// saves it.
		KeyPair caKeys = mgr.createEntry("ca", "127.0.0.2", false).getKeyPair();
		X509Certificate ca = certificate("CN=admit-ca", caKeys, "CN=admit-ca", caKeys);
		X509Certificate peer = certificate("CN=cs-east", entry.getKeyPair(), "CN=admit-ca", caKeys);
		// The chain is given leaf first, then its issuer.
		mgr.addCertificateAndSaveEntry(entry, new Certificate[] {peer, ca});

		AdmitMgr reloaded = new AdmitMgr();
		AdmitEntry loaded = reloaded.getEntryFromAlias("cs-east");
		assertEquals(entry.getKeyPair().getPublic(), loaded.getKeyPair().getPublic());
		assertTrue(loaded.isRegistered());
		assertEquals(ca, reloaded.getKeyStore().getCertificate("127.0.0.1/"));
		assertEquals(loaded, reloaded.getEntryFromInetAddress(InetAddress.getByName("127.0.0.1")));
		assertTrue(reloaded.removeEntry("cs-east"));
		// A third, fresh manager shows that the removal reached the saved file and not only the
		// memory of reloaded.
		assertNull(new AdmitMgr().getEntryFromAlias("cs-east"));
	}

	@SuppressWarnings("deprecation")
	private static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys) throws Exception {
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		generator.setSubjectDN(new X500Principal(subject));
		generator.setIssuerDN(new X500Principal(issuer));
		generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		generator.setPublicKey(subjectKeys.getPublic());
		generator.setSignatureAlgorithm("SHA256withRSA");
		byte[] encoded = generator.generate(issuerKeys.getPrivate(), "SunRsaSign").getEncoded();
		// Re-parsing through the JDK CertificateFactory gives a standard X509Certificate, whose
		// equals compares encodings, so assertEquals against the key store's copy works.
		return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
	}
}
