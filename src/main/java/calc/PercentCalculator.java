package calc;

/** Whole percentages. */
public final class PercentCalculator {
    private PercentCalculator() {
    }

    /** The part of the total in whole percent, at most 100; 0 when the total is unknown. */
    public static int compute(long part, long total) {
        return total <= 0 ? 0 : (int) Math.min(100L, Math.max(0L, part * 100L / total));
    }
}
