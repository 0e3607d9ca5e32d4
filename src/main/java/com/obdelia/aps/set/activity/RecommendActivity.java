/*
 * Lets the user recommend the app by sharing a plain-text message through SMS, WeChat or Weibo,
 * picking the target app by package-name prefix. onItemClick maps a button to a package prefix,
 * doShare finds an installed activity in that package that accepts text/plain sends, fills in the
 * message and starts it, or shows a not-installed hint. doCheckUpdate asks the server for a
 * download link and sends a prepared intent with it; its task is held in mCheckUpdateTask and
 * cancelled before a new one starts and in onDestroy.
 */
package com.obdelia.aps.set.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.BaseActivity;
import com.obdelia.aps.set.dto.CheckUpdateDto;
import com.obdelia.aps.utils.ApiAsyncTask;
import com.obdelia.aps.utils.ConstUrl;

import java.util.List;
import java.util.Map;

public class RecommendActivity extends BaseActivity {
    private static final String TAG = RecommendActivity.class.getName ();
    
    private static final boolean SHARE_CONST_URL = true;
    
    
    /**
     * At most one update-check task is kept; cancelCheckUpdateTask clears it.
     */
    private ApiAsyncTask<CheckUpdateDto> mCheckUpdateTask;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        mBtnTopRight.setVisibility (View.INVISIBLE);
        mTextTitle.setText (R.string.set_recommend);
        setContentView (R.layout.set_recommend);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        // Cancelling here stops the task from delivering a result after the activity is gone.
        cancelCheckUpdateTask ();
    }

    /**
     * Views whose id is not one of the three share buttons do nothing.
     */
    public void onItemClick (View v) {
        switch (v.getId ()) {
        case R.id.set_recommend_sms:
            doShare ("com.android.mms");
            break;
        case R.id.set_recommend_weixin:
            doShare ("com.tencent.mm");
            break;
        case R.id.set_recommend_weibo:
        	doShare ("com.sina.weibo");
            break;
        }
    }

    private void doShare (String packageName) {
        Intent intent = new Intent (Intent.ACTION_SEND);
        intent.setType ("text/plain");
        intent.putExtra (Intent.EXTRA_SUBJECT, getString (R.string.set_recommend));

        // Activities are matched on the action and MIME type set so far; the text extra is added
        // only after a target is chosen.
        List<ResolveInfo> resolveInfos = getPackageManager ().queryIntentActivities (intent, 0);
        for (ResolveInfo ri : resolveInfos) {
            ActivityInfo ai = ri.activityInfo;
            Log.i (TAG, ai.packageName + " " + ai.name);
            // Prefix matching means "com.tencent.mm" matches any activity in that package, for
            // example one whose packageName is exactly com.tencent.mm.
            if (!ai.packageName.startsWith (packageName)) {
                continue;
            }

            // Setting the class name makes the intent explicit, skipping the system chooser.
            intent.setClassName (ai.packageName, ai.name);
            final String appName = getString (R.string.app_name);
            // The content string takes the app name as its first argument and the share page
            // address, ConstUrl.BASE plus the JSP path, as its second.
            final String content = getString (R.string.set_recommend_content, appName, ConstUrl.BASE + "/airport_platform/jsp/shareJsp.jsp");
            intent.putExtra (Intent.EXTRA_TEXT, content);
            startActivity (intent);
            // Returning after the first match starts only one activity and skips the not-installed
            // hint.
            return;
        }

        notInstallHint (packageName);
    }

    /**
     * Only the three known package names produce a hint; any other name shows nothing.
     */
    private void notInstallHint (String packageName) {
        if ("com.android.mms".equals (packageName)) {
            showMessage (R.string.main_no_mms_hint);
        } else if ("com.tencent.mm".equals (packageName)) {
            showMessage (R.string.main_no_weixin_hint);
        } else if ("com.sina.weibo".equals (packageName)) {
            showMessage (R.string.main_no_weibo_hint);
        }
    }

    private String getVersionName () {
        return MyApplication.getInstance ().getVersionName ();
    }

    private void doCheckUpdate (final Intent intent) {
        cancelCheckUpdateTask ();
        // The listener supplies the URL variables clientOs and versionName, and the last
        // constructor argument is the waiting message.
        mCheckUpdateTask = new ApiAsyncTask<CheckUpdateDto> (this, new ApiAsyncTask.OnTaskEventListener<CheckUpdateDto> () {

            @Override
            public void prepareUrlVariables (Map<String, String> urlVariables) {
                urlVariables.put ("clientOs", "Android");
                urlVariables.put ("versionName", getVersionName ());
            }

            @Override
            public void onTaskBegin () {
            }

            @Override
            public void onTaskEnd (CheckUpdateDto result) {
                // Success needs a non-null result, an empty error and a non-empty downloadUrl;
                // anything else shows the failure message.
                if (null != result && TextUtils.isEmpty (result.error) && !TextUtils.isEmpty (result.downloadUrl)) {
                    final String appName = getString (R.string.app_name);
                    // The server's download URL takes the place the share page address fills in
                    // doShare.
                    final String content = getString (R.string.set_recommend_content, appName, result.downloadUrl);
                    intent.putExtra (Intent.EXTRA_TEXT, content);
                    startActivity (intent);
                } else {
                    showMessage (R.string.set_check_update_fail);
                }
            }
        }, getString (R.string.set_check_update_waiting));
        mCheckUpdateTask.execute (CheckUpdateDto.class);
    }

    /**
     * Nulling the field after cancel makes repeated calls, from onDestroy and doCheckUpdate, do
     * nothing.
     */
    private void cancelCheckUpdateTask () {
        if (null != mCheckUpdateTask) {
            mCheckUpdateTask.cancel ();
            mCheckUpdateTask = null;
        }
    }
}
