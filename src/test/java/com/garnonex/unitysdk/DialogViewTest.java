/*
 * Drives the SDK's dialogs and web views through the bridge and checks what each one sends back.
 * Payloads have the form id$code$. The views report 0 when they open, 1 when they close, and 2
 * when their answer arrives with no session. Select and submit dialogs report their button
 * instead. The server's operator data is extended with promotions and a notice URL for the
 * promotion and notice tests.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.garnonex.sdk.support.NFreeAgreeView;
import com.garnonex.sdk.support.NFreeBaseView;
import com.garnonex.sdk.support.NFreeNoticeView;
import com.garnonex.sdk.support.NFreeProgressBar;
import com.garnonex.sdk.support.NFreePromotionView;
import com.garnonex.sdk.support.NFreeUtils;
import com.garnonex.sdk.session.NFreeSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DialogViewTest extends BridgeTestBase
{
	@Override
	protected Properties operatorData()
	{
		Properties data = super.operatorData();
		// Promotion 3 gives a link and a banner URL. Promotion 4 starts with a space and then
		// gives only a banner URL.
		data.setProperty("promotion.3", "http://shop.example/sale http://shop.example/banner3");
		data.setProperty("promotion.4", " http://shop.example/banner4");
		data.setProperty("noticeURL", "http://cow.example/notice/12");
		return data;
	}

	<T extends View> T view(Dialog dialog, String id)
	{
		// Resource ids are looked up by name at run time, so the names passed here must match the
		// SDK's layouts, or findViewById finds nothing.
		return dialog.findViewById(NFreeUtils.GetResourceID("id", id));
	}

	@Test
	public void selectAndSubmitDialogsReportTheirChoiceUnderTheirId()
	{
		// The labels are set before any dialog is shown; the positive button's text checks that
		// they were applied.
		NFreeUnityPlayerActivity.nfree_dialog_set_label("OK", "Cancel", "Quit");
		int first = NFreeUnityPlayerActivity.nfree_dialog_show_select_dialog("Buy?", false);
		settle();
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", select.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button reports 1 and the positive button reports 0, each after the dialog's
		// id: first$1$ here and second$0$ below.
		select.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(first + "$1$", await("nfree_dialog_result_callback"));

		int second = NFreeUnityPlayerActivity.nfree_dialog_show_submit_dialog_with_title("Title", "Done", true);
		// Ids count up by one from one dialog to the next, across dialog kinds.
		assertEquals(first + 1, second);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(second + "$0$", await("nfree_dialog_result_callback"));
	}

	@Test
	public void aDialogIsDismissedByItsId()
	{
		int select = NFreeUnityPlayerActivity.nfree_dialog_show_select_dialog_with_title("Sure?", "Yes", true);
		settle();
		AlertDialog selectDialog = ShadowAlertDialog.getLatestAlertDialog();
		int close = NFreeUnityPlayerActivity.nfree_dialog_show_close_dialog("Bye", "No network", false);
		settle();
		AlertDialog closeDialog = ShadowAlertDialog.getLatestAlertDialog();

		// Dismissing one id closes only that dialog while the other stays up.
		NFreeUnityPlayerActivity.nfree_dialog_dismiss_dialog(select);
		assertFalse(selectDialog.isShowing());
		assertTrue(closeDialog.isShowing());
		NFreeUnityPlayerActivity.nfree_dialog_dismiss_dialog(close);
		assertFalse(closeDialog.isShowing());
		// Dismissing an id that is already closed must not throw.
		NFreeUnityPlayerActivity.nfree_dialog_dismiss_dialog(close);
	}

	@Test
	public void progressShowsAndHides()
	{
		NFreeUnityPlayerActivity.nfree_dialog_show_process(true);
		settle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof NFreeProgressBar);
		assertTrue(progress.isShowing());
		assertEquals(View.VISIBLE, view(progress, "nfree_progressbar_view").getVisibility());
		// false hides the same progress dialog that true showed.
		NFreeUnityPlayerActivity.nfree_dialog_show_process(false);
		settle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void dialogsAndViewsNeedASession() throws Exception
	{
		// The answers arrive after the activity is gone.
		NFreeUnityPlayerActivity.nfree_show_promotion(1, false);
		NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:1/nfree/");
		NFreeUnityPlayerActivity.nfree_show_notice(2, false, "Notice");
		// Clearing mActivity right after the requests start means there is no session when their
		// answers come back, so each callback carries 2.
		setField(NFreeSession.GetInstance(), "mActivity", null);
		assertEquals("1$2$", await("nfree_show_promotion_callback"));
		assertEquals("2$2$", await("nfree_show_notice_callback"));
		// With no session the submit dialog is not shown and its id is -1.
		assertEquals(-1, NFreeUnityPlayerActivity.nfree_dialog_show_submit_dialog("x", true));
		NFreeUnityPlayerActivity.nfree_show_cs_inquiry(3, "Help");
		assertEquals("3$2$", await("nfree_show_cs_inquiry_callback"));
		NFreeUnityPlayerActivity.nfree_show_promotion(4, false);
		assertEquals("4$2$", await("nfree_show_promotion_callback"));
	}

	@Test
	public void deviceHelpers()
	{
		NFreeUnityPlayerActivity.nfree_copy_to_clipboard("FRIEND-CODE-7", "Copied");
		settle();
		assertEquals("FRIEND-CODE-7", NFreeUnityPlayerActivity.nfree_get_clipboardText());
		// The copy shows its second argument as a toast.
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
		// The package name and bundle version come from the test app's manifest.
		assertEquals("com.playonline.cow", NFreeUnityPlayerActivity.nfree_get_packet_name());
		assertEquals("0.1", NFreeUnityPlayerActivity.nfree_get_bundle_version());
		assertEquals(29, NFreeUnityPlayerActivity.nfree_get_sha_hash().length());
		assertEquals(java.util.Locale.getDefault().getCountry(), NFreeUnityPlayerActivity.nfree_get_country_code());
		assertEquals(java.util.Locale.getDefault().getLanguage(), NFreeUnityPlayerActivity.nfree_get_language_code());
		assertTrue(NFreeUnityPlayerActivity.nfree_network_usable());
		NFreeUnityPlayerActivity.nfree_show_toast_message("Saved", 1);
		settle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://cow/1")));
		assertEquals("", NFreeUnityPlayerActivity.nfree_get_clipboardText());
	}

	@Test
	public void inquiryAndBaseViewsOpenAndClose()
	{
		NFreeUnityPlayerActivity.nfree_show_cs_inquiry(1, "Help");
		// 0 arrives as the view opens. No player has logged in during this test, so PlayerID in
		// the URL is empty.
		assertEquals("1$0$", await("nfree_show_cs_inquiry_callback"));
		NFreeBaseView inquiry = (NFreeBaseView) ShadowDialog.getLatestDialog();
		String url = shadowOf((WebView) view(inquiry, "nfree_baseview_webview")).getLastLoadedUrl();
		assertTrue(url, url.contains("/nfree/v01/webView/inquiries?PlayerID=&Device="));
		((Button) view(inquiry, "nfree_baseview_close")).performClick();
		assertEquals("1$1$", await("nfree_show_cs_inquiry_callback"));

		NFreeUnityPlayerActivity.nfree_show_base(2, "Event", "http://event.example/page", false, false);
		assertEquals("2$0$", await("nfree_show_base_callback"));
		NFreeBaseView base = (NFreeBaseView) ShadowDialog.getLatestDialog();
		assertEquals("http://event.example/page", shadowOf((WebView) view(base, "nfree_baseview_webview")).getLastLoadedUrl());
		// Back closes the base view as the close button does, and reports 1.
		base.onBackPressed();
		assertEquals("2$1$", await("nfree_show_base_callback"));
		assertFalse(base.isShowing());
	}

	@Test
	public void noticeOpensOnTheServersUrl()
	{
		NFreeUnityPlayerActivity.nfree_show_notice(1, false, "Notice");
		assertEquals("1$0$", await("nfree_show_notice_callback"));
		NFreeNoticeView notice = (NFreeNoticeView) ShadowDialog.getLatestDialog();
		// The notice loads the noticeURL given in operatorData.
		assertEquals("http://cow.example/notice/12", shadowOf((WebView) view(notice, "nfree_noticeview_webview")).getLastLoadedUrl());
		((Button) view(notice, "nfree_noticeview_close")).performClick();
		assertEquals("1$1$", await("nfree_show_notice_callback"));
	}

	@Test
	public void promotionsAreShownInTurnAndOneCanBeHiddenForToday()
	{
		NFreeUnityPlayerActivity.nfree_show_promotion(1, false);
		assertEquals("1$0$", await("nfree_show_promotion_callback"));
		NFreePromotionView promotion = (NFreePromotionView) ShadowDialog.getLatestDialog();
		WebView web = view(promotion, "nfree_noticeview_webview");
		// Promotions run in turn in one view, starting with promotion 3's banner.
		assertEquals("http://shop.example/banner3", shadowOf(web).getLastLoadedUrl());
		// The link button shows because promotion 3 has a link URL.
		assertEquals(View.VISIBLE, view(promotion, "nfree_protmotionView_gotoURL").getVisibility());
		((CheckBox) view(promotion, "nfree_noticeview_checkbox")).setChecked(true);
		settle();
		// Checking the box moves the view on to promotion 4.
		assertEquals("http://shop.example/banner4", shadowOf(web).getLastLoadedUrl());
		((Button) view(promotion, "nfree_noticeview_close")).performClick();
		assertEquals("1$1$", await("nfree_show_promotion_callback"));

		// Promotion 3 was hidden for today.
		NFreeUnityPlayerActivity.nfree_show_promotion(2, false);
		await("nfree_show_promotion_callback");
		promotion = (NFreePromotionView) ShadowDialog.getLatestDialog();
		assertEquals("http://shop.example/banner4", shadowOf((WebView) view(promotion, "nfree_noticeview_webview")).getLastLoadedUrl());
		// cancel closes the view without the test waiting for a close callback.
		promotion.cancel();

		// One Back moves on by one promotion.
		NFreeUnityPlayerActivity.nfree_show_promotion(3, true);
		await("nfree_show_promotion_callback");
		promotion = (NFreePromotionView) ShadowDialog.getLatestDialog();
		promotion.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		promotion.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Both key down and key up are sent, as for a real Back press. Loading banner 4 shows the
		// view moved on instead of closing.
		assertEquals("http://shop.example/banner4", shadowOf((WebView) view(promotion, "nfree_noticeview_webview")).getLastLoadedUrl());
		assertTrue(promotion.isShowing());
	}

	@Test
	public void aPromotionViewWithoutAListenerClosesOnItsLastEntry()
	{
		// Each pass closes a one-entry view without a listener in a different way: close button,
		// don't-show-for-today, checkbox, or a Back key-up only. With no next entry, every way
		// closes the view.
		for (int action = 0; action < 4; action++)
		{
			List<NFreePromotionView.NFreePromotionInfo> list = new ArrayList<NFreePromotionView.NFreePromotionInfo>();
			list.add(new NFreePromotionView.NFreePromotionInfo(7, "", "http://shop.example/banner7"));
			// A null listener must not stop the view from handling its own close.
			NFreePromotionView promotion = new NFreePromotionView(list, null);
			promotion.show();
			if (action == 0)
				((Button) view(promotion, "nfree_noticeview_close")).performClick();
			else if (action == 1)
				view(promotion, "nfree_noticeview_dont_show_for_today").performClick();
			else if (action == 2)
				((CheckBox) view(promotion, "nfree_noticeview_checkbox")).setChecked(true);
			else
				promotion.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(promotion.isShowing());
		}
	}

	@Test
	public void agreementIsStoredOnceBothTogglesAreOn()
	{
		NFreeUnityPlayerActivity.nfree_show_agreement(1, "Cow", "http://cow.example/terms", "http://cow.example/privacy");
		settle();
		NFreeAgreeView agree = (NFreeAgreeView) ShadowDialog.getLatestDialog();
		assertTrue(agree.isShowing());
		// The terms page fails and the privacy page loads: only the failed one is hidden.
		WebView termsPage = view(agree, "nfree_agreeview_webview_left");
		WebView privacyPage = view(agree, "nfree_agreeview_webview_right");
		// Error code -2 is reported before the page finishes, so finishing alone does not show the
		// terms page.
		shadowOf(termsPage).getWebViewClient().onReceivedError(termsPage, -2, "offline", "http://cow.example/terms");
		shadowOf(termsPage).getWebViewClient().onPageFinished(termsPage, "http://cow.example/terms");
		shadowOf(privacyPage).getWebViewClient().onPageFinished(privacyPage, "http://cow.example/privacy");
		assertEquals(View.GONE, termsPage.getVisibility());
		assertEquals(View.VISIBLE, privacyPage.getVisibility());
		ToggleButton terms = view(agree, "nfree_agreeview_toggle_left");
		ToggleButton privacy = view(agree, "nfree_agreeview_toggle_right");
		terms.performClick();
		assertTrue(agree.isShowing());
		// The view stays until both toggles are on. This second click closes it and reports 1.
		privacy.performClick();
		assertFalse(agree.isShowing());
		assertEquals("1$1$", await("nfree_show_agreement_callback"));

		NFreeUnityPlayerActivity.nfree_show_agreement(2, "Cow", "http://cow.example/terms", "http://cow.example/privacy");
		// The agreement is remembered: a second request reports 1 straight away, with no toggle
		// clicks.
		assertEquals("2$1$", await("nfree_show_agreement_callback"));
	}
}
