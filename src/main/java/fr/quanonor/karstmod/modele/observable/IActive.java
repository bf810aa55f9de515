/*
 * Declares a single test of whether an element is currently active.
 */
package fr.quanonor.karstmod.modele.observable;

public interface IActive {
    boolean isActive();
}
