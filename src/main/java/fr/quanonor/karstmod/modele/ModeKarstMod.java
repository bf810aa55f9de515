/*
 * The two modes; Parameter stores the chosen one as its ordinal.
 */
package fr.quanonor.karstmod.modele;

public enum ModeKarstMod {
    RUN, CALIBRATION
}
