/*
 * Base for model elements that share selection, activation, label and parameter state, all held in
 * JavaFX properties. An element is active only when it is selected and its ParentsHandler reports
 * active. A listener on the selected property recomputes the cached active property and then
 * notifies the element's own invalidation listeners. Changes to parameters added through
 * addParameter reach the same listeners. save and load write and read the selected flag and the
 * parameters under a key prefix built from the caller's prefix and the property name, and validate
 * gathers messages from active parameters only.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

/**
 * Classe générique abstraite d'un élément modélisable du modèle
 */
public abstract class AbstractElement implements IElement {

    private final BooleanProperty                 fSelectedProperty;
    /**
     * Cached copy of isActive(); within this class it is written only by the selected-property
     * listener set up in the constructor.
     */
    private final BooleanProperty                 fActiveProperty = new SimpleBooleanProperty();
    private final BooleanProperty                 fShowLabelProperty;
    private final String                          fName;
    private final StringProperty                  fHtmlLabelProperty;
    private final StringProperty                  fHtmlLabelCpltProperty;
    /**
     * Parameters registered through addParameter; getParameters, raz, save, load and validate all
     * work from this list.
     */
    private final ParameterList                   fParameters     = new ParameterList();
    private final String                          fPropertyName;
    private final ParentsHandler                  fParentsHandler;
    private final ChildrenHandler                 fChildrenHandler;
    /**
     * Notified by fireChanged on each selection change and on each invalidation of an added
     * parameter; separate from the listeners of the JavaFX properties themselves.
     */
    private final List< InvalidationListener >    fListeners;
    private final BooleanProperty                 fActivableProperty;

    public AbstractElement( String pName, String pHtmlLabel, String pPropertyName ) {
        // Elements built with this constructor are activable.
        this( pName, pHtmlLabel, pPropertyName, true );
    }

    public AbstractElement( String pName, String pHtmlLabel, String pPropertyName, boolean pActivable ) {

        fActivableProperty = new SimpleBooleanProperty();
        fSelectedProperty = new SimpleBooleanProperty();
        fShowLabelProperty = new SimpleBooleanProperty();

        this.fHtmlLabelCpltProperty = new SimpleStringProperty();
        fPropertyName = pPropertyName;
        // The parents handler must exist before the selected listener and setSelected(true) run,
        // because isActive() consults it.
        fParentsHandler = new ParentsHandler( this );
        fChildrenHandler = new ChildrenHandler( this );
        fListeners = new ArrayList<>();
        // A null name is stored as an empty string.
        fName = pName == null ? "" : pName;
        fHtmlLabelProperty = new SimpleStringProperty( pHtmlLabel );
        // Modèles ou exutoire : initialy selected
        fSelectedProperty.addListener( ( ChangeListener< Boolean > )( pObservable, pOldValue, pNewValue ) -> {
            // The cached active flag is recomputed before notifying, so listeners read the new
            // state.
            fActiveProperty.set( isActive() );
            fireChanged();
        } );
        // The property starts false, so setting it to true fires the listener above and
        // initialises fActiveProperty; fListeners is still empty at this point.
        setSelected( true );
        setActivable( pActivable );
        // l'élément est affiché par défaut
        setShowLabel( true );
    }

    @Override
    public ChildrenHandler getChildrenHandler() {

        return fChildrenHandler;
    }

    @Override
    public ParentsHandler getParentsHandler() {

        return fParentsHandler;
    }

    @Override
    public Parameter getParameter( String pName ) {

        return fParameters.getByName( pName );
    }

    @Override
    public boolean isSelected() {

        return fSelectedProperty.get();
    }

    @Override
    public void setSelected( boolean pSelected ) {

        fSelectedProperty.set( pSelected );
    }

    @Override
    public boolean isActive() {

        // Both conditions are needed: a selected element whose parents handler reports inactive is
        // itself inactive.
        return isSelected() && fParentsHandler.isActive();
    }

    @Override
    public String getName() {

        return fName;
    }

    @Override
    public List< Parameter > getParameters() {

        return fParameters.list();
    }

    @Override
    public void raz() {

        fParameters.raz();
    }

    @Override
    public void save( Properties pProperties, String pPrefixe, boolean pActiveOnly ) {

        String prefixe = getPropertiesPrefixe( pPrefixe );
        // Equivalent to !pActiveOnly || isActive(): with pActiveOnly false everything is written,
        // and with it true an inactive element writes nothing, not even its selected flag.
        if ( !pActiveOnly || pActiveOnly && isActive() ) {
            // With prefix "m." and property name "Model A", the key is "m.Model_A.selected".
            pProperties.put( prefixe + IElement.ATTR_SELECTED, String.valueOf( isSelected() ) );
            fParameters.save( pProperties, prefixe, pActiveOnly );
        }
    }

