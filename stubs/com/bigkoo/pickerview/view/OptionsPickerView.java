// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView, not served
// by any registry reachable here), with only the members the app uses: a dialog with one wheel per
// option list, the later lists linked to the choice before them; confirm hands the picked indices to
// the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> {
    public final PickerOptions options;
    public List<T> options1;
    public List<List<T>> options2;
    public List<List<List<T>>> options3;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
    }

    /** Sets the option lists; options2/options3 hold one list per item of the column before, or null. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(options.context);
        NumberPicker wheel1 = addWheel(layout, options1);
        NumberPicker wheel2 = options2 == null ? null : addWheel(layout, options2.get(0));
        NumberPicker wheel3 = options3 == null ? null : addWheel(layout, options3.get(0).get(0));
        wheel1.setOnValueChangedListener((picker, oldValue, value) -> {
            if (wheel2 != null) fill(wheel2, options2.get(value));
            if (wheel3 != null) fill(wheel3, options3.get(value).get(0));
        });
        if (wheel2 != null && wheel3 != null) {
            wheel2.setOnValueChangedListener((picker, oldValue, value) -> fill(wheel3, options3.get(wheel1.getValue()).get(value)));
        }
        AlertDialog dialog = new AlertDialog.Builder(options.context).setView(layout).setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> options.optionsSelectListener.onOptionsSelect(wheel1.getValue(),
                        wheel2 == null ? 0 : wheel2.getValue(), wheel3 == null ? 0 : wheel3.getValue(), layout))
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(options.textColorConfirm);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(options.textColorCancel);
    }

    static NumberPicker addWheel(LinearLayout layout, List<?> items) {
        NumberPicker wheel = new NumberPicker(layout.getContext());
        layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fill(wheel, items);
        return wheel;
    }

    /** Shows the items' texts on the wheel and selects the first. */
    static void fill(NumberPicker wheel, List<?> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
    }
}
