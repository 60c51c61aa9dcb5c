package com.calmelio.ctm.net;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextFactoryImpl implements SSLContextFactory {
	private static SSLContext defaultContext;

	/**
	 * Creates the SSLContext for the default truststore.
	 */
	public static synchronized SSLContext createDefaultSSLContext() {
		if (null != defaultContext) {
			return defaultContext;
		}

		final char[] pwd = defaultPassword();

		try {
			defaultContext = initializeSSLContext("sds.keystore", pwd, null);
			return defaultContext;
		} finally {
			Arrays.fill(pwd, (char) 0); // zero the password
		}
	}

	/**
	 * The keystore password of the setting ctm.keystore.password, else the built-in one.
	 */
	private static char[] defaultPassword() {
		String sPwd = System.getProperty("ctm.keystore.password");
		return null != sPwd && sPwd.length() > 0 ? sPwd.toCharArray() : new char[] { 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D' };
	}

	private static SSLContext initializeSSLContext(String keystore, char[] keyStorePwd, char[] keyPwd) {
		File file = new File(keystore);

		if (!file.isAbsolute()) {
			String sDataPath = System.getProperty("ctm.data.dir");

			if (null == sDataPath) {
				throw new IllegalStateException("ctm.data.dir system property must be set before instantiating this class");
			}

			StringBuilder sb = new StringBuilder(sDataPath);

			if (!sDataPath.endsWith(File.separator)) {
				sb.append(File.separatorChar);
			}

			sb.append(keystore);
			file = new File(sb.toString());
		}

		try {
			KeyStore store = KeyStore.getInstance("JKS", "SUN");
			FileInputStream fin = new FileInputStream(file);

			try {
				store.load(fin, keyStorePwd);
			} finally {
				fin.close();
			}

			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");

			tmf.init(store);

			TrustManager[] tm = tmf.getTrustManagers();

			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");

			kmf.init(store, null == keyPwd ? keyStorePwd : keyPwd);

			KeyManager[] km = kmf.getKeyManagers();
			SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");

			sslContext.init(km, tm, null);
			return sslContext;
		} catch (Throwable e) {
			throw new RuntimeException("Cannot initialize SSL context", e);
		}
	}

	private SSLContext context;
	private String keyStoreName = "sds.keystore";
	private String keyStorePwd;
	private String keyPwd;

	@Override
	public synchronized SSLContext createSSLContext() {
		if (null != context) {
			return context;
		}

		char[] pwd1 = null != keyStorePwd ? keyStorePwd.toCharArray() : defaultPassword();
		char[] pwd2 = null != keyPwd ? keyPwd.toCharArray() : null;

		try {
			context = initializeSSLContext(keyStoreName, pwd1, pwd2);
			return context;
		} finally {
			Arrays.fill(pwd1, (char) 0); // zero the password
			if (null != pwd2) {
				Arrays.fill(pwd2, (char) 0); // zero the password
			}
		}
	}

	/**
	 * Used to set an alternate key password.
	 * If not called or called with a null or empty value then the keystore password is assumed for the key password as well.
	 */
	public void setKeyPassword(String keyPwd) {
		this.keyPwd = null != keyPwd && keyPwd.length() > 0 ? keyPwd : null;
	}

	/**
	 * Used to set the SSL keystore name. If not called, then "sds.keystore" is assumed.
	 * If a relative path is used, the system property ctm.data.dir must have a value
	 * before this object is instantiated.
	 */
	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = null != keyStoreName && keyStoreName.length() > 0 ? keyStoreName : "sds.keystore";
	}

	/**
	 * Used to set the SSL keystore password. If not called, then the default password is assumed:
	 * that of the setting ctm.keystore.password, else the built-in one.
	 */
	public void setKeyStorePassword(String keyStorePwd) {
		this.keyStorePwd = null != keyStorePwd && keyStorePwd.length() > 0 ? keyStorePwd : null;
	}
}
