/*
 * Base for flows leaving an ISource. Every constructor stores the source, registers the flow with
 * it through addOutputFlow and clears its selection, so a flow is listed in its source's outputs
 * as soon as it exists. The three-argument form reuses the name as property name. Subclasses
 * supply toStringHtml and disable, and a double saved value, 0.0 until set, is kept alongside.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.modele.AbstractElement;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ISource;
import fr.quanonor.karstmod.viewfx.draw.IFlowGroupElement;

public abstract class Flow extends AbstractElement implements IParametrable, IFlowGroupElement
{
    protected ISource fSource;
    private double    fSavedValue;

    public double getSavedValue()
    {
        return fSavedValue;
    }

    public void setSavedValue(double pSavedValue)
    {
        fSavedValue = pSavedValue;
    }

    public Flow(ISource pSource, String pNom, String pLibelleHtml)
    {
        this(pSource, pNom, pLibelleHtml, pNom);
    }

    public Flow(ISource pSource, String pNom, String pLibelleHtml, String pPropertyName)
    {
        super(pNom, pLibelleHtml, pPropertyName);
        this.fSource = pSource;
        // The source receives this flow before any subclass constructor has set its own fields.
        pSource.addOutputFlow(this);
        this.setSelected(false);
    }

    public Flow(ISource pSource, String pNom, String pLibelleHtml, String pPropertyName,
                boolean pActivable)
    {
        super(pNom, pLibelleHtml, pPropertyName, pActivable);
        this.fSource = pSource;
        pSource.addOutputFlow(this);
        this.setSelected(false);
    }

    public ISource getSource()
    {
        return fSource;
    }

    public abstract String toStringHtml();

    public abstract void disable(int pT);

    @Override
    public String getHtmlFormulaLabel()
    {
        return getHtmlLabel();
    }

}