    @Override
    public void load( Properties pProperties, String pPrefixe ) throws Exception {

        String prefixe = getPropertiesPrefixe( pPrefixe );
        String key = prefixe + ATTR_SELECTED;
        // The selected key is required: if it is missing, the exception is thrown before the
        // selection or any parameter is changed.
        if ( !pProperties.containsKey( key ) ) {
            throw new Exception( Messages.getString( "AbstractElement.2" ) + " : " + key ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Any value other than a case-insensitive "true" loads as not selected.
        setSelected( Boolean.valueOf( pProperties.getProperty( key ) ).booleanValue() );
        fParameters.load( pProperties, prefixe );
    }

    String getPropertiesPrefixe( String pPrefixe ) {

        // Spaces become underscores and a dot is appended, so "m." plus "Model A" gives
        // "m.Model_A.".
        return pPrefixe + getPropertyName().replaceAll( " ", "_" ) + "."; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String detail() {

        final StringBuilder sb = new StringBuilder();
        // Builds the name, an active or disabled tag from the message bundle, then " : " and a
        // newline; subclasses append their own lines after this header.
        sb.append( fName )
                .append( isActive() ? " (" + Messages.getString( "AbstractElement.8" ) + ")" //$NON-NLS-1$
                        : " (" + Messages.getString( "disabled" ) + ")" ) //$NON-NLS-1$
                .append( " : \n" ); //$NON-NLS-1$
        return sb.toString();
    }

    @Override
    public String getHtmlLabel() {

        return fHtmlLabelProperty.get();
    }

    public String getPropertyName() {

        return fPropertyName;
    }

    public BooleanProperty selectedProperty() {

        return fSelectedProperty;
    }

    public StringProperty htmlLabelProperty() {

        return fHtmlLabelProperty;
    }

    @Override
    public BooleanProperty activeProperty() {

        return fActiveProperty;
    }

    /**
     * Ajout à la liste des paramètres saisissables de l'élément
     *
     * @param pParameter
     *            le paramètre
     */
    protected final void addParameter( final Parameter pParameter ) {

        fParameters.add( pParameter );
        // Makes this element a parent of the parameter and relays every invalidation of the
        // parameter to this element's listeners.
        pParameter.getParentsHandler().addParent( this );
        pParameter.addListener( pObservable -> fireChanged() );
    }

    /**
     * Ajout à la liste des paramètres saisissables de l'élément
     *
     * @param pParameterList
     *            la liste de paramètres
     */
    protected final void addParameters( final List< Parameter > pParameterList ) {

        for ( final Parameter parameter : pParameterList ) {
            addParameter( parameter );
        }
    }

    @Override
    public void addListener( InvalidationListener pListener ) {

        // A listener added twice is kept twice and notified twice.
        fListeners.add( pListener );
    }

    public void removeListener( InvalidationListener pListener ) {

        fListeners.remove( pListener );
    }

    private void fireChanged() {

        for ( final InvalidationListener listener : fListeners ) {
            // Listeners are called in registration order, each receiving this element as the
            // invalidated observable.
            listener.invalidated( this );
        }

    }

    public boolean isActivable() {

        return fActivableProperty.get();
    }

    public BooleanProperty activableProperty() {

        return fActivableProperty;
    }

    private void setActivable( boolean pActivable ) {

        // Private, so within this class the flag is set only by the constructor.
        this.fActivableProperty.set( pActivable );
    }

    public BooleanProperty showLabelProperty() {

        return this.fShowLabelProperty;
    }

    public boolean isShowLabel() {

        return this.fShowLabelProperty.get();
    }

    public void setShowLabel( boolean pState ) {

        this.fShowLabelProperty.set( pState );
    }

    public StringProperty htmlLabelCpltProperty() {

        return this.fHtmlLabelCpltProperty;
    }

    public String getHtmlLabelCplt() {

        return this.fHtmlLabelCpltProperty.get();
    }

    public void setHtmlLabelCplt( String pCplt ) {

        this.fHtmlLabelCpltProperty.set( pCplt );
    }

    /**
     *
     * Validation des paramètres actifs de l'élément
     *
     * @return les messages d'erreur associées à chacun des paramètres
     *
     */
    @Override
    public MessageList validate() {

        final MessageList res = new MessageList();
        for ( final Parameter parameter : fParameters.list() ) {
            // Inactive parameters are skipped, so their values never produce messages.
            if ( parameter.isActive() ) {
                res.addAll( parameter.validate() );
            }
        }
        return res;
    }

    @Override
    public ParamChoiceType getParamChoiceType() {

        // Sub-elements are chosen with check boxes unless a subclass overrides this.
        return ParamChoiceType.CHECK;
    }

}
