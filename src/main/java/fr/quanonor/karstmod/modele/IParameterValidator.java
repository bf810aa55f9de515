package fr.quanonor.karstmod.modele;

import java.util.List;

/**
 * Validation des valeurs de paramètres, ajoutés sur chaque paramètre concerné
 *
 */
public interface IParameterValidator {

    /**
     * Validation d'un paramètre
     *
     * @param pParameter
     *            le paramètre à tester
     * @return la liste des messages d'erreur associés au test de ce paramètre
     */
    MessageList validate( Parameter pParameter );

    /**
     * Liste des paramètres liés au paramètre testé pour évènements de changements de ceux-ci
     *
     * @return la liste des paramètres liés, ou null
     */
    List< Parameter > chainedParameters();
}
