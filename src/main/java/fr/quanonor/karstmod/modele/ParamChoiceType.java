/*
 * Lists two choice kinds, RADIO and CHECK, with no behavior of its own.
 */
package fr.quanonor.karstmod.modele;

public enum ParamChoiceType {
    RADIO, CHECK
}
