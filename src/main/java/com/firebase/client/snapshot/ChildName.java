/*
 * Wraps a child key string and gives keys a sort order in which keys that parse as integers come
 * before all others and compare numerically. fromString picks the subclass once, at creation, so
 * compareTo only asks isInt and intValue rather than parsing again. Equality and hashing look only
 * at the string.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

public class ChildName implements Comparable<ChildName> {

    private final String name;

    /**
     * Private, so instances come only from fromString.
     */
    private ChildName(String name) {
       this.name = name;
    }

    public String asString() {
       return this.name;
    }

    /**
     * Plain keys report false and zero; IntegerChildName overrides both.
     */
    protected boolean isInt() {
        return false;
    }

    protected int intValue() {
        return 0;
    }

    @Override
    public int compareTo(ChildName other) {
        if (this.isInt()) {
            if (other.isInt()) {
                // For keys parsed as 2 and 10, this puts 2 first, although "10" sorts before "2"
                // as strings.
                int cmp = Utilities.compareInts(this.intValue(), other.intValue());
                if (cmp == 0) {
                    // Keys have the same numeric value, compare by string length
                    return Utilities.compareInts(this.name.length(), other.name.length());
                } else {
                    return cmp;
                }
            } else {
                // Integer keys are defined to be less than all string keys
                return -1;
            }
        } else if (other.isInt()) {
            // A string key sorts after any integer key, mirroring the -1 above.
            return 1;
        } else {
            // Compare normal strings
            return this.name.compareTo(other.name);
        }
    }

    @Override
    public String toString() {
        return "ChildName(\"" + this.name + "\")";
    }

    @Override
    public int hashCode() {
       return this.name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChildName)) {
            return false;
        } else {
            ChildName other = (ChildName) obj;
            return this.name.equals(other.name);
        }
    }

    /**
     * Parses once; a null result from tryParseInt keeps the key as a plain string key.
     */
    public static ChildName fromString(String name) {
        Integer intValue = Utilities.tryParseInt(name);
        if (intValue != null) {
            return new IntegerChildName(name, intValue);
        } else {
            return new ChildName(name);
        }
    }

    static private class IntegerChildName extends ChildName {

        private final int intValue;

        IntegerChildName(String name, int intValue) {
            super(name);
            this.intValue = intValue;
        }

        @Override
        protected boolean isInt() {
            return true;
        }

        @Override
        protected int intValue() {
            return this.intValue;
        }

        @Override
        public String toString() {
            return "IntegerChildName(\"" + super.name + "\")";
        }
    }
}
