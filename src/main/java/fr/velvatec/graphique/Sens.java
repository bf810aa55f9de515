/*
 * Two-valued direction flag with the constants DIRECT and INDIRECT.
 */
package fr.velvatec.graphique;

public enum Sens {
    DIRECT,
    INDIRECT
}
