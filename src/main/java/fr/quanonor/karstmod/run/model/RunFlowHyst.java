/*
 * Flow series whose subclasses also update state from a level.
 */
package fr.quanonor.karstmod.run.model;

public abstract class RunFlowHyst extends RunFlow{

    public RunFlowHyst(int pSize)
    {
        super(pSize);
    }

    public abstract void maj(double pLevel);
}
