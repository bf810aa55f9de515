package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

/**
 * Contrainte de co-calibration entre deux paramètres.<br>
 * Permet de spécifier qu'un paramètre est inférieur, supérieur ou égal à un autre paramètre.
 */
public class ParameterConstraint implements IChild, Observable {

    public static final String ATTR_TYPE = "type";
    public static final String ATTR_SELECTED = "selected";

    /**
     * Type de contrainte.
     */
    private final IntegerProperty fTypeProperty;
    /**
     * Paramètre qui détient la contrainte.
     */
    private final Parameter fParent;
    /**
     * Paramètre de référence auquel la contrainte est rapportée.
     */
    private final Parameter fParameter;
    /**
     * Sélectionné par l'utilisateur.
     */
    private final BooleanProperty fSelectedProperty;
    /**
     * Gestion des parents (le paramètre de référence).
     */
    private final ParentsHandler fParentsHandler;
    /**
     * La contrainte est sélectionnée et ses parents sont actifs.
     */
    private final BooleanProperty fActiveProperty;
    /**
     * Les listeners à avertir lors de toute notification.
     */
    private final List<InvalidationListener> fListeners = new ArrayList<>();
    /**
     * Notifié lorsqu'une modification est susceptible d'entraîner une nécessité de calibration
     * d'un paramètre.
     */
    private final BooleanProperty fCalibrateProperty;

    /**
     *
     * @param pParent Le paramètre parent.
     * @param pParameter Le paramètre de référence de la contrainte.
     */
    public ParameterConstraint(Parameter pParent, Parameter pParameter) {
        fParent = pParent;
        fParameter = pParameter;

        fSelectedProperty = new SimpleBooleanProperty();
        fTypeProperty = new SimpleIntegerProperty();
        fActiveProperty = new SimpleBooleanProperty();
        fCalibrateProperty = new SimpleBooleanProperty(false);

        // *** Enregistrement du listener sur l'activation ***
        fSelectedProperty.addListener((pObservable, pOldValue, pNewValue) -> fActiveProperty.set(isActive()));

        // *** Avertit les listeners lors d'un changement de sélection ou de type ***
        for (Property<? extends Object> property : new Property[]{
            fSelectedProperty, fTypeProperty}) {
            // Type and selection changes both notify the InvalidationListeners registered through
            // addListener, passing this constraint as the source.
            property.addListener((pObservable, pOldValue, pNewValue) -> {
                fireChanged();
            });
        }

        // *** Ré-écoute les propriétés pour signaler que le besoin de co-calibration peut avoir changé ***
        for (Property<? extends Object> property : new Property[]{
            fActiveProperty, fTypeProperty, fParameter.minProperty(), fParameter.maxProperty(),
            fParent.minProperty(), fParent.maxProperty()}) {
            // Any change to activation, type or either parameter's min or max recomputes the
            // calibration flag, so it always reflects the latest ranges.
            property.addListener((pObservable, pOldValue, pNewValue) -> {
                fCalibrateProperty.set(needsCalibration());
            });
        }

        // These sets run after the listeners are attached, so the initial EQUAL type fires
        // notifications and a first calibration recompute, while the selection set to false fires
        // nothing because it is already false.
        fSelectedProperty.set(false);
        fTypeProperty.set(ParameterConstraintType.EQUAL.ordinal());

        // *** Enregistrement du {@link ParentsHandler} ***
        fParentsHandler = new ParentsHandler(this);
        // The reference parameter becomes the parent, so isEnable and isActive depend on its
        // activation.
        fParentsHandler.addParent(pParameter);
        // Registers this constraint on the owning parameter; this runs before construction
        // finishes, so the parameter sees the fully initialised properties.
        fParent.setConstraint(this);
    }

    public ParameterConstraintType getType() {
        // The integer property stores the enum ordinal; a value outside 0..2 set through
        // typeProperty throws ArrayIndexOutOfBoundsException here.
        return ParameterConstraintType.values()[fTypeProperty.get()];
    }

    public void setType(ParameterConstraintType pType) {
        this.fTypeProperty.set(pType.ordinal());
    }

    public Parameter getParameter() {
        return fParameter;
    }

