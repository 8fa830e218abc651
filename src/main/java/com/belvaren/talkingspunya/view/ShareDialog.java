/*
 * Shows a full-screen form for YouTube sign-in details, then hands the work to an UploadTask.
 * onClick saves the entered name and password, closes the form and starts the task; the close
 * button only records a cancel. The task shows a progress dialog on the UI thread, signs in and
 * uploads through YouTubeUploader on a background thread, and back on the UI thread records OK or
 * ERROR in statistics. It then shows the activity's dialog 11 with the link, or shows an error
 * toast.
 */
package com.belvaren.talkingspunya.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvaren.talkingspunya.R;
import com.belvaren.talkingspunya.preferences.AppPreferences;
import com.belvaren.talkingspunya.statistics.ResultCode;
import com.belvaren.talkingspunya.statistics.StatisticsManager;
import com.belvaren.youtube.YouTubeUploader;

import java.io.IOException;

/**
 * YouTube login form. The name and password are kept in AppPreferences and filled in next time.
 * Upload signs in and uploads with a progress dialog, then shows dialog 11 with the watch URL.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final String filePath;
    private final YouTubeUploader uploader;
    private final StatisticsManager statistics;
    private final AppPreferences preferences;
    private final EditText usernameText;
    private final EditText passwordText;

    public ShareDialog(Activity activity, String filePath, YouTubeUploader uploader, StatisticsManager statistics) {
        // The translucent theme leaves the activity visible behind the form.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.filePath = filePath;
        this.uploader = uploader;
        this.statistics = statistics;
        this.preferences = new AppPreferences(activity);

        setContentView(R.layout.dialog_share);
        usernameText = (EditText) findViewById(R.id.youtube_username);
        passwordText = (EditText) findViewById(R.id.youtube_password);
        String username = preferences.getYoutubeUsername();
        // The password is filled only when a name was saved; onClick always stores both together.
        if (username != null) {
            usernameText.setText(username);
            // The secret is stored ciphered with the package name as key.
            passwordText.setText(preferences.getYoutubeSecret(activity.getPackageName()));
        }
        // Only these two views get this listener, so onClick has just these two cases.
        findViewById(R.id.btn_upload).setOnClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_upload) {
            String username = usernameText.getText().toString();
            String password = passwordText.getText().toString();
            // The entries are stored before the upload starts, so they are kept even when sign-in
            // then fails.
            preferences.setYoutubeUsername(username);
            preferences.setYoutubeSecret(activity.getPackageName(), password);
            // The form closes first; the progress dialog is then shown on the activity, not on
            // this dialog.
            dismiss();
            new UploadTask(username, password).execute();
        } else {
            statistics.shareYouTube(ResultCode.CANCEL);
            dismiss();
        }
    }

    /**
     * Being an inner class, the task keeps using the dialog's activity, uploader, file path and
     * statistics after the dialog is dismissed.
     */
    private final class UploadTask extends AsyncTask<Void, Void, String> {
        private final String username;
        private final String password;
        private ProgressDialog progressDialog;

        UploadTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground starts, so the progress
            // dialog is up for the whole upload.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.progress_uploading),
                    activity.getString(R.string.progress_post_to_youtube));
        }

        /**
         * @return the watch URL, or null when the sign-in or the upload failed.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                // A refused sign-in gives a null token and a network failure throws IOException;
                // both end as null, so onPostExecute can't tell them apart.
                String token = uploader.login(activity, username, password);
                if (token == null) {
                    return null;
                }
                return uploader.upload(activity, token, filePath);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String watchUrl) {
            // Runs on the UI thread; the progress dialog is closed first, whatever the result.
            progressDialog.dismiss();
            if (watchUrl != null) {
                statistics.shareYouTube(ResultCode.OK);
                Bundle args = new Bundle();
                // The bundle goes to the activity with showDialog, which builds dialog 11 from it.
                args.putString("key_watch_url", watchUrl);
                // Dialog 11 is built from its args only once; removing it makes it take this link.
                activity.removeDialog(11);
                activity.showDialog(11, args);
            } else {
                statistics.shareYouTube(ResultCode.ERROR);
                Toast.makeText(activity, R.string.youtube_upload_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
