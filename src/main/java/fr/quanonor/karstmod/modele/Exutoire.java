/*
 * Models an outlet element that holds a single recharge-area parameter and the flows entering and
 * leaving it. Flows are attached through addInput and addOutputFlow, and the getters hand out
 * copies of those lists. validate adds an error when there is no input, or when the outlet is
 * active but none of its inputs is active. raz resets every parameter except the recharge area.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.IActive;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.IParent;
import fr.quanonor.karstmod.viewfx.draw.IFlowGroupElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Définition de l'exutoire
 */
public class Exutoire extends AbstractElement implements ISource, ICible, IParametrable, IParent, IFlowGroupElement {

    private static final String                AIRE_DE_RECHARGE  = Messages.getString("Exutoire.2");         //$NON-NLS-1$
    /**
     * Attribute name of the recharge parameter; raz compares parameter names against it to skip
     * that parameter.
     */
    public static final String                 ATTR_AIRE_RECHARGE = "RA";
    public static final String                 AIRE_RECHARGE      = Messages.getString("Exutoire.5");         //$NON-NLS-1$

    /**
     * Incoming flows in the order they were added; supprimeEntree removes one occurrence.
     */
    private final List< IChild >               fInputs            = new ArrayList<>();
    private final List< Flow >        fOutputFlows       = new ArrayList<>();

    private Parameter                          fAireRecharge;

    public Exutoire(
            final double pAireRecharge,
            String pNom,
            String pLibelleHtml ) { //$NON-NLS-1$

        this( pAireRecharge, pNom, pLibelleHtml, pNom );
    }

    public Exutoire(
            final double pAireRecharge,
            String pNom,
            String pLibelleHtml,
            String pPropertyName ) {

        // Order matters: the superclass is built first, then the parameter is created, and only
        // then is its value set, since fAireRecharge is null until initParametres runs.
        super(pNom, pLibelleHtml, pPropertyName );
        // initialisation des paramètres
        initParametres();
        // initialisation des valeurs
        fAireRecharge.setValue( pAireRecharge );
    }

    /**
     * Initialisation des paramètres
     */
    private void initParametres() {

        fAireRecharge = new Parameter( ATTR_AIRE_RECHARGE, AIRE_RECHARGE, "<i>" + Messages.getString( "Exutoire.6" ) + "</i>", true, false, TypeInit.DEFAULT, Dimension.AREA ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Registering it through addParameter links it to this outlet as parent and relays its
        // changes to the outlet's listeners.
        addParameter( fAireRecharge );
        // The value is checked against the range 0 to Double.MAX_VALUE.
        fAireRecharge.addValidator(
                new RangeValidator(
                        Double.valueOf( 0 ),
                        false,
                        Double.valueOf( Double.MAX_VALUE ),
                        true ) );
    }

    @Override
    public void addInput( IChild pInput ) {

        fInputs.add( pInput );
    }

    void supprimeEntree( IChild pInput ) {

        fInputs.remove( pInput );
    }

    @Override
    public void addOutputFlow( Flow pFlux ) {

        fOutputFlows.add( pFlux );
    }

    /**
     * Retourne le label de l'exutoire
     *
     * @return le label de l'exutoire
     */
    @Override
    public String toString() {

        return "<html>" + Messages.getString( "Exutoire.10" ) + " " + getHtmlLabel() + "</html>";
    }

    /**
     * Validation de l'exutoire (doit être lié a des débits)
     */
    @Override
    public MessageList validate() {

        final MessageList messages = super.validate();
        // An outlet with no input is an error whether or not it is active.
        if ( this.fInputs == null || this.fInputs.size() == 0 ) {
            messages.addError(
                    Messages.getString("Exutoire.0"), //$NON-NLS-1$
                    getName() ); // $NON-NLS-2$
        } else if ( isActive() && !IElement.auMoinsUnfluxActive( fInputs ) ) {
            messages.addError(
                    Messages.getString("Exutoire.0"), //$NON-NLS-1$
                    getName() ); // $NON-NLS-2$
        }

        return messages;
    }

    /**
     * Détail de l'exutoire (Aire de recharge)
     *
     * @return le détail de l'exutoire
     */
    @Override
    public String detail() {

        final StringBuilder sb = new StringBuilder( super.detail() );
        // The recharge parameter is appended through its string form.
        sb.append( "  - " + AIRE_DE_RECHARGE + " : " ).append( this.fAireRecharge ).append( "\n" ); //$NON-NLS-1$
        return sb.toString();
    }

    @Override
    public String getToolTipText() {

        return this.toString();
    }

    @Override
    public void raz() {

        for ( final Parameter param : getParameters() ) {
            // Every parameter except the recharge area is reset, so the area given to the
            // constructor survives raz.
            if ( !ATTR_AIRE_RECHARGE.equals( param.getAttrName() ) ) {
                param.raz();
            }
        }
    }

    public double getRa() {

        return this.fAireRecharge.getValue();
    }

    public List<Flow> getOutputFlows() {
        // A new list is returned each time, so callers changing it do not alter the outlet's own
        // list.
        return new ArrayList<>(this.fOutputFlows);
    }

    public List<IActive> getIntputFlows() {
        return new ArrayList<>(this.fInputs);
    }

    @Override
    public String getHtmlFormulaLabel() {
        return getHtmlLabel();
    }

}
