// Stand-in for android-wheel's ArrayWheelAdapter (com.kankan.wheel.widget): the wheel's items from an array, with the
// longest item length (in characters) the wheel is sized for.
package com.kankan.wheel.widget;

public class ArrayWheelAdapter<T> {

    private final T[] mItems;
    private final int mLength;

    public ArrayWheelAdapter(T[] items, int length) {
        mItems = items;
        mLength = length;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    public String getItem(int index) {
        return String.valueOf(mItems[index]);
    }

    public int getMaximumLength() {
        return mLength;
    }
}
