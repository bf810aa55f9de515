/*
 * Fast discharge law, sense ALLER, that combines a factor k with a Hysteresis supplying the
 * threshold E, the gap D and the exponent alpha. initParametres adds the hysteresis parameters to
 * this law's list after k, so the list reads k and then those parameters. setFluxVidange relabels
 * all of them after the flux and must come before getToolTip. reset clears the hysteresis, setting
 * it inactive with its last step index back to -1.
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
 * Loi avec hystérésis : f(x)=k.(x-Emin)^alpha si l'hystérésis est active
 */
public class LoiHysteresis extends AbstractDischargeLaw {

	public static final String K = Messages.getString("LoiHysteresis.0"); //$NON-NLS-1$
	public static final String H = Messages.getString("LoiHysteresis.1"); //$NON-NLS-1$

	public static final String ATTR_K = "k"; //$NON-NLS-1$

	/** Paramètre k */
	private Parameter fK;

	private final Hysteresis fHysteresis;

	/**
	 * Constructeur
	 * 
	 * @param pK
	 *            Paramètre k
	 * @param pHysteresis
	 *            Hystéresis
	 */
	public LoiHysteresis(double pK, Hysteresis pHysteresis) {
		// Assigned before initParametres, which reads its parameters.
		fHysteresis = pHysteresis;
		fParameters = new ParameterList();
		initParametres();
		fK.setValue(pK);
	}

	@Override
	public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
		fFluxVidange = pFluxVidange;
		// Mise à jour des libellés
		for (Parameter p : getParameters()) {
			// Only a parameter whose label is exactly H gets H replaced by the source name, and H
			// is passed to replaceAll as a regular expression.
			if (H.equals(p.getLabel())) {
				p.setLibelleHtml(p.getHtmlLabel().replaceAll(H, pFluxVidange.getSource().getName())); 
				p.setLabel(p.getShortName().replaceAll(H, pFluxVidange.getSource().getName()));
			}
			// Every parameter, k included, is then relabelled with its short name plus the flux
			// name minus its first character. It also gets the flux HTML suffix from <sub> onward,
			// which must be present.
			p.setLabel(p.getShortName() + fFluxVidange.getName().substring(1));
			p.setLibelleHtml(p.getHtmlLabel() + fFluxVidange.getHtmlLabel().substring(fFluxVidange.getHtmlLabel().indexOf("<sub>"))); //$NON-NLS-1$
		}
	}

	/**
	 * Reset du simulateur d'hystérésis
	 */
	@Override
	public void reset() {
		fHysteresis.reset();
	}

	/**
	 * Initialisation des paramètres de la loi
	 * 
	 */
	private void initParametres() {
		fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, //$NON-NLS-1$ //$NON-NLS-2$
				TypeInit.LOG, Dimension.K, 0.01d, 1d);
		fK.setValue(0.1d);
		fParameters.add(fK);
		for (Parameter parameter : fHysteresis.getParameters()) {
			fParameters.add(parameter);
		}
		// The bound of 1e-15 sits just above zero, and the validator is added after k joins the
		// list.
		fK.addValidator(new RangeValidator(1e-15, true, null, false));
	}

	@Override
	public TypeLoiVidange getType() {
		return TypeLoiVidange.RAPIDE;
	}

	@Override
	public SensLoiVidange getSens() {
		return SensLoiVidange.ALLER;
	}

	@Override
	public String getName() {
		return Messages.getString("LoiHysteresis.6"); //$NON-NLS-1$
	}

	@Override
	public String detail() {
		StringBuilder sb = new StringBuilder(getName());
		sb.append("\n"); //$NON-NLS-1$
		sb.append("  - " + K + " : ").append(fK).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(fHysteresis.detail());
		return sb.toString();
	}

	@Override
	public String getToolTip(String pDe, String pA) {
		String dh = fFluxVidange.getSource().getHtmlLabel() + "-" + fHysteresis.getE().getHtmlLabel(); //$NON-NLS-1$
		String msg = fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() + "(" + dh + ")<sup>" + fHysteresis.getAlpha().getHtmlLabel() + "</sup>" + "<br/>" + //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("LoiHysteresis.11") + " " + pDe + " " +   //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("LoiHysteresis.14") + " " + "C and/or S"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// With D active the text follows Hysteresis.majEtat: for E=2 and D=1, flow starts once the
		// height exceeds 3 and stops once it drops below 2. Without D, the hysteresis term is the
		// height above E raised to alpha, or the plain height when alpha is unchecked.
		if (getHysteresis().getD().isActive()) {
			msg += ".<br/>Activation threshold: E<sub>hy</sub>+D<sub>hy</sub>. Deactivation threshold : E<sub>hy</sub>.<br/>See user manual."; //$NON-NLS-1$
		} else {
			msg += ", enabled above threshold E<sub>hy</sub>.<br/>" + fHysteresis.getAlpha().getHtmlLabel() + "=1 if not checked."; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return msg;
	}

	@Override
	public boolean needsAlwaysCompute() {
		return false;
	}

	/**
	 * @return true si l'hystéresis a un seuil de désactivation
	 */
	public boolean isDActive() {
		// This flag picks the branch in Hysteresis.valeur: a plain threshold law when false, an
		// on/off state updated once per time step when true.
		return fHysteresis.getD().isActive();
	}

	/**
	 * @return l'hystéresis
	 */
	protected Hysteresis getHysteresis() {
		return fHysteresis;
	}
}
