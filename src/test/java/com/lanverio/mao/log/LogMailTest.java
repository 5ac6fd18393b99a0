package com.lanverio.mao.log;

import static com.lanverio.mao.log.LogBuildTestSupport.setLogBuild;
import static com.lanverio.mao.log.LogBuildTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanverio.mao.strings.ObfuscatedConstants;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogMailTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		ObfuscatedConstants.mailRecipient = "dev@localhost";
	}

	@After
	public void tearDown() throws Exception {
		LogBuildTestSupport.stopLogger();
	}

	private void startLogsWithOneLine() throws Exception {
		setLogBuild(true);
		Logger.start(context);
		Logger.logDebug("PROJX", "LogMailTest", "line-for-the-mail");
		waitFor(new File(context.getExternalFilesDir(null), "mao_debug.txt"), "line-for-the-mail");
	}

	private static List<String> zipEntries(InputStream in) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			names.add(e.getName());
		}
		zip.close();
		return names;
	}

	@Test
	public void mailIntentCarriesTheZippedLogs() throws Exception {
		startLogsWithOneLine();

		Intent intent = DebugReporter.buildMailIntent("APP", "typed text");

		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertArrayEquals(new String[] {"dev@localhost"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(intent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("CLEAN-WIFI-"));
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("typed text"));
		Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		File zip = new File(stream.getPath());
		assertEquals(new File(context.getExternalFilesDir(null), "zip"), zip.getParentFile());
		assertTrue(zipEntries(new FileInputStream(zip)).contains("mao_debug.txt"));
	}

	@Test
	public void shippedBuildGivesNoMailIntent() {
		assertNull(DebugReporter.buildMailIntent("APP", "typed text"));
	}

	@Test
	public void sendMailDeliversTheZipToTheConfiguredSmtpServer() throws Exception {
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort());
		SSLContext previous = SSLContext.getDefault();
		try {
			server.start();
			server.setUser("agent@localhost", "agent@localhost", "secret");
			// the test server's certificate is its own; the client trusts it for this test
			SSLContext trusting = SSLContext.getInstance("TLS");
			trusting.init(null, new TrustManager[] {new X509TrustManager() {
				@Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
				@Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
				@Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			}}, new SecureRandom());
			SSLContext.setDefault(trusting);
			ObfuscatedConstants.mailAccount = "agent@localhost";
			ObfuscatedConstants.mailPassword = "secret";
			ObfuscatedConstants.mailHost = "127.0.0.1";
			ObfuscatedConstants.mailPort = String.valueOf(server.getSmtps().getPort());
			startLogsWithOneLine();

			DebugReporter.sendMail(context, "APP", "typed text");

			assertTrue(LogBuildTestSupport.read(new File(context.getExternalFilesDir(null), "mao_debug.txt")), server.waitForIncomingEmail(20000, 1));
			MimeMessage mail = server.getReceivedMessages()[0];
			assertEquals("dev@localhost", mail.getAllRecipients()[0].toString());
			assertTrue(mail.getSubject().startsWith("CLEAN-WIFI-"));
			BodyPart attachment = new MimeMultipart(new ByteArrayDataSource(mail.getRawInputStream(), mail.getContentType())).getBodyPart(0);
			assertTrue(attachment.getFileName().endsWith(".zip"));
			assertTrue(zipEntries(attachment.getInputStream()).contains("mao_debug.txt"));
		} finally {
			SSLContext.setDefault(previous);
			server.stop();
		}
	}
}
