package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.PlayStoreStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

public class StoreTest extends BridgeTestBase
{
	/**
	 * Every purchase result in these tests is delivered under this request code, so it has to
	 * equal the code the bridge's buy flow answers to.
	 */
	static final int PURCHASE_REQUEST_CODE = 201701118;

	/**
	 * gem100 comes first, and the sku-list test expects it at the start of the reply.
	 */
	static List<JSONObject> listing() throws Exception
	{
		return Arrays.asList(
				new JSONObject("{\"productId\":\"com.playonline.cow.gem100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"100 gems\",\"description\":\"A pile\"}"),
				new JSONObject("{\"productId\":\"com.playonline.cow.gem500\",\"type\":\"inapp\",\"price\":\"$3.99\",\"title\":\"500 gems\",\"description\":\"A heap\"}"));
	}

	/** A store that takes payment: it lies among the tests alone, and signs with a key the test makes. */
	static class PaidStore extends PlayStoreStandIn
	{
		/**
		 * A new key pair is made for each store, so create must get publicKey() of that same
		 * store, or no signature will verify.
		 */
		final KeyPair keys;
		String lastData;
		/**
		 * Numbers the purchases made by own: the first one gets orderId GPA.1, purchaseTime
		 * 1700000000001 and token token-1.
		 */
		int orders = 0;

		PaidStore() throws Exception
		{
			super(listing());
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}

		String publicKey()
		{
			// getEncoded gives the key's standard encoded form, sent to the bridge as a single
			// Base64 line.
			return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		}

		String sign(String data) throws Exception
		{
			// Signs the UTF-8 bytes of the exact data string, so changing one character of the
			// data, as the tampering test does, makes the signature fail to verify.
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		}

		/**
		 * Records a purchase as owned under token-N, with its data and signature. getPurchases
		 * then lists it and consumePurchase can remove it. The remaining-transactions test calls
		 * this directly to seed an earlier purchase.
		 */
		String own(String sku, String payload) throws Exception
		{
			orders++;
			String data = new JSONObject().put("orderId", "GPA." + orders).put("packageName", "com.playonline.cow").put("productId", sku)
					.put("purchaseTime", 1700000000000L + orders).put("purchaseState", 0).put("developerPayload", payload)
					.put("purchaseToken", "token-" + orders).toString();
			mOwned.put("token-" + orders, new String[] { data, sign(data) });
			return data;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			try
			{
				lastData = own(sku, developerPayload);
			}
			catch (Exception e)
			{
				// own throws checked exceptions that this override may not declare, so they are
				// wrapped.
				throw new RuntimeException(e);
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("com.android.vending.BUY"), 0));
			return bundle;
		}

