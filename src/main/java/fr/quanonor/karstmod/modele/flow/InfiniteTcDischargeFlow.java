/*
 * Models a non-activable flow from one source to several possible targets, linked through one
 * Parameter per target rather than a single target field. For each target, initParameters creates
 * a parameter keyed "to " plus the target's name, adds it to the flow, makes the target its parent
 * and registers the parameter, not the flow, as the target's input. getParameterTo rebuilds the
 * same key to look up the parameter of a given target. The parameter choice type is fixed at
 * construction and returned unchanged.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.ICible;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ISource;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;

public class InfiniteTcDischargeFlow extends Flow implements IParametrable
{
    public static final String TO = "to ";
    private final ICible[] fCiblesPossibles;
    private final ParamChoiceType fParamChoiceType;

    public InfiniteTcDischargeFlow(ISource pSource, String pNom, String pLibelleHtml,
                                   String pPropertyName, ICible[] pCiblesPossibles,
                                   ParamChoiceType pParamChoiceType)
    {
        super(pSource, pNom, pLibelleHtml, pPropertyName, false);
        this.fCiblesPossibles = pCiblesPossibles;
        this.fParamChoiceType = pParamChoiceType;
        // Runs last because it reads fCiblesPossibles, assigned just above.
        initParameters();
    }

    private void initParameters()
    {
        for(ICible cible : fCiblesPossibles)
        {
            Parameter p = new Parameter(TO + cible.getName(), TO + cible.getName(),
                                        TO + cible.getHtmlLabel(), false)
            {

                @Override
                public String getHtmlFormulaLabel()
                {
                    // Appends the target label as a subscript of the flow label, then joins
                    // back-to-back subscript tags, so a flow label already ending in a subscript
                    // gets the target label inside that same subscript.
                    return (InfiniteTcDischargeFlow.this.getHtmlLabel() + "<sub>" + cible.getHtmlLabel() + "</sub>").replaceAll("</sub><sub>","");
                }

            };
            this.addParameter(p);
            // Each target is tied to this flow through its own parameter, which it holds as parent
            // link and as input.
            p.getParentsHandler().addParent(cible);
            cible.addInput(p);
        }
    }

    public Parameter getParameterTo(ICible pCible)
    {
        return getParameter(TO + pCible.getName());
    }

    @Override
    public String toString()
    {
        return Messages.getString("FluxVidange.0") + " " + super.getName();
    }

    @Override
    public String toStringHtml()
    {
        return Messages.getString("FluxVidange.0") + " " + super.getHtmlLabel();
    }

    @Override
    public String detail()
    {
        StringBuilder sb = new StringBuilder(super.detail());
        sb.append("  - " + Messages.getString("FluxVidange.6") + " ");
        return sb.toString();
    }

    @Override
    public String getToolTipText()
    {
        return super.getHtmlLabel();
    }

    @Override
    public void disable(int pT)
    {
    }

    @Override
    public ParamChoiceType getParamChoiceType()
    {
        return this.fParamChoiceType;
    }

}
