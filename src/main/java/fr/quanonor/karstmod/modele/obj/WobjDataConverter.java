/*
 * Pairs a name transform with a value transform for four conversions: the value itself, its
 * inverse, the inverse of its square root and its square root. Both inverse forms return NaN for 0
 * instead of dividing, and SQRT follows Math.sqrt, which gives NaN for negative input.
 */
package fr.quanonor.karstmod.modele.obj;

public enum WobjDataConverter {
    IDENTITY(pVarname -> pVarname, pValue -> pValue),
    INVERSE(pVarname -> String.format("1/%s", pVarname), pValue -> pValue == 0 ? Double.NaN : 1 / pValue),
    SQRT_INVERSE(pVarname -> String.format("1/√%s", pVarname), pValue -> pValue == 0 ? Double.NaN : 1/Math.sqrt(pValue)),
    SQRT(pVarname -> String.format("√%s", pVarname), pValue -> Math.sqrt(pValue));

    private IWobjDataConverter fDataConverter;
    private IWobjVarnameConverter fVarnameConverter;

    /**
     * The name converter comes first here, the reverse of the field order. For example, INVERSE on
     * name q gives 1/q, and on value 4 gives 0.25.
     */
    private WobjDataConverter(IWobjVarnameConverter pVarnameConverter, IWobjDataConverter pDataConverter) {
        fDataConverter = pDataConverter;
        fVarnameConverter = pVarnameConverter;
    }

    public IWobjDataConverter getDataConverter() {
        return fDataConverter;
    }

    public IWobjVarnameConverter getVarnameConverter() {
        return fVarnameConverter;
    }
}
