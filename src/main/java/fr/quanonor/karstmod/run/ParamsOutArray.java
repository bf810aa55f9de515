/*
 * Fixed-capacity store of parameter sets with their calibration and validation objective results.
 * add reserves a slot from an atomic counter, so concurrent callers each get a distinct slot.
 * Adding past pCapacity throws ArrayIndexOutOfBoundsException.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParamsOut;
import fr.quanonor.karstmod.modele.obj.WobjValues;

import java.util.concurrent.atomic.AtomicInteger;

public class ParamsOutArray {

    final Parameter[] fParameters;

    private final ParamsOut[] fParamsOut;
    private final AtomicInteger fNbValues;

    public ParamsOutArray(int pCapacity, Parameter[] pParameters) {
        // Starts at -1 so the first add gets slot 0.
        this.fNbValues = new AtomicInteger(-1);
        fParamsOut = new ParamsOut[pCapacity];
        this.fParameters = pParameters;
    }

    public void add(WobjValues pWobjValues, double[] pParamValues) {
        int n = fNbValues.incrementAndGet();
        ParamsOut po = new ParamsOut();
        fParamsOut[n] = po;
        po.setWobjCalibration(pWobjValues.getCalibration().getRes());
        po.setWobjValidation(pWobjValues.getValidation().getRes());
        po.setParamValues(pParamValues);
    }

    /**
     * Returns the last reserved slot index, one less than the number of adds, and -1 when empty.
     */
    public int getNbValues() {
        return fNbValues.get();
    }

    public ParamsOut[] getParamsOut() {
        return fParamsOut;
    }

    public Parameter[] getParameters() {
        return fParameters;
    }

}
