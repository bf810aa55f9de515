/*
 * Field setter callback that may throw ParseException; listenFieldChange reports its errors.
 */
package fr.quanonor.karstmod.viewfx;

import java.text.ParseException;

interface SetFunction {

    void run() throws ParseException;
}
