/*
 * Derivation law with a single parameter p, keyed by the attribute name xhy. The caller gives its
 * label, and its value is held within 0 to 1. The constructor creates the parameter list, builds p
 * with a mode-dependent check and then sets its value. The flux is attached later through
 * setFluxVidange and getToolTip needs it. The law keeps no state, so reset does nothing, and
 * needsAlwaysCompute returns true.
 */
package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.IElement;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.flow.FlowNode;

/**
 * Loi de dérivation : débit = p x débit de la source
 */
public class LoiDerivation extends AbstractDischargeLaw {

	public static final String ATTR_P = "xhy"; //$NON-NLS-1$

	/** Paramètre p */
	private Parameter fP;

	/**
	 * Constructeur
	 * 
	 * @param pP
	 *            Paramètre p
	 * @param pLibelle
	 *            Libellé du paramètre
	 * @param pLibelleHtml
	 *            Idem mais en Html
	 */
	public LoiDerivation(double pP, String pLibelle, String pLibelleHtml) {
		// Must come before initParametres, which adds p to this list; the inherited field starts
		// null.
		fParameters = new ParameterList();
		initParametres(pLibelle, pLibelleHtml);
		fP.setValue(pP);
	}

	@Override
	public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
		fFluxVidange = pFluxVidange;
	}
	
	/**
	 * Rien à réinitialiser
	 */
	@Override
	public void reset() {
	}

	/**
	 * Initialisation des paramètres de la loi
	 * 
	 * @param pLibelle
	 *            Libellé de base
	 * @param pLibelleHtml
	 *            Idem en Html
	 */
	private void initParametres(String pLibelle, String pLibelleHtml) {
		fP = new Parameter(ATTR_P, pLibelle, pLibelleHtml, true, false,
				TypeInit.DEFAULT, Dimension.P, 0d, 1d) {
			@Override
			public MessageList validate() {
				MessageList messages = super.validate();
				// In calibration the check covers the search range, and a min below 0 or a max
				// above 1 is an error. Otherwise only the fixed value is checked against 1, so 1.2
				// gives an error and 0.5 passes.
				if (getMode() == ModeKarstMod.CALIBRATION) {
					if (getMin() < 0d) {
						messages.addError(Messages.getString("LoiDerivation.1"), //$NON-NLS-1$
								getLabel());
					}
					if (getMax() > 1d) {
						messages.addError(Messages.getString("LoiDerivation.2"), //$NON-NLS-1$
								getLabel());
					}
				} else {
					if (getValue() > 1d) {
						messages.addError(Messages.getString("LoiDerivation.3"), //$NON-NLS-1$
						getLabel());
					}
				}
				return messages;
			}
		};
		fParameters.add(fP);
		// Added after p joins the list, this range check with bounds 0 and 1 runs alongside the
		// overridden validate above.
		fP.addValidator(new RangeValidator(0d, true, 1d, true));
	}

	@Override
	public TypeLoiVidange getType() {
		return TypeLoiVidange.LENTE;
	}

	@Override
	public SensLoiVidange getSens() {
		return SensLoiVidange.ALLER;
	}

	@Override
	public String getName() {
		return Messages.getString("LoiLineaire.5"); //$NON-NLS-1$
	}

	@Override
	public String detail() {
		StringBuilder sb = new StringBuilder(getName());
		sb.append("\n"); //$NON-NLS-1$
		sb.append("  - " + getP().getLabel() + " : ").append(fP); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}

	@Override
	public String getToolTip(String pDe, String pA) {
		// Requires setFluxVidange first, and the flux source must be a FlowNode whose own source
		// is an IElement, or the casts fail.
		return fFluxVidange.getHtmlLabel() + " = " + fP.getHtmlLabel() + ((IElement)((FlowNode)fFluxVidange.getSource()).getSource()).getHtmlLabel(); //$NON-NLS-1$
	}

	/**
	 * @return le paramètre p
	 */
	public Parameter getP() {
		return fP;
	}

	@Override
	public boolean needsAlwaysCompute() {
		return true;
	}
}
