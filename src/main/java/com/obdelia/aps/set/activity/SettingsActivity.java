/*
 * Runs the settings screen, where users can switch push messages, sound and vibration, clear
 * caches, check for an app update, and open the feedback, legal, recommend, feature-intro and
 * about screens. onCreate loads each checkbox from MyPreferences and then attaches listeners that
 * write any change back, so a row tap in onItemClick only has to flip its checkbox. The update
 * check goes through the base activity: prepareUrlVariables supplies the request parameters, and
 * onTaskEnd gets a CheckUpdateDto and decides between a failure message, a no-update dialog and an
 * update dialog. From the update dialog, an already downloaded matching APK is installed, or else
 * a new one is queued with DownloadManager.
 */
package com.obdelia.aps.set.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.MyApplication;
import com.obdelia.aps.MyPreferences;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiBottomTabActivity;
import com.obdelia.aps.comm.activity.WebViewActivity;
import com.obdelia.aps.main.activity.FeaturesActivity;
import com.obdelia.aps.main.service.PushSerivce;
import com.obdelia.aps.set.dto.CheckUpdateDto;
import com.obdelia.aps.utils.OperationFileHelper;
import com.obdelia.aps.utils.UrlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class SettingsActivity extends ApiBottomTabActivity<CheckUpdateDto> {
    @InjectView (R.id.webview)
    private WebView mWebView;

    @InjectView (R.id.set_clear_cache)
    private LinearLayout mClearCache;

    @InjectView (R.id.set_push_msg_checkbox)
    private CheckBox mPushMsgCheckBox;
    @InjectView (R.id.set_push_sound_checkbox)
    private CheckBox mPushSoundCheckBox;
    @InjectView (R.id.set_push_vibrate_checkbox)
    private CheckBox mPushVibrateCheckBox;

    private MyPreferences mMyPrefs;

    /**
     * Passing CheckUpdateDto.class to the base activity makes it the result type that onTaskEnd
     * receives.
     */
    public SettingsActivity () {
        super (CheckUpdateDto.class);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        mBtnTopLeft.setVisibility (View.VISIBLE);
        mBtnTopRight.setVisibility (View.INVISIBLE);
        mTextTitle.setText (R.string.main_home_menu_item_settings);

        mMyPrefs = MyApplication.getInstance ().getMyPrefs ();

        // The injected views are only filled in once the content view is set, so the checkbox
        // setup below must come after this call.
        setContentView (R.layout.set_main);

        // Each initial state is set before its listener is attached, so loading the screen does
        // not write preferences or restart the push service.
        mPushMsgCheckBox.setChecked (mMyPrefs.isPushEnable ());
        mPushMsgCheckBox.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                mMyPrefs.setPushEnable (isChecked);
                // Only the push-enable switch restarts the push service; the sound and vibrate
                // switches just store their flag.
                PushSerivce.restart (getApplicationContext ());
            }
        });

        mPushSoundCheckBox.setChecked (mMyPrefs.hasPushSound ());
        mPushSoundCheckBox.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                mMyPrefs.setPushSound (isChecked);
            }
        });
        mPushVibrateCheckBox.setChecked (mMyPrefs.hasPushVibrate ());
        mPushVibrateCheckBox.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                mMyPrefs.setPushVibrate (isChecked);
            }
        });
    }

    public void onItemClick (View v) {
        switch (v.getId ()) {
        case R.id.set_push_msg:
            // This sets the checkbox to the opposite of the stored value, and the checkbox
            // listener then saves it. Both the row and the box end up in the same state however
            // the toggle starts.
            mPushMsgCheckBox.setChecked (!mMyPrefs.isPushEnable ());
            break;
        case R.id.set_push_sound:
            mPushSoundCheckBox.setChecked (!mMyPrefs.hasPushSound ());
            break;
        case R.id.set_push_vibrate:
            mPushVibrateCheckBox.setChecked (!mMyPrefs.hasPushVibrate ());
            break;

        case R.id.set_clear_cache:
            doClearCacheQuery ();
            break;

        case R.id.set_check_update:
            // This starts the update-check task with a waiting message; its result comes back
            // through onTaskEnd.
            executeWithProgressDialog (R.string.set_check_update_waiting);
            break;

        case R.id.set_feedback:
            doFeedback ();
            break;

        case R.id.set_recommend:
            startActivity (new Intent (SettingsActivity.this, RecommendActivity.class));
            break;

        case R.id.set_feature_intro:
            startActivity (new Intent (SettingsActivity.this, FeaturesActivity.class).putExtra ("FeaturesActivity.CAN_BACK_EXTRA", true));
            break;

        case R.id.set_legal_notice:
            doLegalNotice ();
            break;

        case R.id.set_about:
            startActivity (new Intent (SettingsActivity.this, AboutActivity.class));
            break;
        default:
            break;
        }
    }

    private void doClearCacheQuery () {
        new AlertDialog.Builder (SettingsActivity.this)
                .setMessage (R.string.set_clear_cache_query)
                .setPositiveButton (R.string.comm_btn_ok, new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                    	// When the user confirms, the rtmap folder on external storage is deleted
                    	// right here in the click handler, before the asynchronous clearing
                    	// starts.
                    	String sdPath = Environment.getExternalStorageDirectory() + "/" + "rtmap";
                    	File file = new File(sdPath);
                    	OperationFileHelper.RecursionDeleteFile(file);
                        doClearCache ();
                    }
                }).setNegativeButton (R.string.comm_btn_cancel, null).create ().show ();
    }

    private void doClearCache () {
        new AsyncTask<Void, Void, Void> () {
            @Override
            protected void onPreExecute () {
                // onPreExecute runs on the UI thread, which is where the WebView cache is cleared.
                // The clear-cache row stays disabled until onPostExecute, so it cannot be started
                // twice at once.
                showProgressBar (true);
                mClearCache.setEnabled (false);
                mWebView.clearCache (true);
            }

            @Override
            protected Void doInBackground (Void... params) {
                // The image loader's memory and disc caches and the WebView form data are cleared
                // off the UI thread.
                ImageLoader.getInstance ().clearMemoryCache ();
                ImageLoader.getInstance ().clearDiscCache ();

                WebViewDatabase.getInstance (getApplicationContext ()).clearFormData ();

                return null;
            }

            @Override
            protected void onPostExecute (Void result) {
                showProgressBar (false);
                mClearCache.setEnabled (true);
                showMessage (R.string.set_clear_cache_done);
            }
        }.execute ();
    }

    @Override
    public void prepareUrlVariables (Map<String, String> urlVariables) {
        // These two values go into the update-check request, so the server sees the platform and
        // this app's version name.
        urlVariables.put ("clientOs", "Android");
        urlVariables.put ("versionName", getVersionName ());
    }

    @Override
    public void onTaskBegin () {
    }

    @Override
    public void onTaskEnd (CheckUpdateDto result) {
        // A null result or a non-empty error field counts as a failed check.
        if (null != result && TextUtils.isEmpty (result.error)) {
            // An empty version number, or one that is not newer than the installed one, leads to
            // the no-update dialog.
            if (!TextUtils.isEmpty (result.versonNo) && isNewestVersion (result.versonNo)) {
                showUpdate (result);
            } else {
                showNoUpdate ();
            }
        } else {
            showMessage (R.string.set_check_update_fail);
        }
    }

    /**
     * Returns true when the server's version is newer than the running app's version. If either
     * string fails to parse, that side becomes 0, so an unreadable server version never offers an
     * update.
     */
    private boolean isNewestVersion (String versionName) {
        final int thisVersionCode = getVersionCode (getVersionName ());
        final int otherVersionCode = getVersionCode (versionName);
        return thisVersionCode < otherVersionCode;
    }

    // Packs "Vmajor.minor.patch" into one comparable int; 0 if it does not match
    private int getVersionCode (String versionName) {
        int result = 0;
        Pattern pattern = Pattern.compile ("V(\\d+)\\.(\\d+)\\.(\\d+)");
        Matcher m = pattern.matcher (versionName);
        if (null != m && m.find ()) {
            // For example, "V1.2.3" becomes (1<<16)+(2<<8)+3 = 66051 and "V1.3.0" becomes 66304,
            // so V1.3.0 ranks higher. The order holds only while minor and patch stay between 0
            // and 255. find() also accepts the pattern inside a longer string.
            result = (Integer.parseInt (m.group (1)) << 16) + (Integer.parseInt (m.group (2)) << 8) + (Integer.parseInt (m.group (3)));
        }
        return result;
    }

    private void showNoUpdate () {
        new AlertDialog.Builder (SettingsActivity.this)
                .setTitle (R.string.set_check_update_title)
                .setMessage (R.string.set_check_update_no_update)
                .setPositiveButton (R.string.comm_btn_cancel, null)
                .create ().show ();
    }

    /**
     * The dialog shows the release notes. Choosing the update button installs an APK that is
     * already downloaded when its version matches; otherwise it clears the rtmap folder and starts
     * a new download.
     */
    private void showUpdate (final CheckUpdateDto result) {

        AlertDialog.Builder builder = new AlertDialog.Builder (SettingsActivity.this).setTitle (R.string.set_check_update_title)
                .setMessage (result.releasNotes)
                .setPositiveButton (R.string.set_check_update_now, new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        try {
                            if (!doInstall (result)) {
                                String sdPath = Environment.getExternalStorageDirectory() + "/" + "rtmap";
                            	File file = new File(sdPath);
                            	OperationFileHelper.RecursionDeleteFile(file);
                            	
                                doDownload (result);
                            }
                        } catch (Exception e) {
                            // Any failure while installing or queuing the download, such as a
                            // malformed download URL, is printed and the dialog just closes.
                            e.printStackTrace ();
                        }
                    }
                });

        // A forced update ("YES", case-insensitive) has no later button and cannot be dismissed
        // with back, so the update button is the only way out.
        if ("YES".equalsIgnoreCase (result.forceUpdate)) {
            builder.setCancelable (false);
        } else {
            builder.setNegativeButton (R.string.set_check_update_later, null);
        }
        builder.create ().show ();
    }

    /**
     * Returns true only when the installer was launched. A missing file or a version mismatch
     * returns false, and so does an archive the package manager cannot read, because its null info
     * throws inside the try.
     */
    protected boolean doInstall (CheckUpdateDto result) {
        boolean runCreatePackage = false;
        try {
            File file = MyApplication.getInstance ().getDownloadFile ();
            if (file.exists ()) {
                PackageInfo pi = getPackageManager ().getPackageArchiveInfo (file.getPath (), 0);
                if (null != result.versonNo && result.versonNo.equalsIgnoreCase (pi.versionName)) {
                    Intent intent = new Intent ();
                    intent.setAction (Intent.ACTION_VIEW);
                    intent.setDataAndType (Uri.fromFile (file), "application/vnd.android.package-archive");
                    // NEW_TASK starts the package installer in its own task.
                    intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity (intent);
                    runCreatePackage = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
        return runCreatePackage;
    }

    private void doDownload (CheckUpdateDto result) throws Exception {
        DownloadManager dm = (DownloadManager) getSystemService (DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request (Uri.parse (result.downloadUrl));
        File file = MyApplication.getInstance ().getDownloadFile ();
        // Any old file at the download path is removed first, so the new download writes to a
        // fresh file.
        if (file.exists ()) {
            file.delete ();
        }
        request.setDestinationUri (Uri.fromFile (file));
        // The id returned by enqueue is saved in preferences so this download can be identified
        // later.
        mMyPrefs.setDownloadId (dm.enqueue (request));
    }

    private String getVersionName () {
        return MyApplication.getInstance ().getVersionName ();
    }

    private void doFeedback () {
		Intent intent = new Intent (SettingsActivity.this, WebViewActivity.class);
		intent.putExtra ("WebViewActivity.TITLE_EXTRA", getString (R.string.set_feedback));
		
		Map<String, String> params = new HashMap<String, String>();
		// The feedback page URL is the advice URL from preferences, with the user's id added as
		// the userId parameter through UrlUtils.build.
		params.put("userId",mMyPrefs.getUserId());
		intent.putExtra ("WebViewActivity.URL_EXTRA", UrlUtils.build (mMyPrefs.getAdviceUrl (),params));
		startActivity (intent);
	}

    private void doLegalNotice () {
        Intent intent = new Intent (SettingsActivity.this, WebViewActivity.class);
        intent.putExtra ("WebViewActivity.TITLE_EXTRA", getString (R.string.set_legal_notice));
        // Unlike feedback, the legal page URL is passed on exactly as stored, with no parameters
        // added.
        intent.putExtra ("WebViewActivity.URL_EXTRA", mMyPrefs.getLegalUrl ());
        startActivity (intent);
    }
}
