/*
 * A singleton that shows alert dialogs and a full-screen progress overlay over the session's
 * current activity. Each Show*Dialog call checks the session, takes the next ID from a shared
 * counter and returns that ID at once. The dialog itself is built later on the UI thread and
 * stored in mDialogLists under that ID. Button handlers report the ID and an NFreeDialogResult to
 * the caller's callback, then drop the entry. DissmissDialog closes and drops one dialog by ID.
 * Button labels come from SetLabel and are read when each dialog is built.
 */
package com.garnonex.sdk.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;

import com.garnonex.sdk.session.NFreeSession;

public class NFreeDialog {
	private NFreeProgressBar 							mProgress = null;
	/**
	 * A shared counter, so the first dialog gets 1. Because -1 means the session was not created,
	 * a valid ID never equals it unless the int wraps.
	 */
	private int 										mID = 0;
	/**
	 * Maps IDs to shown dialogs. Entries are added on the UI thread after the Show call has
	 * returned, so DissmissDialog for a brand-new ID may find nothing yet.
	 */
	private SparseArray<AlertDialog> 					mDialogLists = new SparseArray<AlertDialog>();

	public interface DelegateDialogResult {
		public void onCallback(int nID, NFreeDialogResult result);
	}

	public static NFreeDialog GetInstance() {
		// Uses the holder idiom: the instance is made when NFreeDialogHolder is first loaded, on
		// the first GetInstance call, and class loading ensures it is created once.
		return NFreeDialogHolder.Instance;
	}

	// Internal Member
	private static class NFreeDialogHolder {
		static final NFreeDialog Instance = new NFreeDialog();
	}

	private NFreeDialog() {
		mProgress = null;
	}

	// Dialog Setting String
	private String 										mDecideLabel = "Yes";
	private String 										mCancelLabel = "No";
	private String 										mCloseLabel = "Close";

	// User Method
	public void DissmissDialog(int nID) {
		// An unknown or already-removed ID makes this a no-op.
		AlertDialog dialog = mDialogLists.get(nID);
		if (dialog != null) {
			dialog.dismiss();
			mDialogLists.remove(nID);
		}
	}

