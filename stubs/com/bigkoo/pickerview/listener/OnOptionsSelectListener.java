// Stand-in for Android-PickerView's OnOptionsSelectListener (com.contrarywind:Android-PickerView, not
// served by any registry reachable here).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The picked index in each column; 0 for a column that is not shown. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
