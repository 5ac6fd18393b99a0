package com.lanverio.mao.device;

import java.security.AccessController;
import java.security.Provider;

/**
 * Security provider whose algorithm entries are filled in by JsseRegistrar inside doPrivileged.
 */
public final class JsseProvider extends Provider {
		public JsseProvider() {
			super("MorganJSSE", 1.0, "Morgan JSSE Provider");
			AccessController.doPrivileged(new JsseRegistrar(this));
		}
	}
