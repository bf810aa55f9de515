/*
 * Nash fall configuration with nothing beyond the base class's h0 parameter and selection state.
 */
package fr.quanonor.karstmod.modele.reservoirconfig;

import fr.quanonor.karstmod.modele.Reservoir;

public class NashFallReservoirConfig extends ReservoirConfig {

    public NashFallReservoirConfig(Reservoir pReservoir) {
        super(pReservoir, ReservoirConfigType.NASH_FALL);
    }
}
