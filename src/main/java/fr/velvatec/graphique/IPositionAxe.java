/*
 * Declares no members; implementers share it only as a common type.
 */
package fr.velvatec.graphique;

public interface IPositionAxe {
}
