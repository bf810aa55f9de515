/*
 * Defines a discharge law of type LENTE and direction ALLER with two parameters, k and n, built
 * once by the constructor and kept in the inherited parameter list. setFluxVidange binds the law
 * to a flow and renames each parameter after that flow, so labels are only final after that call.
 * reset does nothing and needsAlwaysCompute returns false.
 */
package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;

public class NashFallLaw extends AbstractDischargeLaw {
	/** Intitulé pour affichage du paramètre k. */
	public static final String K = Messages.getString("LoiLineaire.0");

	/** Identifiant de l'attribut spécifiant k. */
	public static final String ATTR_K = "k";

	/** Identifiant de l'attribut spécifiant n. */
	public static final String ATTR_N = "n";

	/** Coefficient k. */
	private Parameter fK;

	/** Coefficient n. */
	private Parameter fN;

	public NashFallLaw() {
		fParameters = new ParameterList();
		initParametres();
	}

	@Override
	public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
		fFluxVidange = pFluxVidange;
		for (Parameter p : this.getParameters()) {
			// The flow name must be non-empty and its HTML label must contain "<sub>": the first
			// character of the name is dropped and the rest appended, and the HTML label from
			// "<sub>" on is appended, so otherwise substring throws.
			p.setLabel(p.getShortName() + fFluxVidange.getName().substring(1));
			p.setLibelleHtml(p.getHtmlLabel() + fFluxVidange.getHtmlLabel().substring(fFluxVidange.getHtmlLabel().indexOf("<sub>")));
		}
	}

	@Override
	public void reset() {
		// Vide
	}

	/**
	 * Initialisation des paramètres.
	 */
	private void initParametres() {
		// k starts at 0.01, with a logarithmic initial range of 0.001 to 0.1.
		fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, TypeInit.LOG, Dimension.K, 0.001, 0.1);
		fK.setValue(0.01);
		// n starts at 2, with a linear (DEFAULT) initial range of 2 to 3.
		fN = new Parameter(ATTR_N, "n", "<i>n</i>", true, false, TypeInit.DEFAULT, Dimension.NONE, 2, 3.);
		fN.setValue(2.);

		// n is added before k, so the parameter list lists n first.
		fParameters.add(fN);
		fParameters.add(fK);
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
		return Messages.getString("LoiLineaire.5");
	}

	@Override
	public String detail() {
		final StringBuilder sb = new StringBuilder(this.getName());
		sb.append("\n");
		// The detail text gives the law name and k only.
		sb.append("  - " + K + " : ").append(fK);
		return sb.toString();
	}

	@Override
	public String getToolTip(final String pDe, final String pA) {
		return "TODO";
	}

	public Parameter getK() {
		return fK;
	}

	public Parameter getN() {
		return fN;
	}

	@Override
	public boolean needsAlwaysCompute() {
		return false;
	}
}
