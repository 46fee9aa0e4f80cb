// Stand-in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview, not served by any
// registry reachable here), under the minified name the app uses.
package d.d.a.c;

import android.view.View;

public interface b_2 {
    /** The picked index in each column; 0 for a column that is not shown. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
