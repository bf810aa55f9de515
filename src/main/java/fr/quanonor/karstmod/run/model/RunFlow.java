/*
 * Caches one value per time index: eval stores the subclass's compute result, getValue reads it
 * back, raz zeroes all.
 */
package fr.quanonor.karstmod.run.model;

import java.util.Arrays;

public abstract class RunFlow {

    private final double[] fValues;

    public RunFlow(int pSize) {
        fValues = new double[pSize];
    }

    public abstract double compute(int pT);

    public double eval(int pT) {
        fValues[pT] = compute(pT);
        return fValues[pT];
    }

    public double getValue(int pT) {
        return fValues[pT];
    }

    public void raz()
    {
        Arrays.fill(fValues, 0d);
    }

    /**
     * Returns the backing array itself.
     */
    public double[] getValues() {
        return fValues;
    }
}
