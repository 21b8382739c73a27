/*
 * count is the live size, and slots from count upward are kept null by resize, removeAt and clear,
 * so removed objects are not held.
 */
package unnamed;

// 可変長のオブジェクト配列
public final class LayerStore {

    private Object[] items = new Object[16];
    private int count;

    public final int size() {
        return count;
    }

    public final Object elementAt(int index) {
        return items[index];
    }

    public final void add(Object item) {
        resize(count + 1);
        items[count - 1] = item;
    }

    public final void set(Object item, int index) {
        items[index] = item;
    }

    public final void removeAt(int index) {
        // Shifts the later items left one place, keeping their order.
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        items[--count] = null;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }

    // 要素数を変更（増えた分はnull）
    public final void resize(int newSize) {
        if (newSize > items.length) {
            // The new capacity is newSize * 2 + 1, so adding a 17th item to the first 16 grows it
            // to 35.
            Object[] grown = new Object[newSize * 2 + 1];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        for (int i = newSize; i < count; i++) {
            items[i] = null;
        }
        count = newSize;
    }
}
