/*
 * Pairs a ResolveInfo with a float weight for ranking, and only the weight decides ordering,
 * equality and hashing. Sorting a list of these puts the highest weight first.
 */
package net.mireria.freequran;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable<Object> {
    final ChooserHistoryModel owner;
    public final ResolveInfo resolveInfo;
    public float weight;

    public WeightedResolveInfo(ChooserHistoryModel owner, ResolveInfo info) {
        this.owner = owner;
        this.resolveInfo = info;
    }

    @Override
    public final int compareTo(Object another) {
        // Subtracts this weight's bits from the other's, which gives descending order. For
        // non-negative floats the bit patterns rise with the value: weights 2.0 (0x40000000) and
        // 1.0 (0x3F800000) compare as negative, so 2.0 sorts first.
        return Float.floatToIntBits(((WeightedResolveInfo) another).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Two items with different ResolveInfo but the same weight are equal. Comparing bits also
        // makes NaN equal to NaN and 0.0 unequal to -0.0.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((WeightedResolveInfo) obj).weight)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append("resolveInfo:").append(this.resolveInfo.toString());
        // A BigDecimal of the widened double prints the float's exact binary value, so 0.1f shows
        // as 0.100000001490116119384765625.
        buffer.append("; weight:").append(new BigDecimal((double) this.weight));
        buffer.append("]");
        return buffer.toString();
    }
}