		/**
		 * The data and the signature are passed separately and need not match, so a test can pair
		 * altered data with the original signature.
		 */
		Intent answer(String data, String signature)
		{
			return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		}
	}

	void bindStore(PlayStoreStandIn store)
	{
		// When the app binds an intent with this action and package, Robolectric hands it the
		// given store. Without this binding, create answers 7000.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	String create(String key)
	{
		// Store type 1 with callback id 1; the reply is, for example, "1$0$" on success.
		NFreeUnityPlayerActivity.nfree_iap_createIAP(1, 1, key);
		return await("nfree_iap_createIAP_callback");
	}

	@Test
	public void everyCallBeforeCreateAnswersNotInitialized()
	{
		NFreeUnityPlayerActivity.nfree_iap_buy_item(2, "gem100");
		// Until create succeeds every call answers 7002. Calls that return a list also add a count
		// of 0.
		assertEquals("2$7002$", await("nfree_iap_buy_item_callback"));
		NFreeUnityPlayerActivity.nfree_iap_get_sku_list(3);
		assertEquals("3$7002$0$", await("nfree_iap_get_sku_list_callback"));
		NFreeUnityPlayerActivity.nfree_iap_consume_item(4, "T1", true);
		assertEquals("4$7002$", await("nfree_iap_consume_item_callback"));
		NFreeUnityPlayerActivity.nfree_iap_get_remain_transaction(5);
		assertEquals("5$7002$0$", await("nfree_iap_get_remain_transaction_callback"));
		NFreeUnityPlayerActivity.nfree_iap_verify_item(6, "T1");
		// An empty purchase record: five empty strings (each a 0 length and no text), then two
		// zero numbers, then more empty strings, in the same order as the fields of a bought
		// reply.
		assertEquals("6$7002$0$$0$$0$$0$$0$$0$0$0$$0$$0$$", await("nfree_iap_verify_item_callback"));
	}

	@Test
	public void createStatusAndSkuListFromTheUnpaidStore() throws Exception
	{
		bindStore(new PlayStoreStandIn(listing()));
		assertEquals("1$0$", create("key"));
		NFreeUnityPlayerActivity.nfree_iap_status(2, 1);
		assertEquals("2$0$", await("nfree_iap_status_callback"));
		NFreeUnityPlayerActivity.nfree_iap_get_sku_list(3);
		String skus = await("nfree_iap_get_sku_list_callback");
		// 6$gem100 is the short item key and 25$com.playonline.cow.gem100 the full product id.
		// 5$$0.99 is a five-character price whose text starts with '$'.
		assertTrue(skus, skus.startsWith("3$0$2$5$inapp$6$gem100$25$com.playonline.cow.gem100$5$inapp$5$$0.99$8$100 gems$6$A pile$"));
		assertTrue(skus, skus.contains("$6$gem500$25$com.playonline.cow.gem500$"));
	}

	@Test
	public void createWithoutABillingServiceFails()
	{
		assertEquals("1$7000$", create("key"));
	}

	@Test
	public void anotherStoreTypeCreatesNothing()
	{
		// Store type 0 sets up nothing, so the buy that follows still answers not initialized.
		NFreeUnityPlayerActivity.nfree_iap_createIAP(1, 0, "key");
		settle();
		NFreeUnityPlayerActivity.nfree_iap_buy_item(2, "gem100");
		assertEquals("2$7002$", await("nfree_iap_buy_item_callback"));
	}

	@Test
	public void unpaidBuyFailsAndUnknownItemsAndTidsAreRefused() throws Exception
	{
		bindStore(new PlayStoreStandIn(listing()));
		create("key");
		NFreeUnityPlayerActivity.nfree_iap_buy_item(2, "gem100");
		// The unpaid store refuses the buy, so it ends with 7003, but the bridge has already
		// registered the transaction with the server.
		assertEquals("2$7003$", await("nfree_iap_buy_item_callback"));
		assertTrue(server.requests.toString().contains("inapp/register"));
		NFreeUnityPlayerActivity.nfree_iap_buy_item_with_tid(3, "gem100", "T-given");
		assertEquals("3$7003$", await("nfree_iap_buy_item_callback"));
		NFreeUnityPlayerActivity.nfree_iap_buy_item(4, "no-such-key");
		// A key missing from the listing gives 7004. A transaction id the bridge never recorded
		// gives 7006 to both verify and consume.
		assertEquals("4$7004$", await("nfree_iap_buy_item_callback"));
		NFreeUnityPlayerActivity.nfree_iap_verify_item(5, "T-none");
		assertTrue(await("nfree_iap_verify_item_callback").startsWith("5$7006$"));
		NFreeUnityPlayerActivity.nfree_iap_consume_item(6, "T-none", false);
		assertEquals("6$7006$", await("nfree_iap_consume_item_callback"));
		NFreeUnityPlayerActivity.nfree_iap_get_remain_transaction(7);
		assertEquals("7$0$0$", await("nfree_iap_get_remain_transaction_callback"));
	}

	@Test
	public void paidPurchaseIsBoughtVerifiedAndConsumed() throws Exception
	{
		PaidStore store = new PaidStore();
		bindStore(store);
		create(store.publicKey());
		NFreeUnityPlayerActivity.nfree_iap_buy_item(2, "gem500");
		settle();
		// After settle() the buy has reached the store, so lastData holds the recorded purchase.
		// Its developerPayload is the transaction id the bridge made.
		String data = store.lastData;
		String tid = new JSONObject(data).getString("developerPayload");
		activity.onActivityResult(PURCHASE_REQUEST_CODE, Activity.RESULT_OK, store.answer(data, store.sign(data)));
		String bought = await("nfree_iap_buy_item_callback");
		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		// Expected reply fields: player id, GPA.1 (5 characters), tid, package (18), product (25),
		// the purchase time and state as bare numbers, then token-1 (7).
		assertTrue(bought, bought.startsWith("2$0$" + playerID.length() + "$" + playerID + "$5$GPA.1$" + tid.length() + "$" + tid
				+ "$18$com.playonline.cow$25$com.playonline.cow.gem500$1700000000001$0$7$token-1$"));

		NFreeUnityPlayerActivity.nfree_iap_verify_item(3, tid);
		assertTrue(await("nfree_iap_verify_item_callback").startsWith("3$0$"));
		NFreeUnityPlayerActivity.nfree_iap_consume_item(4, tid, true);
		assertEquals("4$0$", await("nfree_iap_consume_item_callback"));
		// The first consume removed the purchase, so this tid is now unknown.
		NFreeUnityPlayerActivity.nfree_iap_consume_item(5, tid, true);
		assertEquals("5$7006$", await("nfree_iap_consume_item_callback"));
	}

	@Test
	public void tamperedOrCancelledPurchaseIsNotBought() throws Exception
	{
		PaidStore store = new PaidStore();
		bindStore(store);
		create(store.publicKey());
		NFreeUnityPlayerActivity.nfree_iap_buy_item_with_tid(2, "gem100", "T-7");
		settle();
		String data = store.lastData;
		// The data now names gem500 while the signature covers the gem100 data, so the check fails
		// and the buy answers 7003.
		activity.onActivityResult(PURCHASE_REQUEST_CODE, Activity.RESULT_OK, store.answer(data.replace("gem100", "gem500"), store.sign(data)));
		assertEquals("2$7003$", await("nfree_iap_buy_item_callback"));

		NFreeUnityPlayerActivity.nfree_iap_buy_item_with_tid(3, "gem100", "T-8");
		settle();
		activity.onActivityResult(PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
		assertEquals("3$7003$", await("nfree_iap_buy_item_callback"));
		NFreeUnityPlayerActivity.nfree_iap_verify_item(4, "T-8");
		assertTrue(await("nfree_iap_verify_item_callback").startsWith("4$7006$"));
		// Neither the forged purchase nor the cancelled one was reported to the server as bought.
		assertTrue(!server.requests.toString().contains("inapp/buy"));
	}

	@Test
	public void remainingTransactionsReportOwnedPurchases() throws Exception
	{
		PaidStore store = new PaidStore();
		store.own("com.playonline.cow.gem100", "T-old");
		bindStore(store);
		create(store.publicKey());
		NFreeUnityPlayerActivity.nfree_iap_get_remain_transaction(2);
		String remain = await("nfree_iap_get_remain_transaction_callback");
		// One remaining transaction is reported, with its tid sent as 5$T-old. The bridge also
		// reports it to the server, and verify then accepts it.
		assertTrue(remain, remain.startsWith("2$0$1$"));
		assertTrue(remain, remain.contains("$5$T-old$"));
		assertTrue(server.requests.toString().contains("inapp/buy?StoreType=1"));
		NFreeUnityPlayerActivity.nfree_iap_verify_item(3, "T-old");
		assertTrue(await("nfree_iap_verify_item_callback").startsWith("3$0$"));
	}
}
