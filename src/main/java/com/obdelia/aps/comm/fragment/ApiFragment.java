/*
 * Fragment base that runs at most one ApiAsyncTask at a time for the response type given at
 * construction, and receives the task's events as its listener. Every execute call cancels any
 * current task before starting a new one, and the task is also cancelled when the view is
 * destroyed.
 */
package com.obdelia.aps.comm.fragment;

import com.obdelia.aps.comm.widget.MyFragment;
import com.obdelia.aps.utils.ApiAsyncTask;

public abstract class ApiFragment<T> extends MyFragment implements ApiAsyncTask.OnTaskEventListener<T> {

    private Class<T> mResponseType;
    private ApiAsyncTask<T> mTask;

    public ApiFragment(Class<T> responseType) {
        mResponseType = responseType;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cancelTask();
    }

    protected void execute() {
        // Passes a null message; what null means is left to ApiAsyncTask.
        executeWithProgressDialog(null);
    }

    protected void executeWithProgressDialog(int progressMsgRes) {
        executeWithProgressDialog(getString(progressMsgRes));
    }

    protected void executeWithProgressDialog(String progressMsg) {
        cancelTask();

        mTask = new ApiAsyncTask<T>(getActivity(), this, progressMsg);
        mTask.execute(mResponseType);
    }

    protected boolean isExecuting() {
        // False when no task was started or the last one was cancelled, since cancelTask clears
        // mTask.
        return mTask != null ? mTask.isExecuting() : false;
    }

    private void cancelTask() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

}