	/**
	 * Does nothing if there is no activity. Otherwise, on the UI thread, it creates one
	 * NFreeProgressBar on the first show and reuses it afterwards. Hiding before any show does
	 * nothing.
	 */
	public void ShowProcess(boolean bShow) {
		if (NFreeSession.GetActivity() != null) {
			NFreeSession.GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bShow) {
						if (mProgress == null) {
							mProgress = new NFreeProgressBar();
						}

						mProgress.show();
					} else {
						if (mProgress != null) {
							mProgress.hide();
						}
					}
				}
			});
		}
	}

	/**
	 * Labels are read when a dialog is built on the UI thread. A change here therefore also
	 * affects dialogs already requested but not yet built.
	 */
	public void SetLabel(String szDecide, String szCancel, String szClose) {
		mDecideLabel = szDecide;
		mCancelLabel = szCancel;
		mCloseLabel = szClose;
	}

	public int ShowCloseDialog(final String szTitle, final String szMessage, final boolean bCancelable) {
		// Shows nothing and returns -1 when the session is not created.
		if (!NFreeSession.IsCreated()) {
			return -1;
		}

		// The ID is reserved before posting so it can be returned at once. Example: two calls in a
		// row return 1 and 2, whichever dialog is built first.
		mID++;
		final int 	nFinalID = mID;
		NFreeSession.GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				OnClickListener decideListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The only button finishes the activity and ends the process with
						// System.exit(0). No callback runs and the entry is not removed.
						NFreeSession.GetActivity().finish();
						System.exit(0);
					}
				};

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(NFreeSession.GetActivity(), android.R.style.Theme_DeviceDefault_Light))
				.setTitle(szTitle).setMessage(szMessage)
				.setPositiveButton(mDecideLabel, decideListener)
				.setCancelable(bCancelable);

				mDialogLists.put(nFinalID, alertDialog.show());
			}
		});

		return nFinalID;
	}

	public int ShowSelectDialog(final String szMessage, final boolean bCancelable, final DelegateDialogResult callback) {
		if (!NFreeSession.IsCreated()) {
			return -1;
		}

		mID++;
		final int 	nFinalID = mID;
		NFreeSession.GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnClickListener decideListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCallback(nFinalID, NFreeDialogResult.Positive);
						}
						// The entry is removed after the callback, so calling DissmissDialog with
						// this ID inside the callback still finds the dialog.
						mDialogLists.delete(nFinalID);
					}
				};

				OnClickListener cancelListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCallback(nFinalID, NFreeDialogResult.Negative);
						}
						mDialogLists.delete(nFinalID);
					}
				};

				// Built on the activity's own theme, while the other builders wrap it in
				// Theme_DeviceDefault_Light.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(NFreeSession.GetActivity())
				.setMessage(szMessage)
				.setNegativeButton(mCancelLabel, cancelListener)
				.setPositiveButton(mDecideLabel, decideListener)
				.setCancelable(bCancelable);

				mDialogLists.put(nFinalID, alertDialog.show());
			}
		});

		return nFinalID;
	}

	/**
	 * Same flow as the two-button overload without a title, plus a title and the light theme.
	 */
	public int ShowSelectDialog(final String szTitle, final String szMessage, final boolean bCancelable, final DelegateDialogResult callback) {
		if (!NFreeSession.IsCreated()) {
			return -1;
		}

		mID++;
		final int 	nFinalID = mID;
		NFreeSession.GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnClickListener decideListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCallback(nFinalID, NFreeDialogResult.Positive);
						}
						mDialogLists.delete(nFinalID);
					}
				};

				OnClickListener cancelListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCallback(nFinalID, NFreeDialogResult.Negative);
						}
						mDialogLists.delete(nFinalID);
					}
				};

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(NFreeSession.GetActivity(), android.R.style.Theme_DeviceDefault_Light))
				.setTitle(szTitle)
				.setMessage(szMessage)
				.setNegativeButton(mCancelLabel, cancelListener)
				.setPositiveButton(mDecideLabel, decideListener)
				.setCancelable(bCancelable);

				mDialogLists.put(nFinalID, alertDialog.show());
			}
		});

		return nFinalID;
	}
	
	/**
	 * Has one positive button only. If bCancelable lets the user dismiss it another way, no
	 * callback runs and the entry stays until DissmissDialog.
	 */
	public int ShowSubmitDialog(final String szMessage, final boolean bCancelable, final DelegateDialogResult callback) {
		if (!NFreeSession.IsCreated()) {
			return -1;
		}

		mID++;
		final int 	nFinalID = mID;
		NFreeSession.GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnClickListener decideListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCallback(nFinalID, NFreeDialogResult.Positive);
						}
						mDialogLists.delete(nFinalID);
					}
				};

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(NFreeSession.GetActivity(), android.R.style.Theme_DeviceDefault_Light))
				.setMessage(szMessage).setPositiveButton(mDecideLabel, decideListener)
				.setCancelable(bCancelable);

				mDialogLists.put(nFinalID, alertDialog.show());
			}
		});

		return nFinalID;
	}

	public int ShowSubmitDialog(final String szTitle, final String szMessage, final boolean bCancelable, final DelegateDialogResult callback) {
		if (!NFreeSession.IsCreated()) {
			return -1;
		}

		mID++;
		final int 	nFinalID = mID;
		NFreeSession.GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnClickListener decideListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCallback(nFinalID, NFreeDialogResult.Positive);
						}
						mDialogLists.delete(nFinalID);
					}
				};

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(NFreeSession.GetActivity(), android.R.style.Theme_DeviceDefault_Light))
				.setTitle(szTitle)
				.setMessage(szMessage)
				.setPositiveButton(mDecideLabel, decideListener)
				.setCancelable(bCancelable);

				mDialogLists.put(nFinalID, alertDialog.show());
			}
		});

		return nFinalID;
	}
}
