package fr.quanonor.karstmod.modele;

import java.util.List;

/**
 * Association avec des paramètres du simulateur
 */
public interface IParametrable {

    /**
     * liste des paramètres associés à l'élement
     *
     * @return liste de paramètres de l'élément
     */
    List< Parameter > getParameters();

    /**
     * Accès à un paramètre par son nom
     *
     * @param pName
     *            le nom du paramètre
     * @return le paramètre associé
     */
    Parameter getParameter( String pName );

    /**
     * Retourne le type de sélection des sous-élement (Cases à cocher ou radio)
     *
     * @return le type de sélection des sous-element
     */
    ParamChoiceType getParamChoiceType();

}
