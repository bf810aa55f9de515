/*
 * Models a plain flow linking a source to a target, with no parameters of its own: the superclass
 * registers it with the source and the constructor registers it with the target. Its text, HTML
 * text and tooltip are all the HTML label, and disable does nothing.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.modele.ICible;
import fr.quanonor.karstmod.modele.ISource;

public class DataFlow extends Flow
{

    private final ICible fCible;

    public DataFlow(ISource pSource, ICible pCible, String pNom, String pLibelleHtml)
    {
        super(pSource, pNom, pLibelleHtml);
        this.fCible = pCible;
        fCible.addInput(this);
        initParametres();
    }

    private void initParametres()
    {
    }

    @Override
    public String toString()
    {
        return super.getHtmlLabel();
    }

    @Override
    public String toStringHtml()
    {
        return super.getHtmlLabel();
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

    public ICible getCible()
    {
        return fCible;
    }

}
