package app.disposable;

/**
 * Open-addressing hash set with linear probing. Empty slots of the key array {@code keys} hold
 * null; {@code mask} is the key array length minus one.
 */
public final class OpenHashSet<T> {
    private static final int INT_PHI = 0x9E3779B9;

    private final float loadFactor;
    public int mask;
    private int size;
    private int maxSize;
    public Object[] keys;

    /**
     * 16 slots, growing at 12 entries (16 * 0.75). The length must stay a power of two so that &
     * mask wraps the index.
     */
    public OpenHashSet() {
        this.loadFactor = 0.75f;
        this.mask = 15;
        this.maxSize = 12;
        this.keys = new Object[16];
    }

    /**
     * Adds the value; returns false if an equal value is already held.
     */
    public boolean add(T value) {
        Object[] keys = this.keys;
        int mask = this.mask;
        // A null value throws here.
        int pos = mix(value.hashCode()) & mask;
        Object current = keys[pos];
        while (current != null) {
            if (current.equals(value)) {
                return false;
            }
            pos = (pos + 1) & mask;
            current = keys[pos];
        }
        keys[pos] = value;
        // Growing at the load factor keeps empty slots, so every probe loop ends on a null.
        if (++size >= maxSize) {
            rehash();
        }
        return true;
    }

    /**
     * Empties slot {@code pos} and moves later entries of the same probe run back, so every held
     * value stays reachable from its hash position.
     */
    public boolean removeEntry(int pos, Object[] keys, int mask) {
        size--;
        int last;
        int slot;
        Object current;
        for (;;) {
            last = pos;
            pos = (pos + 1) & mask;
            for (;;) {
                current = keys[pos];
                if (current == null) {
                    keys[last] = null;
                    return true;
                }
                slot = mix(current.hashCode()) & mask;
                // The entry at pos may move to last only if its home slot is not in (last, pos].
                if (last <= pos ? (last >= slot || slot > pos) : (last >= slot && slot > pos)) {
                    break;
                }
                pos = (pos + 1) & mask;
            }
            keys[last] = current;
        }
    }

    /**
     * The size is unchanged; no equality test is needed because the values are already distinct.
     */
    private void rehash() {
        Object[] old = this.keys;
        // E.g. 16 slots become 32, mask 31, with the next growth at 24 entries.
        int newCap = old.length << 1;
        int mask = newCap - 1;
        Object[] keys = new Object[newCap];
        for (Object value : old) {
            if (value != null) {
                int pos = mix(value.hashCode()) & mask;
                while (keys[pos] != null) {
                    pos = (pos + 1) & mask;
                }
                keys[pos] = value;
            }
        }
        this.mask = mask;
        maxSize = (int) (newCap * loadFactor);
        this.keys = keys;
    }

    /**
     * Spreads the hash bits so that nearby hash codes land in distant slots.
     */
    public static int mix(int x) {
        // E.g. mix(1) is 0x9E37E78E, so with mask 15 the value 1 lands in slot 14.
        int h = x * INT_PHI;
        return h ^ (h >>> 16);
    }
}
