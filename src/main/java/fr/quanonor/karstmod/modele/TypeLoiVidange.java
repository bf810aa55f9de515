/*
 * Enumerates the constants RAPIDE and LENTE; the private constructor adds nothing.
 */
package fr.quanonor.karstmod.modele;

public enum TypeLoiVidange
{

    RAPIDE, LENTE;

    private TypeLoiVidange()
    {
    }
}
