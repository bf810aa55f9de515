/*
 * Models a junction that is both a source and a target, taking exactly one input and any number of
 * output flows. addInput throws IllegalArgumentException on a second input, while addOutputFlow,
 * called from the Flow constructor, appends without checks. validate adds an error when the input
 * is missing, when there are no outputs, and for each output that is not a ClassicalDischargeFlow
 * driven by a LoiDerivation.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.AbstractElement;
import fr.quanonor.karstmod.modele.ICible;
import fr.quanonor.karstmod.modele.ISource;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.flow.law.LoiDerivation;
import fr.quanonor.karstmod.modele.observable.IChild;

import java.util.ArrayList;
import java.util.List;

public class FlowNode extends AbstractElement implements ISource, ICible {
    private IChild fSource = null;
    private final List<Flow> fSorties = new ArrayList<Flow>();

    public FlowNode(String pNom, String pLibelleHtml) {
        this(pNom, pLibelleHtml, pNom);
    }

    public FlowNode(String pNom, String pLibelleHtml, String pPropertyName) {
        super(pNom, pLibelleHtml, pPropertyName);
    }

    @Override
    public MessageList validate() {
        MessageList messages = super.validate();
        if(fSource == null) {
            messages.addError(Messages.getString("FlowNode.0"), getName());
        }
        if(fSorties.isEmpty()) {
            messages.addError(Messages.getString("FlowNode.1"), getName());
        }
        // Each offending output adds its own error, so two wrong outputs give two messages with
        // the same text.
        for(Flow f: fSorties) {
            if( !(f instanceof ClassicalDischargeFlow)) {
                messages.addError(Messages.getString("FlowNode.2"), getName());
            }
            else if(! (((ClassicalDischargeFlow)f).getDischargeLaw() instanceof LoiDerivation)) {
                messages.addError(Messages.getString("FlowNode.3"), getName());
            }
        }
        return messages;
    }

    @Override
    public String getToolTipText() {
        return "Flow node";
    }

    @Override
    public void raz() {
    }

    @Override
    public void addInput(IChild pFlux) {
        if(fSource != null) {
            throw new IllegalArgumentException("Only one input source for a Flow Node");
        }
        fSource = pFlux;
    }

    @Override
    public void addOutputFlow(Flow pFlux) {
        fSorties.add(pFlux);
    }

    public IChild getSource() {
        return fSource;
    }

}
