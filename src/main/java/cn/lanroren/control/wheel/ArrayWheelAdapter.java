/*
 * Reads items straight from the array it is given, limited to a count that never exceeds the
 * array's length.
 */
package cn.lanroren.control.wheel;

/** A WheelAdapter over an array; the items are shown with toString. */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private final T[] items;
    private final int length;

    public ArrayWheelAdapter(T[] items) {
        this(items, items.length);
    }

    /** Shows the first {@code length} items. */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        // A length above the array's is cut down: 5 items with length 10 give 5.
        this.length = Math.min(length, items.length);
    }

    @Override
    public int getItemsCount() {
        return length;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes give null, which WheelView skips when drawing.
        if (index < 0 || index >= length)
            return null;
        return String.valueOf(items[index]);
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < length; i++)
            max = Math.max(max, String.valueOf(items[i]).length());
        return max;
    }
}
