/*
 * A RunFlow whose eval, compute and getValue all return zero for any step.
 */
package fr.quanonor.karstmod.run.model;

public class NullFlow extends RunFlow {
    public NullFlow(int pSize) {
        super(pSize);
    }

    @Override
    public double eval(int pT) {
        return 0;
    }

    @Override
    public double compute(int pT) {
        return 0.0;
    }

    @Override
    public double getValue(int pT) {
        return 0;
    }
}