    @Override
    public boolean isSelected() {
        return fSelectedProperty.get();
    }

    @Override
    public boolean isActive() {
        return fSelectedProperty.get() && fParentsHandler.isActive();
    }

    public void setSelected(boolean pSelected) {
        fSelectedProperty.set(pSelected);
    }

    /**
     * Si les éléments parents sont actifs.
     */
    public boolean isEnable() {
        return fParentsHandler.isActive();
    }

    /**
     * Enregistrement de l'état de la contrainte.
     */
    public void save(Properties pProperties, String pPrefixe, boolean pActiveOnly) {

        // Equivalent to !pActiveOnly || isActive(): with pActiveOnly set, an inactive constraint
        // writes no keys.
        if (!pActiveOnly || (pActiveOnly && isActive())) {
            pProperties.put(pPrefixe + ATTR_SELECTED, String.valueOf(fSelectedProperty.get()));
            // The type is saved by enum name, e.g. "GREATER", which load reads back with valueOf.
            pProperties.put(pPrefixe + ATTR_TYPE, String.valueOf(getType()));
        }
    }

    /**
     * Chargement de l'état de la contrainte.
     */
    public void load(Properties pProperties, String pPrefixe) throws Exception {

        setSelected(Boolean.valueOf(pProperties.getProperty(pPrefixe + ATTR_SELECTED, "false")));
        // An unknown type name makes valueOf throw IllegalArgumentException; a missing key falls
        // back to EQUAL and a missing selection to false.
        setType(ParameterConstraintType.valueOf(pProperties.getProperty(pPrefixe + ATTR_TYPE, ParameterConstraintType.EQUAL.toString())));
    }

    /**
     * Applique la contrainte.
     * 
     * @param pValue Valeur à contraindre.
     * @return La valeur à utiliser en fonction de la contrainte. Pour un type inconnu, Double.NaN.
     */
    public double applyTo(double pValue) {
        // EQUAL ignores pValue and returns the reference value; GREATER raises pValue to at least
        // the reference, e.g. 2 with reference 5 gives 5; LESSER caps it, e.g. 7 with reference 5
        // gives 5.
        switch (getType()) {
            case EQUAL:
                return fParameter.getValue();
            case GREATER:
                return Math.max(pValue, fParameter.getValue());
            case LESSER:
                return Math.min(pValue, fParameter.getValue());
        }

        return Double.NaN;
    }

    /**
     * Déterminer si la plage du paramètre parent dépasse celle du paramètre de référence dans le
     * sens de la contrainte.
     */
    public boolean needsCalibration() {

        // *** Le besoin n'a de sens que si la contrainte est active ***
        if (!isActive()) {
            return false;
        }

        switch (getType()) {
            case EQUAL:
                // (contraint par l'égalité, pas de co-calibration possible).
                return false;
            case GREATER:
                // (max parent > max de référence)
                if (fParent.getMax() == null || fParameter.getMax() == null) {
                    return false;
                }
                // Example: parent max 10 and reference max 8 means part of the parent range can
                // never be reached under a greater-than constraint.
                return fParent.getMax() > fParameter.getMax();
            case LESSER:
                // (min parent < min de référence)
                if (fParent.getMin() == null || fParameter.getMin() == null) {
                    return false;
                }
                return fParent.getMin() < fParameter.getMin();
        }

        return false;
    }

    @Override
    public ParentsHandler getParentsHandler() {
        return fParentsHandler;
    }

    public BooleanProperty selectedProperty() {
        return fSelectedProperty;
    }

    @Override
    public BooleanProperty activeProperty() {
        return fActiveProperty;
    }

    public IntegerProperty typeProperty() {
        return fTypeProperty;
    }

    @Override
    public void addListener(InvalidationListener pListener) {
        fListeners.add(pListener);
    }

    @Override
    public void removeListener(InvalidationListener pListener) {
        fListeners.remove(pListener);
    }

    /**
     * Avertir les listeners.
     */
    private void fireChanged() {
        for (InvalidationListener listener : fListeners) {
            listener.invalidated(this);
        }
    }

    public BooleanProperty calibrateProperty() {
        return fCalibrateProperty;
    }

}
