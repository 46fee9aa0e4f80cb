// Stand-in for Android-PickerView's PickerOptions (com.bigkoo.pickerview, not served by any registry
// reachable here), under the minified name the app uses: what an options picker is built from.
package d.d.a.b;

import android.content.Context;

import d.d.a.c.b_2;

public class a_2 {
    /** Gets the picked indices on confirm. */
    public b_2 a;
    public Context d;
    /** Text colours of the confirm and cancel buttons. */
    public int e;
    public int f;
    /** Title text colour; this picker shows no title. */
    public int g;

    /** type 1 is the options picker, the only kind here. */
    public a_2(int type) {
    }
}
