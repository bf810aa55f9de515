package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.observable.IActive;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.IParent;

import java.util.List;
import java.util.Properties;

/**
 * Interface de base de tous les éléments du modèle (modèles, exutoire, pluie)
 */
public interface IElement extends IParametrable, IChild, IParent {

    /** Nom de l'attibut : element sélectionné */
    String ATTR_SELECTED = "selected"; //$NON-NLS-1$

    /**
     * Sélection de l'élément
     *
     * @param pSelected:
     *            si le modèle doit être utilisé
     */
    void setSelected( boolean pSelected );

    /**
     * Nom de l'élément
     *
     * @return nom de l'élément
     */
    String getName();

    /**
     * Label html de l'élément
     *
     * @return label html de l'élément
     */
    String getHtmlLabel();

    /**
     * Chargement des propriétés de l'élément
     *
     * @param pProperties
     *            les propriétés de l'élément
     * @param pPrefix
     *            le préfixe des valeurs
     * @throws Exception si pb
     */
    void load( Properties pProperties, String pPrefix ) throws Exception;

    /**
     * Sauvegarde d'une configuration dans un fichier properties
     *
     * @param pProperties
     *            les propriétés à compléter
     * @param pPrefixe
     *            le préfixe des attributs
     * @param pActiveOnly
     *            si seuls les éléments actifs sont sauvegardés
     */
    void save( Properties pProperties, String pPrefixe, boolean pActiveOnly );

    /**
     * Validation de l'élément
     *
     * @return la liste des messages
     */
    MessageList validate();

    /**
     * Détail de l'élément sous forme texte
     *
     * @return le détail de l'élément sous forme texte
     */
    String detail();

    /**
     * Text du tooltip à afficher en survol de l'élément
     *
     * @return le texte du tooltip
     */
    String getToolTipText();

    /**
     * Remise à zéro des paramètres
     */
    void raz();

    /**
     * Teste si au moins un flux de la liste est actif
     *
     * @return vrai si au moins un actif
     */
    static boolean auMoinsUnfluxActive( final List< ? extends IChild > pElements ) {

        // Null and empty lists count as having no active flow.
        if ( pElements == null || pElements.isEmpty() ) {
            return false;
        }
        // Stops at the first active element; order matters only for speed.
        for ( final IActive element : pElements ) {
            if ( element.isActive() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Teste si au moins un flux bidirectionnelle de la liste est actif
     *
     * @param pElements
     *            la liste à tester
     * @return vrai si au moins un bidirectionnel actif
     */
    static boolean auMoinsUnfluxBidirectionnelActive( final List< ? extends IChild > pElements ) {

        if ( pElements == null || pElements.isEmpty() ) {
            return false;
        }
        for ( final IChild element : pElements ) {
            // Only ClassicalDischargeFlow instances can count; other children are ignored even
            // when active and bidirectional.
            if ( element instanceof ClassicalDischargeFlow && ( (ClassicalDischargeFlow)element ).isBidirectionnel() && element.isActive() ) {
                return true;
            }
        }
        return false;
    }

}
