package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Association entre types de dimension et unités
 */
public enum BaseUnit {

    /**
     * Jour
     */
    DAY(
            Messages.getString("BaseUnite.0"), Messages.getString("BaseUnite.1"), 24 * 3600, "m"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    /**
     * Heure
     */
    HOUR(
            Messages.getString("BaseUnite.2"), Messages.getString("BaseUnite.1"), 3600, "m");
    /**
     * Each constant builds its own unit table; derived rates join height and time, e.g. height
     * "mm" and time "j" give "mm/j".
     */
    private Map< Dimension, String > fTypes    = new HashMap<>();
    /**
     * Length of one time step in seconds: DAY is 24 * 3600 = 86400, HOUR is 3600.
     */
    private int                      fSecondes;

    private BaseUnit( String pTime, String pHeight, int pSeconds, String pPiezo ) {

        fTypes.put( Dimension.TIME, pTime );
        fTypes.put( Dimension.HEIGHT, pHeight );
        fTypes.put( Dimension.K, pHeight + "/" + pTime ); //$NON-NLS-1$
        fTypes.put( Dimension.ET, pHeight + "/" + pTime ); //$NON-NLS-1$
        fTypes.put( Dimension.RAINFALL, pHeight + "/" + pTime ); //$NON-NLS-1$
        // Area and discharge units do not depend on the time base, so both constants share the
        // same text.
        fTypes.put( Dimension.AREA, Messages.getString("BaseUnite.8") ); //$NON-NLS-1$
        fTypes.put( Dimension.DISCHARGE, Messages.getString("BaseUnite.9") ); //$NON-NLS-1$
        fTypes.put( Dimension.INTERNAL_DISCHARGE, pHeight + "/" + pTime ); //$NON-NLS-1$
        fTypes.put( Dimension.NONE, "" ); //$NON-NLS-1$
        fTypes.put( Dimension.P, "" ); //$NON-NLS-1$
        fTypes.put( Dimension.PIEZO, pPiezo );
        fSecondes = pSeconds;
    }

    /**
     * Accès à l'unité en fonction du type de dimension
     *
     * @param pType
     *            le type de dimension
     * @return la chaine représentant l'unité
     */
    public String get( Dimension pType ) {

        // Returns null for a dimension absent from the table; every Dimension constant is
        // currently filled in.
        return fTypes.get( pType );
    }

    /**
     * Accès au facteur de conversion en secondes
     *
     * @return le facteur de conversion en secondes
     */
    public int getSecondes() {

        return fSecondes;
    }

}
