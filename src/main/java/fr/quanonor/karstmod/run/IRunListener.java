/*
 * Marker interface with no methods, used as the listener type that a monitor registers.
 */
package fr.quanonor.karstmod.run;

public interface IRunListener {
}
