/*
 * Before each test, the SDK singletons are reset and the package is given a signing certificate.
 * The local server then starts on a free port, the activity is built, a session is created for
 * CALLBACK_OBJECT, and the SDK URL is pointed at the server. After each test the server is
 * stopped. Results arrive as text lines in UnityPlayer.sentMessages, which await matches by
 * callback name.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.garnonex.sdk.billing.NFreeIAP;
import com.garnonex.sdk.push.NFreeGCM;
import com.garnonex.sdk.session.NFreeFacebook;
import com.garnonex.sdk.session.NFreeGooglePlus;
import com.garnonex.sdk.session.NFreeSession;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Properties;

import sdkserver.SdkServerStandIn;

/**
 * Does Unity's part for the tests: launches the activity, starts the SDK server stand-in, creates
 * the session and points it at the stand-in, and reads what the bridge sends back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase
{
	/**
	 * await matches messages of the form NFreeReceiver.method(payload), so this name must match
	 * the one given to createSession.
	 */
	static final String CALLBACK_OBJECT = "NFreeReceiver";
	/** A certificate's bytes, as the device gives the package one. */
	static final String CERTIFICATE = "308201a53082010ea00302010202045d1e0a2e300d06092a864886f70d01010b0500301a31183016060355040313";

	protected SdkServerStandIn server;
	protected ActivityController<NFreeUnityPlayerActivity> controller;
	protected NFreeUnityPlayerActivity activity;

	/**
	 * Subclasses override this to add entries before the server starts, as DialogViewTest does.
	 */
	protected Properties operatorData()
	{
		Properties data = new Properties();
		data.setProperty("product.gem100", "com.playonline.cow.gem100");
		data.setProperty("product.gem500", "com.playonline.cow.gem500");
		data.setProperty("coupon.1001", "7,100 gems");
		data.setProperty("coupon.1002", "8,A sword");
		data.setProperty("noticeURL", "");
		return data;
	}

	@Before
	public void startGame() throws Exception
	{
		// The reset runs first so that state an earlier test left in the same JVM does not leak
		// into this one.
		resetSdk();
		Application app = RuntimeEnvironment.getApplication();
		// The signature is set before the activity is built, so anything reading the package's
		// signatures during or after setup finds one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(CERTIFICATE) };
		server = new SdkServerStandIn(operatorData());
		// Port 0 lets the server take any free port, and the port it returns builds the SDK URL
		// below.
		int port = server.start(0);
		controller = Robolectric.buildActivity(NFreeUnityPlayerActivity.class).setup();
		activity = controller.get();
		NFreeUnityPlayerActivity.nfree_session_createSession(CALLBACK_OBJECT);
		NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:" + port + "/nfree/");
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** Runs the main looper until the bridge has sent this callback, and returns its payload. */
	protected String await(String method)
	{
		// Ten seconds, written as 10_000_000_000 nanoseconds.
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (System.nanoTime() < deadline)
		{
			// Each idle runs the main-looper tasks queued so far, including results posted from
			// background threads since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			// The list is locked here as it is in resetSdk, so messages added from other threads
			// cannot change it during the scan.
			synchronized (UnityPlayer.sentMessages)
			{
				for (Iterator<String> it = UnityPlayer.sentMessages.iterator(); it.hasNext();)
				{
					String line = it.next();
					String prefix = CALLBACK_OBJECT + "." + method + "(";
					if (line.startsWith(prefix))
					{
						// The matched message is removed, so a second await for the same method
						// waits for a new one. Example:
						// "NFreeReceiver.nfree_show_notice_callback(1$0$)" returns "1$0$", with
						// the prefix and the final ")" cut off.
						it.remove();
						return line.substring(prefix.length(), line.length() - 1);
					}
				}
			}
			sleep(10);
		}
		// fail throws an error, so the return below is there only to satisfy the compiler.
		fail("no " + method + " in " + UnityPlayer.sentMessages);
		return null;
	}

	/**
	 * Points the SDK at a server that answers its requests with these bodies in turn, the last one
	 * over and over: for answers the stand-in never gives.
	 */
	static com.sun.net.httpserver.HttpServer startFakeServer(final String... bodies) throws Exception
	{
		com.sun.net.httpserver.HttpServer fake = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		// A one-element array lets the lambda change the count. Each request takes body min(count,
		// last), so with two bodies the requests get body 0, then body 1, then body 1 again.
		final int[] count = { 0 };
		fake.createContext("/", exchange -> {
			byte[] body = bodies[Math.min(count[0]++, bodies.length - 1)].getBytes("UTF-8");
			// The length is the byte count, which differs from the character count for non-ASCII
			// text.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fake.start();
		// stopServer stops only the standard server, so the caller has to stop the one returned
		// here.
		NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:" + fake.getAddress().getPort() + "/nfree/");
		return fake;
	}

	/** Runs the main looper for a while, for work that sends nothing. */
	protected void settle()
	{
		// About 300 ms in total: 30 rounds of idling and a 10 ms sleep, with no check of what
		// arrived.
		for (int i = 0; i < 30; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Wrapping the exception spares callers a throws clause, and an interrupt turns into a
			// test error.
			throw new RuntimeException(e);
		}
	}

	/** The SDK keeps process-wide singletons; each test starts as a fresh process would. */
	static void resetSdk() throws Exception
	{
		// Fields are reached by name through reflection, so renaming one in the SDK makes these
		// tests fail at run time with NoSuchFieldException.
		setField(NFreeSession.GetInstance(), "mActivity", null);
		((java.util.List<?>) getField(NFreeSession.GetInstance(), "mChannelList")).clear();
		setField(NFreeFacebook.GetInstance(), "mInitialized", false);
		setField(NFreeFacebook.GetInstance(), "mIsConnected", false);
		setField(NFreeFacebook.GetInstance(), "mAccessToken", null);
		setField(NFreeGooglePlus.GetInstance(), "mIsConnected", false);
		setField(NFreeGooglePlus.GetInstance(), "mGoogleAPIClient", null);
		setField(NFreeGCM.GetInstance(), "mAppToken", "");
		// mCurrentIAP is static, so a null target with an explicit class sets it on NFreeIAP
		// itself.
		setField(null, NFreeIAP.class, "mCurrentIAP", null);
		com.facebook.AccessToken.setCurrentAccessToken(null);
		com.facebook.FacebookSdk.setDeviceAccount(null);
		com.google.android.gms.common.api.GoogleApiClient.setDeviceAccount(null, null);
		synchronized (UnityPlayer.sentMessages)
		{
			UnityPlayer.sentMessages.clear();
		}
	}

	static Object getField(Object target, String name) throws Exception
	{
		// getDeclaredField looks only at fields declared on the target's exact runtime class, not
		// its superclasses. The other setField takes the class explicitly for that reason.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void setField(Object target, String name, Object value) throws Exception
	{
		setField(target, target.getClass(), name, value);
	}

	static void setField(Object target, Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
