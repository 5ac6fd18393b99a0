package com.lanverio.mao.device;

import java.security.PrivilegedAction;

final class JsseRegistrar implements PrivilegedAction {
	final JsseProvider provider;
	JsseRegistrar(final JsseProvider provider) {
		this.provider = provider;
	}
	/**
	 * Maps TLS SSLContext, the TLSv1 alias and the X509 key and trust manager factories to class
	 * names. Those names are resolved only when a lookup uses them.
	 */
	public final Object run() {
		provider
				.put("SSLContext.TLS",
						"org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
		provider.put("Alg.Alias.SSLContext.TLSv1", "TLS");
		provider.put(
				"KeyManagerFactory.X509",
				"org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
		provider.put(
				"TrustManagerFactory.X509",
				"org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
		return null;
	}
}
