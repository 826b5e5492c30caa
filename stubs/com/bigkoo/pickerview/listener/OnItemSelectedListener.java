// Small working replacement for Android-PickerView 3.2.x (com.bigkoo.pickerview, not served here):
// the callback a WheelView fires when the user settles it on an item.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
