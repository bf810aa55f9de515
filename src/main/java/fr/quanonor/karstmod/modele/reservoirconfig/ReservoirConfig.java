/*
 * Base for reservoir configurations. Each config is a child of its reservoir and a parent of its
 * parameters and flows, and it is active only when selected and every parent is active. Selection
 * changes and changes in any added parameter are relayed to the config's own invalidation
 * listeners. Parameters sit in a ParameterList used for lookup, validation, saving and loading
 * under a prefix built from the config type.
 */
package fr.quanonor.karstmod.modele.reservoirconfig;

import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.IParent;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;

/**
 * Configuration d'un réservoir
 */
public abstract class ReservoirConfig implements IParent, IChild, IParametrable {
    private static final String ATTR_SELECTED = "selected";
    private static final String ATTR_H0 = "h0";
    private final ReservoirConfigType fType;
    // les paramètres utilisés par la config
    private final ParameterList fParameters;
    private final List<Flow> fFlows;

    // les réservoirs du schéma utilisés par la config
    private final ParentsHandler fParentsHandler;
    private final ChildrenHandler fChildrenHandler;
    private final BooleanProperty fSelectedProperty;
    private final BooleanProperty fActiveProperty;
    private final Parameter fH0;
    /**
     * Listeners registered through Observable; fireChanged calls each with this config as source.
     */
    private final List<InvalidationListener> fListeners;

    public ReservoirConfig(Reservoir pReservoir, ReservoirConfigType pType) {
        fType = pType;
        fListeners = new ArrayList<>();
        fParameters = new ParameterList();
        fFlows = new ArrayList<>();
        fParentsHandler = new ParentsHandler(this);
        fChildrenHandler = new ChildrenHandler(this);

        fSelectedProperty = new SimpleBooleanProperty();
        fActiveProperty = new SimpleBooleanProperty();

        // Recomputes activity on each selection change; parent changes reach the active property
        // through the reservoir's ChildrenHandler instead.
        fSelectedProperty.addListener((ChangeListener) (observable, oldValue, newValue) -> {
            fActiveProperty.set(isActive());
        });

        // A one-element array: a selection change also notifies this config's listeners.
        for (Property<? extends Object> property : new Property[]{fSelectedProperty}) {
            property.addListener((pObservable, pOldValue, pNewValue) -> {
                fireChanged();
            });
        }
        // Needs both properties and the handlers built first, because the reservoir's
        // ChildrenHandler at once calls isActive and sets the active property.
        fParentsHandler.addParent(pReservoir);

        // The property already holds false, so this fires no change, and the active property, set
        // by the reservoir's handler, stays false.
        setSelected(false);

        // par defaut le réservoir avec cette config a cette h0 de demarage
        fH0 = new Parameter(ATTR_H0, pReservoir.getName() + "0", pReservoir.getName() + "<sub>0</sub>", true, false, TypeInit.DEFAULT, Dimension.HEIGHT, 0, 0);
        // Subclasses add their parameters after this constructor returns, so h0 always comes first
        // in the list.
        addParameter(fH0);
    }

    public final Parameter getH0() {
        return fH0;
    }

    @Override
    public ParentsHandler getParentsHandler() {
        return fParentsHandler;
    }

    @Override
    public ChildrenHandler getChildrenHandler() {
        return fChildrenHandler;
    }

    public void addFlow(Flow pFlow) {
        fFlows.add(pFlow);
        // The flow becomes a child of this config, so its active property is recomputed when the
        // config's changes.
        pFlow.getParentsHandler().addParent(this);
    }

    protected void addParameter(Parameter pParameter) {
        fParameters.add(pParameter);
        // The parameter's activity now also depends on this config, and its changes reach this
        // config's listeners.
        pParameter.getParentsHandler().addParent(this);
        pParameter.addListener((pObservable) -> {
            fireChanged();
        });
    }

    public ReservoirConfigType getType() {
        return fType;
    }

    public List<Flow> getFlows() {
        return fFlows;
    }

    @Override
    public List<Parameter> getParameters() {
        return fParameters.list();
    }

    @Override
    public BooleanProperty activeProperty() {
        return fActiveProperty;
    }

    @Override
    public boolean isActive() {
        // For example, a selected config whose reservoir is inactive gives false.
        return isSelected() && getParentsHandler().isActive();
    }

    public BooleanProperty selectedProperty() {
        return fSelectedProperty;
    }

    @Override
    public boolean isSelected() {
        return selectedProperty().get();
    }

    public void setSelected(boolean pSelected) {
        fSelectedProperty.set(pSelected);
    }

    // implements Observable

    @Override
    public void addListener(InvalidationListener pListener) {
        fListeners.add(pListener);
    }

    @Override
    public void removeListener(InvalidationListener pListener) {
        fListeners.remove(pListener);
    }

    private void fireChanged() {
        for (InvalidationListener listener : fListeners) {
            listener.invalidated(this);
        }
    }

    public void save(Properties pProperties, String pPrefixe, boolean pActiveOnly) {
        // For example, prefix r1. with type INFINITE_TC gives r1.infinite_tc. for every key.
        String prefixe = pPrefixe + fType.toString().toLowerCase() + ".";
        // With pActiveOnly set, an inactive config writes nothing, not even its selected flag.
        if (!pActiveOnly || (pActiveOnly && isActive())) {
            pProperties.put(prefixe + ATTR_SELECTED, String.valueOf(isSelected()));
            fParameters.save(pProperties, prefixe, pActiveOnly);
        }
    }

    public void load(Properties pProperties, String pPrefixe) throws Exception {
        String prefixe = pPrefixe + fType.toString().toLowerCase() + ".";
        // A missing key reads as false; Boolean.valueOf is true only for "true", ignoring case.
        // Selection is set before parameters load, so it holds even if parameter loading throws.
        setSelected(Boolean.valueOf(pProperties.getProperty(prefixe + ATTR_SELECTED, "false")));
        fParameters.load(pProperties, prefixe);
    }

    public MessageList validate() {
        MessageList res = new MessageList();
        for (Parameter parameter : fParameters.list()) {
            // Inactive parameters add no messages.
            if (parameter.isActive()) {
                res.addAll(parameter.validate());
            }
        }
        return res;
    }

    @Override
    public Parameter getParameter(String pName) {
        return fParameters.getByName(pName);
    }

    @Override
    public ParamChoiceType getParamChoiceType() {
        return ParamChoiceType.CHECK;
    }
}
