/*
 * Static builders for the install progress, install error, download confirmation, promo and video
 * dialogs. Each wires small listener classes to a callback supplied by the caller. A DialogFactory
 * instance also serves as the progress dialog's focus listener. It holds the installer and
 * callback so that losing focus detaches the dialog from the installer.
 */
package com.belvaren.talkingspunya.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.install.InstallManager;
import com.belvaren.talkingspunya.install.InstallState;

public class DialogFactory {
	/**
	 * Registers an InstallProgressListener on the shared InstallManager. Finish, error, the cancel
	 * button, a cancel and a loss of focus each clear that listener again before calling the
	 * callback, so no further progress reaches a dialog that is gone.
	 */
	public static Dialog createInstallProgressDialog(Context context, InstallProgressCallback listener) {
		final InstallManager installer = InstallManager.getInstance(context);
		final FocusAwareProgressDialog dialog = new FocusAwareProgressDialog(context);

		String progressDownloading = context.getString(R.string.installation_progress_downloading);
		String progressUpacking = context.getString(R.string.installation_progress_unpacking);
		String cancelButton = context.getString(R.string.installation_progress_cancel);

		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The first message follows the installer's current state, so a dialog opened while
		// unpacking already shows the unpacking text.
		dialog.setMessage(installer.getState() == InstallState.UNPACKING ? progressUpacking : progressDownloading);
		dialog.setProgress(0);
		// Progress values from onProgress go straight to setProgress, so they are read against
		// this maximum of 100.
		dialog.setMax(100);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, cancelButton, new InstallCancelClickListener(installer, listener));
		installer.setListener(new InstallProgressListener(dialog, progressUpacking, progressDownloading, installer, listener));

		dialog.setOnCancelListener(new InstallCancelListener(installer, listener));
		// A fresh instance is created only to carry the installer and callback for onFocusLost.
		dialog.setFocusListener(new DialogFactory(installer, listener));

		return dialog;
	}

	/**
	 * Both the neutral OK button and a cancel end in onDismissed.
	 */
	public static Dialog createInstallErrorDialog(Context context, InstallErrorListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		DialogInterface.OnClickListener clickListener = new InstallErrorClickListener(listener);
		builder.setCancelable(true).setMessage(R.string.installation_error_message)
				.setNeutralButton(R.string.installation_error_ok, clickListener)
				.setOnCancelListener(new InstallErrorCancelListener(listener));

		return builder.create();
	}

	public static Dialog createDownloadConfirmDialog(Context context, ConfirmDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		DialogInterface.OnClickListener clickListener = new ConfirmDialogClickListener(listener);
		DialogInterface.OnCancelListener cancelListener = new ConfirmCancelListener(listener);

		// Both buttons share one click listener, which tells them apart by the button id.
		return builder.setCancelable(true).setMessage(R.string.download_confirmation_message)
				.setNegativeButton(R.string.download_confirmation_disagree, clickListener)
				.setPositiveButton(R.string.download_confirmation_agree, clickListener)
				.setOnCancelListener(cancelListener).create();
	}

	/**
	 * Builds a full-screen translucent dialog. The first promo app comes from single resources and
	 * its row is wired here. The remaining apps come from parallel resource arrays and are loaded
	 * into a grid by LoadPromoAppsTask.
	 */
	public static Dialog createPromoDialog(Context context, final PromoAppSelectionListener selectionListener) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dialog_promo);
		ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close_button);

		View firstPromoAppLayout = dialog.findViewById(R.id.first_promo_app_layout);
		ImageView firstPromoAppIcon = (ImageView) firstPromoAppLayout.findViewById(R.id.first_promo_app_icon);
		ImageView firstPromoAppIconCheck = (ImageView) firstPromoAppLayout.findViewById(R.id.first_promo_app_icon_check);
		TextView firstPromoAppTitle = (TextView) firstPromoAppLayout.findViewById(R.id.first_promo_app_title);

		Context ctx = dialog.getContext();
		PackageManager manager = ctx.getPackageManager();
		String packageName = ctx.getString(R.string.first_promo_app_package_name);

		// Stays false when there is no PackageManager or when getPackageInfo throws
		// NameNotFoundException for a missing package.
		boolean installed = false;
		try {
			if (manager != null) {
				manager.getPackageInfo(packageName, 0);
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// nothing to do
		}

		firstPromoAppIcon.setImageResource(R.drawable.first_promo_app_icon);
		firstPromoAppIconCheck.setVisibility(installed ? View.VISIBLE : View.INVISIBLE);
		firstPromoAppTitle.setText(R.string.first_promo_app_name);
		firstPromoAppLayout.setOnClickListener(new PromoAppClickListener(selectionListener, packageName, installed, ctx));

		Resources resources = context.getResources();
		String[] appNames = resources.getStringArray(R.array.promo_apps_names);
		String[] appPackageNames = resources.getStringArray(R.array.promo_apps_package_names);
		String[] appLinks = resources.getStringArray(R.array.promo_apps_links);
		// This TypedArray is read and then recycled by LoadPromoAppsTask, so it must not be used
		// here after the task starts.
		TypedArray appIconIds = resources.obtainTypedArray(R.array.promo_apps_icons);

		// Passes a single null parameter, which doInBackground ignores.
		new LoadPromoAppsTask(appNames, dialog, appPackageNames, appIconIds, appLinks, selectionListener).execute((Void) null);
		closeButton.setOnClickListener(new DismissDialogClickListener(dialog));

		return dialog;
	}

	public static Dialog createVideoDialog(Context host, DialogActions listener) {
		Dialog result = new Dialog(host, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		result.setContentView(R.layout.dialog_video);
		// The dialog is not cancelable, so the back key does not close it. Closing goes through
		// the close button's listener.
		result.setCancelable(false);
		result.findViewById(R.id.btn_play).setOnClickListener(new VideoPlayClickListener(listener, result));
		result.findViewById(R.id.btn_save_to_gallery).setOnClickListener(new SaveToGalleryClickListener(listener, result));
		result.findViewById(R.id.btn_post_to_facebook).setOnClickListener(new PostToFacebookClickListener(listener, result));
		result.findViewById(R.id.btn_post_to_youtube).setOnClickListener(new PostToYouTubeClickListener(listener, result));
		result.findViewById(R.id.btn_send_via_email).setOnClickListener(new SendViaEmailClickListener(listener, result));

		View vkontacteButton = result.findViewById(R.id.btn_post_to_vkontacte);
		PackageManager packageManager = host.getPackageManager();
		// The button stays visible and gets a listener only if some activity in the package set on
		// the intent can take an ACTION_SEND of video/mp4. Otherwise it is set to GONE.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setType("video/mp4");
		intent.setPackage("com.vkontakte.android");
		boolean vkontacteInstalled = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
		if (vkontacteInstalled) {
			vkontacteButton.setOnClickListener(new PostToVkontakteClickListener(listener, result));
		} else {
			vkontacteButton.setVisibility(View.GONE);
		}

		ImageButton closeButton = (ImageButton) result.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new CloseVideoClickListener(listener, result));

		return result;
	}

	/**
	 * Set only on instances built as focus listeners. The static builders do not use them.
	 */
	final InstallManager installer;
	final InstallProgressCallback callback;

	DialogFactory(InstallManager installer, InstallProgressCallback callback) {
		this.installer = installer;
		this.callback = callback;
	}

	/**
	 * Acts only on focus loss: it detaches the progress listener from the installer first, then
	 * reports onDismissed.
	 */
	public void onFocusLost(boolean hasFocus) {
		if (!hasFocus) {
			installer.setListener(null);
			callback.onDismissed();
		}
	}
}
