/*
 * Models a flow from a source to a single target whose parameters and wording come from an
 * IDischargeLaw. The shorter constructors chain to the full one, defaulting the property name to
 * the name and activable to true. Construction links the model together: the Flow superclass
 * registers this flow as an output of the source, the law's parameters are copied onto the flow,
 * the law gets a back reference, and the target registers the flow as an input. Text forms prefix
 * a localized label, while the tooltip and detail line are delegated to the law.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.ICible;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ISource;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.flow.law.IDischargeLaw;

public class ClassicalDischargeFlow extends Flow implements IParametrable
{
    private static final String VIDANGE = Messages.getString("FluxVidange.0");
    private final IDischargeLaw fDischargeLaw;
    private final boolean       fBidirectionnel;
    private final ICible        fCible;

    public ClassicalDischargeFlow(ISource pSource, ICible pCible, boolean pBidirectionnel,
                                  IDischargeLaw pLoiVidange, String pName, String pLibelleHtml)
    {
        this(pSource, pCible, pBidirectionnel, pLoiVidange, pName, pLibelleHtml, null);
    }

    public ClassicalDischargeFlow(ISource pSource, ICible pCible, boolean pBidirectionnel,
                                  IDischargeLaw pLoiVidange, String pName, String pLibelleHtml,
                                  String pPropertyName)
    {
        this(pSource, pCible, pBidirectionnel, pLoiVidange, pName, pLibelleHtml, pPropertyName, true);
    }

    public ClassicalDischargeFlow(ISource pSource, ICible pCible, boolean pBidirectionnel,
                                  IDischargeLaw pLoiVidange, String pName, String pLibelleHtml,
                                  String pPropertyName, boolean pActivable)
    {
        // A null property name falls back to pName, so the element's property key then equals its
        // name.
        super(pSource, pName, pLibelleHtml, pPropertyName == null ? pName : pPropertyName, pActivable);
        this.fDischargeLaw = pLoiVidange;
        // Must run after fDischargeLaw is assigned just above, since it reads the law's
        // parameters.
        this.initParametres();
        fDischargeLaw.setFluxVidange(this);
        this.fCible = pCible;
        // fCible is set first so getCible already returns the target while the target registers
        // this flow.
        fCible.addInput(this);
        this.fBidirectionnel = pBidirectionnel;
    }

    public ICible getCible()
    {
        return this.fCible;
    }

    public boolean isBidirectionnel()
    {
        return this.fBidirectionnel;
    }

    private void initParametres()
    {
        addParameters(this.fDischargeLaw.getParameters());
    }

    @Override
    public String toString()
    {
        return VIDANGE + " " + super.getName();
    }

    @Override
    public String toStringHtml()
    {
        return VIDANGE + " " + super.getHtmlLabel();
    }

    @Override
    public MessageList validate()
    {
        MessageList messages = super.validate();
        if(fDischargeLaw == null)
        {
            messages.addError(Messages.getString("FluxVidange.4"), getName());
        }
        return messages;
    }

    @Override
    public String detail()
    {
        StringBuilder sb = new StringBuilder(super.detail());
        sb.append(
                "  - " + Messages.getString("FluxVidange.6") + " ").append(fDischargeLaw.detail());
        return sb.toString();
    }

    @Override
    public String getToolTipText()
    {
        // The law builds the tooltip from the HTML labels of both ends.
        return fDischargeLaw.getToolTip(fSource.getHtmlLabel(), fCible.getHtmlLabel());
    }

    @Override
    public void disable(int pT)
    {
    }

    public IDischargeLaw getDischargeLaw()
    {
        return fDischargeLaw;
    }

}
