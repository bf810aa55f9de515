/*
 * Enumerates two constants, LOG and DEFAULT, carrying no data or behaviour.
 */
package fr.quanonor.karstmod.modele;

public enum TypeInit
{

    LOG, DEFAULT;

}
