/*
 * Severity levels of a message; MessageList prints ERROR, then WARNING, then INFO.
 */
package fr.quanonor.karstmod.modele;

public enum MessageType {
    INFO, WARNING, ERROR

}
