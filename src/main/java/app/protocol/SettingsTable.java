/*
 * Holds up to ten int settings in slots 0 to 9, with a bitmask recording which slots have been
 * assigned. Getters for slots 1, 4, 5 and 7 return a fallback when their bit is clear, and merge
 * overlays another table's assigned slots onto this one.
 */
package app.protocol;

import app.lang.ConstructorMarker;
import app.lang.ParameterChecks;

public final class SettingsTable {
    public static final Companion Companion = new Companion(null);
    // Bit n is set once values[n] has been assigned
    public int setMask;
    public final int[] values = new int[10];

    public final int size() {
        // For example, after set(1, x) and set(4, y) the mask is 18, so size returns 2.
        return Integer.bitCount(this.setMask);
    }

    public final int valueAt(int slot) {
        // Returns the raw array value without checking the mask, so a slot that was never set
        // reads 0.
        return this.values[slot];
    }

    public final boolean isSet(int slot) {
        return (this.setMask & (1 << slot)) != 0;
    }

    public final int getSlot1() {
        // Falls back to -1 when slot 1 is unset, slot 4 falls back to Integer.MAX_VALUE and slot 7
        // falls back to 65535.
        return (this.setMask & 2) != 0 ? this.values[1] : -1;
    }

    public final int getSlot4() {
        return (this.setMask & 16) != 0 ? this.values[4] : Integer.MAX_VALUE;
    }

    public final int getSlot5OrDefault(int defaultValue) {
        return (this.setMask & 32) != 0 ? this.values[5] : defaultValue;
    }

    public final int getSlot7() {
        return (this.setMask & 128) != 0 ? this.values[7] : 65535;
    }

    public final SettingsTable set(int slot, int value) {
        // An out-of-range slot is ignored silently, and this table is still returned so calls can
        // be chained.
        if (slot >= 0 && slot < this.values.length) {
            this.setMask = (1 << slot) | this.setMask;
            this.values[slot] = value;
        }
        return this;
    }

    public final void merge(SettingsTable other) {
        ParameterChecks.checkNotNull(other, "other");
        // Only slots set in the other table are copied, and they overwrite any values already held
        // here.
        for (int i = 0; i < 10; i++) {
            if (other.isSet(i)) {
                set(i, other.valueAt(i));
            }
        }
    }

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
