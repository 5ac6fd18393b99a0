package com.lanverio.mao.strings;

import java.io.InputStream;
import java.util.Properties;

/**
 * Account values of the log mail. They are not part of the source: each one is read when this
 * class loads, first from the system property of the same key, else from the class-path resource
 * mao-mail.properties. A value found in neither stays null.
 * Keys: mao.mail.account, mao.mail.password, mao.mail.recipient; mao.mail.host and mao.mail.port
 * point MailSender at another SMTP server (null keeps the one it names).
 */
public final class ObfuscatedConstants {

	private static final Properties settings = loadSettings();

	public static String mailAccount = setting("mao.mail.account");
	public static String mailPassword = setting("mao.mail.password");
	public static String mailRecipient = setting("mao.mail.recipient");
	public static String mailHost = setting("mao.mail.host");
	public static String mailPort = setting("mao.mail.port");

	private ObfuscatedConstants() {
	}

	private static Properties loadSettings() {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = ObfuscatedConstants.class.getClassLoader().getResourceAsStream("mao-mail.properties");
			if (in != null) {
				properties.load(in);
			}
		} catch (Throwable t) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable t) {
				}
			}
		}
		return properties;
	}

	private static String setting(String key) {
		String value = System.getProperty(key);
		return value != null ? value : settings.getProperty(key);
	}
}
