/*
 * Base for the discharge laws: it keeps their parameter list and their discharge flow, and answers
 * parameter lookups and the parameter choice mode from them.
 */
package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;

import java.util.List;

/**
 * Classe mère pour les lois de vidange.
 */
public abstract class AbstractDischargeLaw implements IDischargeLaw {

    /**
     * Left null here, so each subclass constructor must create it before the getters run.
     */
    protected ParameterList fParameters;
    protected ClassicalDischargeFlow fFluxVidange;

    @Override
    public List<Parameter> getParameters() {
        return fParameters.list();
    }

    @Override
    public Parameter getParameter(String pName) {
        return fParameters.getByName(pName);
    }

    @Override
    public ParamChoiceType getParamChoiceType() {
        // Par défaut
        return ParamChoiceType.CHECK;
    }
}
