// Stand-in for Android-PickerView's PickerOptions (com.contrarywind:Android-PickerView, not served by any
// registry reachable here), with only the members the app uses: what an options picker is built from.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public static final int TYPE_PICKER_OPTIONS = 1;

    /** Gets the picked indices on confirm. */
    public OnOptionsSelectListener optionsSelectListener;
    public Context context;
    /** Text colours of the confirm and cancel buttons. */
    public int textColorConfirm;
    public int textColorCancel;
    /** Title text colour; this picker shows no title. */
    public int textColorTitle;

    /** TYPE_PICKER_OPTIONS is the options picker, the only kind here. */
    public PickerOptions(int buildType) {
    }
}
