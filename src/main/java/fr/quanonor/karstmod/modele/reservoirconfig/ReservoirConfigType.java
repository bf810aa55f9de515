package fr.quanonor.karstmod.modele.reservoirconfig;

/**
 * The three reservoir configuration kinds with display labels. The lowercased constant name also
 * forms the property prefix in ReservoirConfig.
 */
public enum ReservoirConfigType {
    CLASSICAL("Classical config"),
    INFINITE_TC("Infinite Tc")
    , NASH_FALL("Nash fall");
    private final String fLabel;

    ReservoirConfigType(String pLabel) {
        fLabel = pLabel;
    }

    public String getLabel() {
        return fLabel;
    }
}
