// Stand-in for android-wheel's OnWheelChangedListener (com.kankan.wheel.widget): told each time the wheel's current
// item changes.
package com.kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
