/*
 * Applies one page of the user's own posts to SubjectForUserActivity on the UI thread. It replaces
 * the list on a refresh and appends to it otherwise, then advances page and rebuilds the adapter.
 */
package com.valbenix.norbezo.activity.subject;

import com.valbenix.norbezo.model.DKSubject;

import java.util.List;

public class MineSubjectResultTask implements Runnable {

    public final MineSubjectCallback callback;
    public final int code;
    public final Object data;

    public MineSubjectResultTask(MineSubjectCallback callback, int code, Object data) {
        this.callback = callback;
        this.code=code;
        this.data=data;
    }

    @Override
    public void run() {
        // Both indicators are stopped before the outcome is checked, so a non-zero code or null
        // data still ends the spinner.
        callback.activity.refreshLayout.finishLoadMore();
        callback.activity.refreshLayout.finishRefresh();

        if(code==0 && data!=null){
            List<DKSubject> subjects= (List<DKSubject>) data;
            if(callback.refresh){
                callback.activity.subjects.clear();
            }

            callback.activity.subjects.addAll(subjects);
            // page advances only on success, so a failed load-more asks for the same page again.
            callback.activity.page=callback.activity.page+1;
            callback.activity.bindAdapter();
        }
    }
}
