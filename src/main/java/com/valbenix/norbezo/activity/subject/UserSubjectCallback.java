/*
 * Receives the outcome of the other-user posts request and passes the code, the data and this
 * callback (with its refresh flag) to UserSubjectResultTask on the activity's UI thread.
 */
package com.valbenix.norbezo.activity.subject;

import d.i.a.callback.ObjectCallback;

public class UserSubjectCallback implements ObjectCallback {

    public final SubjectForUserActivity activity;
    public  final  boolean refresh;
    public UserSubjectCallback(SubjectForUserActivity activity,boolean refresh){
        this.activity=activity;
        this.refresh=refresh;
    }

    @Override
    public void onComplete(Object data, int code, String message) {
        activity.runOnUiThread(new UserSubjectResultTask(this,code,data));
    }
}
