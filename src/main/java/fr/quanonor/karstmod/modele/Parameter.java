/*
 * Models a parameter in one of two forms: a valued form with min, max and value properties, and a
 * selection-only form whose value reads 1.0 when selected and 0.0 otherwise. JavaFX listeners keep
 * the derived state in step. A selection change recomputes the active flag, and a change to
 * active, mode, min or max recomputes the calibrate flag. Selection, bound and value edits notify
 * the registered InvalidationListeners. save and load move the state through java.util.Properties
 * under a prefix built from the attribute name. validate checks the bounds or the value for the
 * current mode, taking account of an optional ParameterConstraint that setConstraint links so its
 * changes flow back here.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.IParent;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;
import fr.quanonor.karstmod.viewfx.draw.IFlowGroupElement;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

public class Parameter implements IChild, IParent, IFlowGroupElement {
    public static final String ATTR_SELECTED = "selected";
    public static final String ATTR_MIN = "min";
    public static final String ATTR_MAX = "max";
    public static final String ATTR_VALUE = "value";

    private final String fShortName;
    private String fLabel;
    private final StringProperty fHtmlLabelProperty;
    private final String fAttrName;
    private final ObjectProperty<Double> fMinProperty;
    private final ObjectProperty<Double> fMaxProperty;
    private final ObjectProperty<Double> fValueProperty;

    private final BooleanProperty fCalibrateProperty;

    /**
     * Bounds given to the nine-argument constructor and restored by raz; they stay zero for other
     * valued parameters.
     */
    private double fMinIni;
    private double fMaxIni;
    private final BooleanProperty fSelectedProperty = new SimpleBooleanProperty();
    private boolean fActivable;
    private final TypeInit fTypeInit;
    private final Dimension fDimension;

    private ParameterConstraint fConstraint;

    /**
     * Holds the ModeKarstMod ordinal rather than the enum; getMode maps it back.
     */
    private final IntegerProperty fModeProperty;
    /**
     * Kept equal to isActive() by the selection listener.
     */
    private final BooleanProperty fActiveProperty;
    private Color fColor;
    private final List<InvalidationListener> fListeners;
    private final ParentsHandler fParentsHandler;
    private final ChildrenHandler fChildrenHandler;
    /**
     * True for the valued form; false for the selection-only form, whose min, max and value
     * properties are null.
     */
    private final boolean fHasValue;
    private final List<IParameterValidator> fValidators;
    /**
     * Listener that setConstraint registers on the constraint's properties, kept so it can be
     * removed when the constraint is replaced.
     */
    private ChangeListener<Object> fConstraintListener;
    private int fLevel;
    private boolean fTop = true;

    public Parameter(String pNomAttribut, String pLibelle, String pLibelleHtml, boolean pSelected, boolean pActivable,
            TypeInit pTypeInit, Dimension pDimension) {
        this(pNomAttribut, pLibelle, pLibelleHtml, pSelected, pActivable, pTypeInit, pDimension, true);
    }

    /**
     * Valued form with starting bounds; these bounds are also recorded in fMinIni and fMaxIni for
     * raz.
     */
    public Parameter(String pNomAttribut, String pLibelle, String pLibelleHtml, boolean pSelected, boolean pActivable,
            TypeInit pTypeInit, Dimension pDimension, double pMin, double pMax) {
        this(pNomAttribut, pLibelle, pLibelleHtml, pSelected, pActivable, pTypeInit, pDimension, true);
        setMin(pMin);
        setMax(pMax);
        fMinIni = pMin;
        fMaxIni = pMax;
    }

    /**
     * Builds the valued form; the listeners are wired before the first setters run, so those
     * setters already go through them.
     */
    private Parameter(String pNomAttribut, String pLibelle, String pLibelleHtml, boolean pSelected, boolean pActivable,
            TypeInit pTypeInit, Dimension pDimension, boolean pChecked) {
        fActiveProperty = new SimpleBooleanProperty();
        fMinProperty = new SimpleObjectProperty<>();
        fMaxProperty = new SimpleObjectProperty<>();
        fValueProperty = new SimpleObjectProperty<>();
        fModeProperty = new SimpleIntegerProperty();
        fCalibrateProperty = new SimpleBooleanProperty();
        fParentsHandler = new ParentsHandler(this);
        fChildrenHandler = new ChildrenHandler(this);
        fListeners = new ArrayList<>();
        fValidators = new ArrayList<>();
        // Active depends on the selection and on the parents, so a selection change recomputes it.
        fSelectedProperty.addListener((pObservable, pOldValue, pNewValue) -> fActiveProperty.set(isActive()));
        for (Property<? extends Object> property : new Property[] { fSelectedProperty, fMinProperty, fMaxProperty,
                fValueProperty }) {
            // Passes selection, bound and value changes on to the listeners added with
            // addListener.
            property.addListener((pObservable, pOldValue, pNewValue) -> fireChanged());
        }
        for (Property<? extends Object> property : new Property[] { fActiveProperty, fModeProperty, fMaxProperty,
                fMinProperty }) {
            // Recomputes the calibrate flag whenever one of the inputs that needsCalibration reads
            // from this object changes.
            property.addListener((pObservable, pOldValue, pNewValue) -> fCalibrateProperty.set(needsCalibration()));
        }
        // fHasValue is not yet assigned here, so needsCalibration reads it as false and these
        // calls leave calibrate false until one of those properties changes again.
        setMin(0.);
        setMax(0.);
        setValue(0.);
        // A new parameter starts in CALIBRATION mode.
        setMode(ModeKarstMod.CALIBRATION);
        fHasValue = true;
        fAttrName = pNomAttribut;
        fShortName = pLibelle;
        fLabel = pLibelle;
        fHtmlLabelProperty = new SimpleStringProperty(pLibelleHtml);
        fSelectedProperty.set(pSelected);
        fActivable = pActivable;
        fTypeInit = pTypeInit;
        fDimension = pDimension;
    }

    /**
     * Selection-only form: it has no bounds, value, TypeInit or Dimension, and it is always
     * activable.
     */
    public Parameter(String pNomAttribut, String pLibelle, String pLibelleHtml, boolean pSelected) {
        fActiveProperty = new SimpleBooleanProperty();
        fCalibrateProperty = new SimpleBooleanProperty(false);
        fModeProperty = new SimpleIntegerProperty();
        fParentsHandler = new ParentsHandler(this);
        fChildrenHandler = new ChildrenHandler(this);
        fListeners = new ArrayList<>();
        fValidators = new ArrayList<>();

        fValueProperty = null;
        fMinProperty = null;
        fMaxProperty = null;

        // A single listener both updates active and notifies the listeners, because this form has
        // no value properties to do the latter.
        fSelectedProperty.addListener((pObservable, pOldValue, pNewValue) -> {
            fActiveProperty.set(isActive());
            fireChanged();
        });
        setMode(ModeKarstMod.CALIBRATION);
        fAttrName = pNomAttribut;
        fShortName = pLibelle;
        fLabel = pLibelle;
        fHtmlLabelProperty = new SimpleStringProperty(pLibelleHtml);
        fSelectedProperty.set(pSelected);
        fActivable = true;
        fHasValue = false;
        fTypeInit = null;
        fDimension = null;
    }

    public void addValidator(IParameterValidator pValidator) {
        fValidators.add(pValidator);
    }

    /**
     * Gathers the parameters that each validator reports as chained, in validator order, keeping
     * duplicates.
     */
    public List<Parameter> getValidateChainedParameters() {
        List<Parameter> res = new ArrayList<>();
        if (!fValidators.isEmpty()) {
            for (IParameterValidator validator : fValidators) {
                res.addAll(validator.chainedParameters());
            }
        }
        return res;
    }

    @Override
    public ChildrenHandler getChildrenHandler() {
        return fChildrenHandler;
    }

    @Override
    public ParentsHandler getParentsHandler() {
        return fParentsHandler;
    }

    public String getLabel() {
        return fLabel;
    }

    public void setLabel(String pLibelle) {
        fLabel = pLibelle;
    }

    /**
     * Valued form only; on the selection-only form fMinProperty is null.
     */
    public Double getMin() {
        return fMinProperty.get();
    }

    public Double getMax() {
        return fMaxProperty.get();
    }

    @Override
    public boolean isActive() {
        // True only when this parameter is selected and fParentsHandler.isActive() also returns
        // true.
        return isSelected() && fParentsHandler.isActive();
    }

    public void setMin(double pMin) {
        fMinProperty.set(pMin);
    }

    public void setMax(double pMax) {
        fMaxProperty.set(pMax);
    }

    @Override
    public boolean isSelected() {
        return fSelectedProperty.get();
    }

    @Override
    public void setSelected(boolean pSelected) {
        fSelectedProperty.set(pSelected);
    }

    public void setValue(double pValeur) {

        fValueProperty.set(pValeur);
    }

    public Double getValue() {
        // The selection-only form reports 1.0 when selected and 0.0 otherwise, so both forms can
        // be read as numbers.
        return fValueProperty == null ? Double.valueOf(isSelected() ? 1.0 : 0.0) : fValueProperty.get();
    }

    @Override
    public boolean isActivable() {
        return fActivable;
    }

    public void setActivable(boolean pActivable) {
        fActivable = pActivable;
    }

    public String getAttrName() {
        return fAttrName;
    }

    public void save(Properties pProperties, String pPrefixe, boolean pActiveOnly) {
        // Keys are the prefix, then the attribute name with spaces turned into underscores, then
        // "." and the attribute; prefix "run." with name "k max" gives "run.k_max.min".
        String prefixe = getPropertiesPrefixe(pPrefixe);
        // With pActiveOnly set, an inactive parameter writes nothing, not even its constraint.
        if (!pActiveOnly || pActiveOnly && isActive()) {

            pProperties.put(prefixe + Parameter.ATTR_SELECTED, String.valueOf(fSelectedProperty.get()));
            if (fMinProperty != null) {
                pProperties.put(prefixe + Parameter.ATTR_MIN, String.valueOf(getMin()));
            }
            if (fMaxProperty != null) {
                pProperties.put(prefixe + Parameter.ATTR_MAX, String.valueOf(getMax()));
            }
            if (fValueProperty != null) {
                pProperties.put(prefixe + Parameter.ATTR_VALUE, String.valueOf(getValue()));
            }
            if (fConstraint != null) {
                // The constraint is saved under pPrefixe + "constraint.", the caller's prefix
                // rather than this parameter's own, and load reads it from the same place.
                fConstraint.save(pProperties, pPrefixe + "constraint.", pActiveOnly);
            }
        }
    }

    public void load(Properties pProperties, String pPrefixe) throws Exception {
        String prefixe = getPropertiesPrefixe(pPrefixe);
        // Builds the list of keys this form requires, so every key is checked before any setter
        // runs.
        List<String> keys = new ArrayList<>();
        keys.add(Parameter.ATTR_SELECTED);
        if (fMinProperty != null) {
            keys.add(Parameter.ATTR_MIN);
        }
        if (fMaxProperty != null) {
            keys.add(Parameter.ATTR_MAX);
        }
        if (fValueProperty != null) {
            keys.add(Parameter.ATTR_VALUE);
        }
        for (String key : keys) {
            key = prefixe + key;
            if (!pProperties.containsKey(key)) {
                // A missing key stops the load before any value has changed.
                throw new Exception(
                        Messages.getString("Parametre.0") + " " + key + " " + Messages.getString("Parametre.8") + ".");
            }
        }
        // Boolean.valueOf gives true only for "true" in any letter case, and false for anything
        // else.
        setSelected(Boolean.valueOf(pProperties.getProperty(prefixe + Parameter.ATTR_SELECTED)));
        if (fMinProperty != null) {
            setMin(Double.parseDouble(pProperties.getProperty(prefixe + Parameter.ATTR_MIN)));
        }
        if (fMaxProperty != null) {
            setMax(Double.parseDouble(pProperties.getProperty(prefixe + Parameter.ATTR_MAX)));
        }
        if (fValueProperty != null) {
            setValue(Double.parseDouble(pProperties.getProperty(prefixe + Parameter.ATTR_VALUE)));
        }
        if (fConstraint != null) {
            fConstraint.load(pProperties, pPrefixe + "constraint.");
        }
    }

    private String getPropertiesPrefixe(String pPrefixe) {
        return pPrefixe + getAttrName().replaceAll(" ", "_") + ".";
    }

    /**
     * Returns a new MessageList of errors, each tagged with getLabel() as its field name; the
     * bound and value checks apply only to the valued form, but the added validators run for every
     * parameter.
     */
    public MessageList validate() {
        MessageList list = new MessageList();
        if (hasValue()) {
            switch (getMode()) {
            case CALIBRATION:
                // An active constraint replaces the plain bound checks: GREATER checks only the
                // max against the constraint parameter's max, and LESSER checks only the min
                // against its min.
                if (fConstraint != null && fConstraint.isActive()) {
                    switch (fConstraint.getType()) {
                    case GREATER:
                        if (getMax() == null || Double.isNaN(getMax())) {
                            list.addError(Messages.getString("Parametre.16"), getLabel());
                        } else if (getMax() < fConstraint.getParameter().getMax()) {
                            list.addError(Messages.getString("Parametre.21")
                                    .replaceAll("@@name", fConstraint.getParameter().getLabel()), getLabel());
                        }
                        break;
                    case LESSER:
                        if (getMin() == null || Double.isNaN(getMin())) {
                            list.addError(Messages.getString("Parametre.14"), getLabel());
                        } else if (getMin() > fConstraint.getParameter().getMin()) {
                            list.addError(Messages.getString("Parametre.22")
                                    .replaceAll("@@name", fConstraint.getParameter().getLabel()), getLabel());
                        }
                        break;
                    default:
                        break;
                    }
                } else {
                    // Without an active constraint, both bounds must be set and in order; a min of
                    // 5 with a max of 2 adds the Parametre.18 error.
                    if (getMin() == null || Double.isNaN(getMin())) {
                        list.addError(Messages.getString("Parametre.14"), getLabel());
                    }
                    if (getMax() == null || Double.isNaN(getMax())) {
                        list.addError(Messages.getString("Parametre.16"), getLabel());
                    }
                    // Compares unboxed doubles; a NaN bound makes this test false, and the checks
                    // above already report that bound.
                    if (getMin() != null && getMax() != null && getMin() > getMax()) {
                        list.addError(Messages.getString("Parametre.18"), getLabel());
                    }
                }
                break;
            case RUN:
                // In RUN mode only the value counts, and the constraint comparison runs only once
                // the value is known to be a number.
                if (getValue() == null || Double.isNaN(getValue())) {
                    list.addError(Messages.getString("Parametre.17"), getLabel());
                } else if (fConstraint != null && fConstraint.isActive()) {

                    switch (fConstraint.getType()) {
                    case GREATER:
                        // Example: a value of 2 under GREATER against a constraint parameter whose
                        // value is 4 adds an error.
                        if (getValue() < fConstraint.getParameter().getValue()) {
                            list.addError(Messages.getString("Parametre.210")
                                    .replaceAll("@@name", fConstraint.getParameter().getLabel()), getLabel());
                        }
                        break;

                    case LESSER:
                        if (getValue() > fConstraint.getParameter().getValue()) {
                            list.addError(Messages.getString("Parametre.220")
                                    .replaceAll("@@name", fConstraint.getParameter().getLabel()), getLabel());
                        }
                        break;
                    default:
                        break;
                    }

                }
                break;
            default:
                break;
            }
        }
        // Custom validators run in every mode and form, and their messages are added after the
        // built-in ones.
        for (IParameterValidator validator : fValidators) {

            list.addAll(validator.validate(this));
        }
        return list;
    }

    public TypeInit getTypeInit() {
        return fTypeInit;
    }

    public Dimension getDimension() {
        return fDimension;
    }

    public void setLibelleHtml(String pLibelleHtml) {
        fHtmlLabelProperty.set(pLibelleHtml);
    }

    @Override
    public StringProperty htmlLabelProperty() {
        return fHtmlLabelProperty;
    }

    /**
     * Restores the bounds recorded at construction and leaves the value as it is.
     */
    public void raz() {
        if (fMinProperty != null) {
            setMin(fMinIni);
        }
        if (fMaxProperty != null) {
            setMax(fMaxIni);
        }
    }

    @Override
    public String toString() {
        // Only the valued form has bound and value properties to print.
        StringBuilder sb = new StringBuilder(Messages.getString("Parametre.0") + " [fLibelle=" + fLabel);
        if (fHasValue) {
            sb.append(", fMin=" + fMinProperty.get() + ", fMax=" + fMaxProperty.get() + ", fValeur="
                    + fValueProperty.get());
        }
        sb.append("]\n");
        return sb.toString();
    }

    public boolean needsCalibration() {
        // Calibration is needed only for an active valued parameter in CALIBRATION mode whose
        // range is more than a single point (min 1.0 with max 1.0 needs none), and an active
        // constraint must also need calibration itself; Double.equals compares the boxed values.
        return fHasValue && getMode() == ModeKarstMod.CALIBRATION && isActive() && !getMax().equals(getMin())
                && (fConstraint == null || !fConstraint.isActive() || fConstraint.needsCalibration());
    }

    public String getShortName() {
        return fShortName;
    }

    public ParameterConstraint getConstraint() {
        return fConstraint;

    }

    public void setConstraint(ParameterConstraint pConstraint) {
        // Setting the same constraint again does nothing, so its listeners are not registered
        // twice.
        if (fConstraint == pConstraint) {
            return;
        }
        // Detaches the previous constraint: this parameter stops being its parent, and the stored
        // listener is removed from its calibrate and active properties.
        if (fConstraint != null) {
            fConstraint.getParentsHandler().removeParent(this);
            fConstraint.calibrateProperty().removeListener(fConstraintListener);
            fConstraint.activeProperty().removeListener(fConstraintListener);
        }
        fConstraint = pConstraint;
        // This parameter becomes a parent of the new constraint.
        fConstraint.getParentsHandler().addParent(this);
        // A change to the constraint's calibrate or active flag recomputes this parameter's
        // calibrate flag, because needsCalibration reads both.
        fConstraint.calibrateProperty()
                .addListener(fConstraintListener = (pObservable, pOldValue, pNewValue) -> fCalibrateProperty
                        .set(needsCalibration()));
        fConstraint.activeProperty()
                .addListener(fConstraintListener = (pObservable, pOldValue, pNewValue) -> fCalibrateProperty
                        .set(needsCalibration()));
        // Invalidations from the constraint are passed on to this parameter's own listeners.
        fConstraint.addListener((pObs) -> fireChanged());
    }

    public Color getColor() {
        return fColor;
    }

    public void setColor(Color pColor) {
        fColor = pColor;
    }

    public ObjectProperty<Double> minProperty() {
        return fMinProperty;
    }

    public ObjectProperty<Double> maxProperty() {
        return fMaxProperty;
    }

    public ObjectProperty<Double> valueProperty() {
        return fValueProperty;
    }

    public BooleanProperty selectedProperty() {
        return fSelectedProperty;
    }

    public IntegerProperty modeProperty() {
        return fModeProperty;
    }

    @Override
    public BooleanProperty activeProperty() {
        return fActiveProperty;
    }

    public BooleanProperty calibrateProperty() {
        return fCalibrateProperty;
    }

    public void setMode(ModeKarstMod pMode) {
        // Stored as an ordinal (RUN is 0, CALIBRATION is 1), matching the values() lookup in
        // getMode, so reordering ModeKarstMod would change which mode a stored number means.
        fModeProperty.set(pMode.ordinal());
    }

    public ModeKarstMod getMode() {
        return ModeKarstMod.values()[fModeProperty.get()];
    }

    @Override
    public void addListener(InvalidationListener pListener) {
        fListeners.add(pListener);
    }

    public void removeListener(InvalidationListener pListener) {
        fListeners.remove(pListener);
    }

    private void fireChanged() {
        // Notifies the listeners in the order they were added, passing this parameter as the
        // observable.
        for (InvalidationListener listener : fListeners) {
            listener.invalidated(this);
        }
    }

    public boolean hasValue() {
        return fHasValue;
    }

    @Override
    public String getToolTipText() {
        return htmlLabelProperty().get();
    }

    @Override
    public String getHtmlFormulaLabel() {
        return htmlLabelProperty().get();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (fAttrName == null ? 0 : fAttrName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Parameter other = (Parameter) obj;

        if (fLabel == null) {
            if (other.fLabel != null) {
                return false;
            }
        } else if (!fLabel.equals(other.fLabel)) {
            return false;
        }
        return true;
    }

    public void setLevel(int pLevel) {
        fLevel = pLevel;
    }

    public int getLevel() {
        return fLevel;
    }

    public String getHtmlLabel() {
        return htmlLabelProperty().get();
    }

    public boolean isTop() {
        return fTop;
    }

    public void setTop(boolean pTop) {
        fTop = pTop;
    }

    public void resetToMidValue() {
        // The selection-only form has no TypeInit, so the fHasValue test also keeps the switch
        // from running on a null.
        if (fHasValue) {
            switch (fTypeInit) {
            case DEFAULT:
                // Arithmetic midpoint: a min of 2 and a max of 8 give 5.
                setValue((getMin() + getMax()) / 2);
                break;
            case LOG:
                // Geometric midpoint: a min of 1 and a max of 100 give 10^((0 + 2) / 2) = 10; a
                // bound of zero or less makes Math.log10 return -Infinity or NaN, which carries
                // into the value.
                setValue(Math.pow(10, (Math.log10(getMin()) + Math.log10(getMax())) / 2));
                break;
            default:
                break;
            }
        }

    }

}
