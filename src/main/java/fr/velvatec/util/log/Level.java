/*
 * Severity levels that accompany each message sent to log listeners.
 */
package fr.velvatec.util.log;

public enum Level
{
    INFO,
    WARN,
    ERROR,
    FATAL,
    DEBUG
}
