/*
 * Receives the outcome of the commented-posts request and passes the code, the data and this
 * callback (with its refresh flag) to CommentSubjectResultTask on the activity's UI thread.
 */
package com.valbenix.norbezo.activity.subject;

import d.i.a.callback.ObjectCallback;

public class CommentSubjectCallback implements ObjectCallback {

    public final SubjectForUserActivity activity;
    public  final  boolean refresh;
    public CommentSubjectCallback(SubjectForUserActivity activity,boolean refresh){
        this.activity=activity;
        this.refresh=refresh;
    }

    @Override
    public void onComplete(Object data, int code, String message) {
        activity.runOnUiThread(new CommentSubjectResultTask(this,code,data));

    }
}
