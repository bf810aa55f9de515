/*
 * Mutable holder for a result value and its two objective values, passed around by reference.
 */
package fr.quanonor.karstmod.modele.obj;

public class WobjResult {
    private double res;
    private double obj1;
    private double obj2;

    public WobjResult(double pRes, double pObj1, double pObj2) {
        res = pRes;
        obj1 = pObj1;
        obj2 = pObj2;
    }
    public double getRes() {
        return res;
    }
    public double getObj1() {
        return obj1;
    }
    public double getObj2() {
        return obj2;
    }

    /**
     * Overwrites all three fields in place, so every holder of this instance sees the new values.
     */
    public void copy(WobjResult pWObjResult) {
        res = pWObjResult.res;
        obj1 = pWObjResult.obj1;
        obj2 = pWObjResult.obj2;
    }
}
