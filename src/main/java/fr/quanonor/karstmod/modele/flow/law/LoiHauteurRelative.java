/*
 * Relative-height law with a factor k and an exponent alpha, written against the flux's source and
 * target, with sense ALLER_RETOUR. The constructor builds the parameter list. It creates k with a
 * default of 0.1, which the given value then replaces, and alpha with a default of 1.
 * setFluxVidange must run before getToolTip, and it renames every parameter after the flux. No
 * state is kept, so reset does nothing.
 */
package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;

/**
 * Loi avec hauteur par rapport au réservoir cible : débit = k*(a-b)^alpha
 */
public class LoiHauteurRelative extends AbstractDischargeLaw  {

	public static final String K = Messages.getString("LoiHauteurRelative.0"); //$NON-NLS-1$
	public static final String ALPHA = Messages.getString("LoiHauteurRelative.2"); //$NON-NLS-1$
	
	public static final String ATTR_K = "k"; //$NON-NLS-1$
	public static final String ATTR_ALPHA = "alpha"; //$NON-NLS-1$

	/** Paramètre k */
	private Parameter fK;
	/** Paramètre alpha */
	private Parameter fAlpha;

	/**
	 * Constructeur
	 * 
	 * @param pK
	 *            Paramètre k
	 */
	public LoiHauteurRelative(double pK) {
		// Created before initParametres, which fills it; the inherited field starts null.
		fParameters = new ParameterList();
		initParametres();
		fK.setValue(pK);
	}
	
	@Override
	public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
		fFluxVidange = pFluxVidange;
		// Mise à jour des libellés
		for (Parameter p : getParameters()) {
			// The label is rebuilt from the short name, so repeated calls give the same result:
			// with short name k and flux name Qab, the label becomes kab.
			p.setLabel(p.getShortName() + fFluxVidange.getName().substring(1));
			// Appends the flux HTML label, from its <sub> tag onward, to the current HTML label.
			// The flux label must contain <sub>, or indexOf gives -1 and substring throws, and
			// each call appends the suffix again.
			p.setLibelleHtml(p.getHtmlLabel() + fFluxVidange.getHtmlLabel().substring(fFluxVidange.getHtmlLabel().indexOf("<sub>"))); //$NON-NLS-1$
		}
	}

	@Override
	public void reset() {
	}

	/**
	 * Initialisation des paramètres de la loi
	 */
	private void initParametres() {
		fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, //$NON-NLS-1$ //$NON-NLS-2$
				TypeInit.LOG, Dimension.K, 0.01d, 1d);
		fK.setValue(0.1d);
		fParameters.add(fK);
		fAlpha = new Parameter(ATTR_ALPHA, ALPHA, "<i>" + Messages.getString("LoiHauteurRelative.1") + "</i>", //$NON-NLS-1$ //$NON-NLS-2$
				false, true, TypeInit.LOG, Dimension.NONE, 0.2d, 4d);
		fAlpha.setValue(1d);
		fParameters.add(fAlpha);
		// Validator added after alpha joins the list, with a lower bound of 0 and a null upper
		// bound.
		fAlpha.addValidator(new RangeValidator(0d, false, null, false));
	}

	@Override
	public TypeLoiVidange getType() {
		return TypeLoiVidange.LENTE;
	}

	@Override
	public SensLoiVidange getSens() {
		return SensLoiVidange.ALLER_RETOUR;
	}

	@Override
	public String getName() {
		return Messages.getString("LoiHauteurRelative.5"); //$NON-NLS-1$
	}

	@Override
	public String detail() {
		StringBuilder sb = new StringBuilder(getName());
		sb.append("\n"); //$NON-NLS-1$
		sb.append("  - " + K + " : ").append(fK); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}

	@Override
	public String getToolTip(String pDe, String pA) {
		// The height difference is shown as the source label minus the target label and is used as
		// the base of the power in the formula text.
		String dh = fFluxVidange.getSource().getHtmlLabel() + "-" + fFluxVidange.getCible().getHtmlLabel(); //$NON-NLS-1$
		return Messages.getString("LoiHauteurRelative.9") + " " + pDe + " " + //$NON-NLS-1$ //$NON-NLS-2$ 
			Messages.getString("LoiHauteurRelative.12") + " " + pA + " " +  //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("LoiHauteurRelative.15") + " " + pDe + " " +  //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("LoiHauteurRelative.18") + " " + pA + "<br/>" + fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() +  //$NON-NLS-1$ //$NON-NLS-2$
			"(" + dh + ")<sup>" + fAlpha.getHtmlLabel() + "</sup>" + "<br/>(" + fAlpha.getHtmlLabel() + "=1 if not checked)"; //$NON-NLS-1$ //$NON-NLS-2$ 
	}

	@Override
	public boolean needsAlwaysCompute() {
		return false;
	}
}
