/*
 * Stores result values and, optionally, pairs of objective values in arrays sized once. Plain
 * values and objective pairs keep separate counters. Lists are combined by appending one into
 * another. Getters hand out trimmed copies, so callers never see the spare slots.
 */
package fr.quanonor.karstmod.modele.obj;

import java.util.Arrays;

public class WobjResultList {
    private final double[] fObj1Values;
    private final double[] fObj2Values;
    private final double[] fValues;
    private int fNbValues;
    private int fNbObjValues;

    /**
     * A list of the given result alone: its value and its pair of objective values.
     */
    public WobjResultList(WobjResult pResult) {
        fValues = new double[] { pResult.getRes() };
        fNbValues = 1;
        fObj1Values = new double[] { pResult.getObj1() };
        fObj2Values = new double[] { pResult.getObj2() };
        fNbObjValues = 1;
    }

    public WobjResultList(int pCapacity, boolean pObjValues) {
        // Adds 100 spare slots: capacity 50 gives arrays of length 150. The arrays never grow, so
        // writing past that length throws ArrayIndexOutOfBoundsException.
        int capacity = pCapacity + 100;
        fValues = new double[capacity];
        fNbValues = 0;
        if (pObjValues) {
            fObj1Values = new double[capacity];
            fObj2Values = new double[capacity];
        } else {
            // Zero-length arrays mean this list can hold no objective pairs. Merging into it
            // succeeds only when the source holds none either.
            fObj1Values = new double[0];
            fObj2Values = new double[0];
        }
        fNbObjValues = 0;
    }

    public void merge(WobjResultList pResults) {
        // Copies the source's filled entries after this list's own: 3 values plus 2 gives 5. The
        // target needs enough spare room.
        System.arraycopy(pResults.fValues, 0, fValues, fNbValues, pResults.fNbValues);
        System.arraycopy(pResults.fObj1Values, 0, fObj1Values, fNbObjValues, pResults.fNbObjValues);
        System.arraycopy(pResults.fObj2Values, 0, fObj2Values, fNbObjValues, pResults.fNbObjValues);
        fNbValues += pResults.fNbValues;
        fNbObjValues += pResults.fNbObjValues;
    }

    public void addValue(double pValue) {
        fValues[fNbValues++] = pValue;
    }

    public void addObjValues(double pObj1Value, double pObj2Value) {
        fObj1Values[fNbObjValues] = pObj1Value;
        // Both arrays share one counter, raised only after the second write, so the two objective
        // values of a pair stay at the same index.
        fObj2Values[fNbObjValues++] = pObj2Value;
    }

    /**
     * Returns a copy of the filled values only, without the unused trailing slots.
     */
    public double[] getObj1Values() {
        return Arrays.copyOf(fObj1Values, fNbObjValues);
    }

    public double[] getObj2Values() {
        return Arrays.copyOf(fObj2Values, fNbObjValues);
    }

    public double[] getValues() {
        return Arrays.copyOf(fValues, fNbValues);
    }
}
