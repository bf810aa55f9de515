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

import java.util.List;

/**
 * Flux de vidange rapide.
 * 
 */
public class LoiSeuil extends AbstractDischargeLaw {
	/** Intitulé pour affichage du paramètre k. */
	public static final String K = Messages.getString("LoiSeuil.k");

	/** Intitulé pour affichage du paramètre seuil. */
	public static final String SEUIL = Messages.getString("LoiSeuil.E");

	/** Intitulé pour l'affichage du paramètre alpha. */
	public static final String ALPHA = Messages.getString("LoiSeuil.alpha");

	/** Identifiant de l'attribut spécifiant k. */
	public static final String ATTR_K = "k";

	/** Identifiant de l'attribut spécifiant le seuil max. */
	public static final String ATTR_EMAX = "Emax";

	/** Identifiant de l'attribut spécifiant seuil. */
	public static final String ATTR_E = "threshold";

	/** Identifiant de l'attribut spécifiant alpha. */
	public static final String ATTR_ALPHA = "alpha";

	/** Coefficient k. */
	private Parameter fK;

	/** Seuil de départ du flux. */
	private Parameter fSeuil;

	/** Exposant alpha. */
	private Parameter fAlpha;

	/** Seuil max. */
	private Parameter fEmax;

	/** Place Emax dans les paramètres. */
	private final boolean fGereEmax;

	/**
	 * Constructeur.
	 * 
	 * @param pK
	 *            Coefficient de vidange
	 * @param pSeuil
	 *            Seuil de séparation des flux
	 * @param pGereEmax
	 *            True si l'on doit avoir un Emax
	 */
	public LoiSeuil(final double pK, final double pSeuil, final boolean pGereEmax) {
		// Created first because initParametres adds every parameter to this list.
		fParameters = new ParameterList();
		// Must be set before initParametres, which reads it to decide whether Emax is added.
		fGereEmax = pGereEmax;
		initParametres();
		// Runs after initParametres so the caller's k and threshold replace the defaults of 0.1
		// and 0.
		fK.setValue(pK);
		fSeuil.setValue(pSeuil);
	}

	/**
	 * Constructeur sans Emax.
	 * 
	 * @param pK
	 *            Coefficient de vidange
	 * @param pSeuil
	 *            Seuil de séparation des flux
	 */
	public LoiSeuil(final double pK, final double pSeuil) {
		this(pK, pSeuil, false);
	}

	@Override
	public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
		fFluxVidange = pFluxVidange;
		for (Parameter p : this.getParameters()) {
			// Only the threshold parameter, matched by its display label, has that label text
			// replaced by the source name.
			if (SEUIL.equals(p.getLabel())) {
				p.setLibelleHtml(p.getHtmlLabel().replaceAll(SEUIL, pFluxVidange.getSource().getName()));
				p.setLabel(p.getShortName().replaceAll(SEUIL, pFluxVidange.getSource().getName()));
			}

			// Unlike LoiLineaire, there is no guard for an empty flow name, so an empty name makes
			// substring(1) throw; a missing "<sub>" in the HTML label makes the next line throw
			// too.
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
		fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, TypeInit.LOG, Dimension.K, 0.01, 1.);
		fK.setValue(.1);
		fParameters.add(fK);
		fSeuil = new Parameter(ATTR_E, SEUIL, "<i>" + SEUIL + "</i>", true, false, TypeInit.DEFAULT, Dimension.HEIGHT, 0., 200.);
		fParameters.add(fSeuil);
		// The threshold cannot be negative; k must be at least 1e-15, and alpha strictly positive.
		fSeuil.addValidator(new RangeValidator(0., true, null, false));
		fAlpha = new Parameter(ATTR_ALPHA, ALPHA, "<i>" + Messages.getString("LoiSeuil.2") + "</i>", false, true, TypeInit.LOG, Dimension.NONE, 0.2, 4);
		fAlpha.setValue(1.);
		fParameters.add(fAlpha);
		fAlpha.addValidator(new RangeValidator(0., false, null, false));
		if (fGereEmax) {
			// Emax has no validator, only the initial range 0 to 200.
			fEmax = new Parameter(ATTR_EMAX, "Emax", "<i>E</i><sup>max</sup>", false, true, TypeInit.DEFAULT, Dimension.HEIGHT, .0, 200.);
			fParameters.add(fEmax);
		}

		fK.addValidator(new RangeValidator(1.e-15, true, null, false));
	}

	@Override
	public List<Parameter> getParameters() {
		return fParameters.list();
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
		return Messages.getString("LoiSeuil.9");
	}

	@Override
	public String detail() {
		final StringBuilder sb = new StringBuilder(this.getName());
		sb.append("\n");
		sb.append("  - " + K + " : ").append(fK).append("\n");
		sb.append("  - " + SEUIL + " : ").append(fSeuil);
		return sb.toString();
	}

	@Override
	public String getToolTip(final String pDe, final String pA) {
		// The tooltip formula is k times (source minus threshold) to the power alpha.
		final String dh = fFluxVidange.getSource().getHtmlLabel() + "-" + fSeuil.getHtmlLabel();
		return Messages.getString("LoiSeuil.14") + " " + pDe + " " + Messages.getString("LoiSeuil.17") + " " + pA + ", "
				+ Messages.getString("LoiSeuil.20").replaceAll("@@source", fFluxVidange.getSource().getName()) + "<br/>" + fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() + "(" + dh + ")<sup>"
				+ fAlpha.getHtmlLabel() + "</sup><br/>(" + fAlpha.getHtmlLabel() + "=1 if not checked)";
	}

	@Override
	public boolean needsAlwaysCompute() {
		return false;
	}
}
