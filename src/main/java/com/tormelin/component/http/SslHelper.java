/*
 * Builds TLS settings for OkHttp clients. Every getSslSocketFactory overload ends in the
 * four-argument form, which may load client keys from a BKS keystore and then picks one trust
 * manager: the caller's, one built by createTrustManagers from certificate streams, or the
 * platform default from getDefaultTrustManager. It returns an SSLParams that pairs the resulting
 * socket factory with that trust manager. The two static fields are standalone verifier and
 * trust-manager objects that hand their decisions to the platform defaults.
 */
package com.tormelin.component.http;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslHelper {
	
	public static HostnameVerifier UnSafeHostnameVerifier = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			if (hostname == null)
				hostname = "";
			ArrayList<String> hosts = new ArrayList<String>();
			if (hosts.contains(hostname))
				return false;
			// The result is whatever the platform's default HostnameVerifier decides for this host
			// and session.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	public static X509TrustManager UnSafeTrustManager = new X509TrustManager() {

		@Override
		@SuppressLint("TrustAllX509TrustManager")
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Each check builds a fresh default trust manager backed by the system trust store,
			// and throws CertificateException when the chain is not trusted there.
			new SslHelper().getDefaultTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		@SuppressLint("TrustAllX509TrustManager")
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			new SslHelper().getDefaultTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Returns an empty issuer list, while chain validation is handed to the default
			// manager above.
			return new X509Certificate[] {};
		}
	};

	/**
	 * default trust manager.
	 *
	 * @return default trust manager
	 */
	public X509TrustManager getDefaultTrustManager() {
		TrustManagerFactory factory;
		try {
			factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			TrustManager[] trustManagers = factory.getTrustManagers();
			// Requires exactly one manager of X509 type, because the cast below depends on it.
			if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
			}
			return (X509TrustManager) trustManagers[0];
		} catch (Exception e) {
			// Any failure, including the IllegalStateException above, surfaces as an
			// AssertionError that carries no cause.
			throw new AssertionError();
		}
	}

	/**
	 * 为OkHttp客户端添加ssl验证
	 *
	 */
	public static class SSLParams {
		public SSLSocketFactory sSLSocketFactory;
		public X509TrustManager trustManager;
	}

	/**
	 * 不做任何修改，直接返回传入的构建器
	 *
	 * @return 传入的构建器
	 */
	public static OkHttpClient.Builder enableTlsOnPreLollipop(OkHttpClient.Builder client,
															  InputStream... certificates) {
		// Returns the builder unchanged, and the certificate streams are not read.
		return client ;
	}


	/**
	 * @return SSL参数
	 */
	public static SSLParams getSslSocketFactory() {
		// With an empty certificate array, createTrustManagers returns null, so the platform
		// default trust manager is used.
		return getSslSocketFactory(null, null, null, new InputStream[0]);
	}

	/**
	 * @param certificates 证书流
	 * @return SSL参数
	 */
	public static SSLParams getSslSocketFactory(InputStream... certificates) {
		return getSslSocketFactory(null, null, null, certificates);
	}

	/**
	 * @param bksFile                 bks文件
	 * @param passWord                bks文件的密码
	 * @param certificates            证书流
	 * @return SSL配置参数
	 */
	public static SSLParams getSslSocketFactory(InputStream bksFile, String passWord, InputStream... certificates) {
		return getSslSocketFactory(null, bksFile, passWord, certificates);
	}

	/**
	 * @param bksFile                 bks文件
	 * @param passWord                bks密码
	 * @param trustManager            信任的证书管理器
	 * @return SSL配置参数
	 */
	public static SSLParams getSslSocketFactory(InputStream bksFile,
			String passWord,
			X509TrustManager trustManager) {
		// Passes no certificates, so the result uses either the given manager or the platform
		// default.
		return getSslSocketFactory(trustManager, bksFile, passWord);
	}

	/**
	 * @param trustManager            信任的证书管理器
	 * @param bksFile                 bks文件
	 * @param passWord                bks密码
	 * @param certificates            证书流
	 * @return SSL配置参数
	 */
	public static SSLParams getSslSocketFactory(X509TrustManager trustManager,
			InputStream bksFile, String passWord,
			InputStream... certificates) {
		SSLParams sslParams = new SSLParams();
		try {
			KeyManager[] keyManagers = null;
			// Client key material is loaded only when both the stream and the password are
			// non-null.
			if (bksFile != null && passWord != null) {
				// 加载失败时不使用客户端证书，继续建立连接参数
				try {
					KeyStore clientKeyStore = KeyStore.getInstance("BKS");
					clientKeyStore.load(bksFile, passWord.toCharArray());
					KeyManagerFactory keyManagerFactory = KeyManagerFactory
							.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					// The same password unlocks both the keystore and the private keys inside it.
					keyManagerFactory.init(clientKeyStore, passWord.toCharArray());
					keyManagers = keyManagerFactory
							.getKeyManagers();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// This is null when no certificates are given, which selects the default branch below
			// when no manager was passed in.
			TrustManager[] trustManagers = createTrustManagers(certificates);
			if (null == trustManager) {
				if (trustManagers != null) {
					// The first X509 manager built from the supplied certificates wins.
					for (TrustManager temp : trustManagers) {
						if (temp instanceof X509TrustManager) {
							trustManager = (X509TrustManager) temp;
							break;
						}
					}
				} else {
					trustManager = new SslHelper().getDefaultTrustManager();
				}
			}
			SSLContext sslContext = SSLContext.getInstance("TLS");

			// A null SecureRandom makes the context use its default randomness source.
			sslContext.init(keyManagers, new TrustManager[] { trustManager },
					null);
			sslParams.sSLSocketFactory = sslContext.getSocketFactory();
			sslParams.trustManager = trustManager;
			return sslParams;
		} catch (Exception e) {
			// Errors are wrapped with their cause, including the IllegalStateException thrown by
			// createTrustManagers.
			throw new AssertionError(e);
		}

	}

	public static TrustManager[] createTrustManagers(InputStream... certificates) {
		TrustManager[] result = null;
		// A null or empty argument returns null, and callers rely on that to fall back to the
		// default trust manager.
		if (null != certificates && certificates.length > 0) {
			try {
				CertificateFactory certificateFactory = CertificateFactory
						.getInstance("X.509");
				// 创建一个默认类型的KeyStore，存储我们信任的证书
				KeyStore keyStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				// Loading from null initialises an empty keystore, so only the supplied
				// certificates are trusted.
				keyStore.load(null);
				int index = 0;
				for (InputStream certStream : certificates) {
					// Aliases follow the argument order: three streams become entries "0", "1" and
					// "2".
					String certificateAlias = Integer.toString(index++);
					// 证书工厂根据证书文件的流生成证书 cert
					Certificate cert = certificateFactory
							.generateCertificate(certStream);
					// 将 cert 作为可信证书放入到keyStore中
					keyStore.setCertificateEntry(certificateAlias, cert);
					// Each stream is closed after it is parsed, and a failure to close it is
					// ignored.
					if (certStream != null) {
						try {
							certStream.close();
						} catch (IOException e) {
							e.getMessage();
						}
					}
				}
				// 我们创建一个默认类型的TrustManagerFactory
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// 用我们之前的keyStore实例初始化TrustManagerFactory,这样tmf就会信任keyStore中的证书
				trustManagerFactory.init(keyStore);

				// The resulting managers trust only the certificates stored in keyStore.
				result = trustManagerFactory.getTrustManagers();
			} catch (Exception e) {
				throw new IllegalStateException("Failed to load certificates", e);
			}
		}
		return result;
	}

	/**
	 * @param trustManager 信任的管理器
	 * @return SSL参数
	 */
	public static SSLParams getSslSocketFactory(X509TrustManager trustManager) {
		// No keystore and no certificates are passed, so only the trust manager choice applies.
		return getSslSocketFactory(trustManager, null, null);
	}
}
