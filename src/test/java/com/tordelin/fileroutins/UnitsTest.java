/*
 * Checks Units.convert on every ordered pair of the seven unit codes by converting one inch, and
 * checks that an unknown code on either side yields 0.
 */
package com.tordelin.fileroutins;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitsTest {

    /** One inch in each unit, indexed by the unit codes MM..PX. */
    private static final double[] ONE_INCH = {25.4, 2.54, 1, 72, 1440, 914400, 96};

    @Test
    public void convertsBetweenEveryPairOfUnitsAndUnknownGivesZero() {
        // The loops need the codes MM through PX to be consecutive and in the order of ONE_INCH;
        // the tolerance is relative to the expected value.
        for (int from = Units.MM; from <= Units.PX; from++)
            for (int to = Units.MM; to <= Units.PX; to++)
                assertEquals(from + " -> " + to, ONE_INCH[to], Units.convert(from, to, ONE_INCH[from]), ONE_INCH[to] * 1e-9);
        assertEquals(0, Units.convert(Units.MM, 42, 10), 0);
        assertEquals(0, Units.convert(42, Units.MM, 10), 0);
    }
}
