/*
 * Classical reservoir configuration that can add, on top of the base h0, a minimum height
 * parameter and a bottomless flag parameter. Each is created only when its constructor flag is
 * set, and its getter returns null otherwise.
 */
package fr.quanonor.karstmod.modele.reservoirconfig;

import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.TypeInit;

public class ClassicalReservoirConfig extends ReservoirConfig {
    public static final String ATTR_HMIN = "hMin";
    public static final String ATTR_BOTTOMLESS = "bottomless";

    private final Parameter fHmin;
    private final Parameter fBottomless;

    public ClassicalReservoirConfig(Reservoir pReservoir, boolean pHMinable, boolean pBottomlessable) {
        super(pReservoir, ReservoirConfigType.CLASSICAL);
        if (pHMinable) {
            // The name is hMin, and the labels append min to the reservoir name, in plain and
            // subscript form.
            fHmin = new Parameter(
                  ATTR_HMIN
                , pReservoir.getName() + "min"
                , pReservoir.getName() + "<sub>min</sub>"
                , false, true
                , TypeInit.DEFAULT
                , Dimension.HEIGHT
                , 0, 0);
            // Registers this config as the parameter's parent and relays the parameter's changes
            // to this config's listeners.
            addParameter(fHmin);
        } else {
            fHmin = null;
        }
        if (pBottomlessable) {
            // The same text serves as name, plain label and HTML label.
            fBottomless = new Parameter("Without bottom", "Without bottom", "Without bottom", false);
            addParameter(fBottomless);
        } else fBottomless = null;
    }

    public Parameter getHmin() {
        return fHmin;
    }

    public Parameter getBottomless() {
        return fBottomless;
    }
}
