package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.InvertedParent;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

/**
 * Flux de vidange linéaire.
 * 
 */
public class LoiLineaire extends AbstractDischargeLaw {
	/** Intitulé pour affichage du paramètre k. */
	public static final String K = Messages.getString("LoiLineaire.0");

	/** Intitulé pour affichage du paramètre alpha. */
	public static final String ALPHA = Messages.getString("LoiLineaire.2");

	/** Intitulé pour affichage du paramètre X. */
	public static final String X = Messages.getString("LoiLineaire.3");

	/** Identifiant de l'attribut spécifiant k. */
	public static final String ATTR_K = "k";

	/** Identifiant de l'attribut spécifiant alpha. */
	public static final String ATTR_ALPHA = "alpha";

	/** Identifiant de l'attribut spécifiant x. */
	public static final String ATTR_X = "x";

	/** Coefficient k. */
	private Parameter fK;

	/** Exposant alpha. */
	private Parameter fAlpha;

	/** Coefficient X. */
	private Parameter fX;

	/** Flux de vidange source (si X != null). */
	private final ClassicalDischargeFlow fXSource;

	/** Valeur minimale possible pour le flux de vidange ? */
	private final double fMin;

	/**
	 * Constructeur.
	 * 
	 * @param pK
	 *            Coefficient de vidange
	 */
	public LoiLineaire(final double pK) {
		// Passes the most negative finite double as the floor, so the minimum never clips a real
		// discharge value in practice.
		this(pK, -Double.MAX_VALUE);
	}

	/**
	 * Constructeur (Xsource == null).
	 * 
	 * @param pK
	 *            Coefficient de vidange
	 * @param pMin
	 *            Valeur minimale souhaitable pour le flux de vidange
	 */
	public LoiLineaire(final double pK, final double pMin) {
		// fMin and fXSource are assigned before initParametres, which branches on fXSource; left
		// null here, only k and alpha are created.
		fMin = pMin;
		fXSource = null;
		fParameters = new ParameterList();
		initParametres();
		// Runs after initParametres, which sets k to 0.1; calling it earlier would let that
		// default overwrite the caller's value.
		fK.setValue(pK);
	}

	/**
	 * Constructeur (Xsource != null).
	 * 
	 * @param pK
	 *            Coefficient de vidange
	 * @param pMin
	 *            Valeur minimale souhaitable pour le flux de vidange
	 * @param pXSource
	 *            Flux de vidange qui peut servir à spécifier
	 */
	public LoiLineaire(final double pK, final double pMin, final ClassicalDischargeFlow pXSource) {
		fMin = pMin;
		fXSource = pXSource;
		fParameters = new ParameterList();
		initParametres();
		fK.setValue(pK);
		// fX exists only because fXSource was set before initParametres; with a null source this
		// line would throw on a null fX.
		fX.getParentsHandler().addParent(fXSource);
	}

	@Override
	public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
		fFluxVidange = pFluxVidange;
		for (Parameter p : this.getParameters()) {
			// The flow name's first character is dropped and the rest appended to each short name;
			// an empty name leaves the label unchanged instead of failing in substring.
			p.setLabel(p.getShortName() + (fFluxVidange.getName().length() > 0 ? fFluxVidange.getName().substring(1) : ""));
			// Appends the flow's HTML label from "<sub>" onward; if that label has no "<sub>",
			// indexOf gives -1 and substring throws.
			p.setLibelleHtml(p.getHtmlLabel() + (fFluxVidange.getName().length() > 0 ? fFluxVidange.getHtmlLabel().substring(fFluxVidange.getHtmlLabel().indexOf("<sub>")) : ""));
		}
	}

	@Override
	public void reset() {
		// Vide
	}

	/**
	 * Initialisation des paramètres. Si une source X est donnée, le paramètre
	 * X est ajouté et k et alpha en dépendent de façon inversée.
	 */
	private void initParametres() {
		if (fXSource != null) {
			// X is kept in the closed range 0 to 1 and starts at 0.5.
			fX = new Parameter(ATTR_X, X, "<i>" + Messages.getString("LoiLineaire.3") + "</i>", false, true, TypeInit.DEFAULT, Dimension.NONE, 0, 1);
			fX.setValue(.5);
			fParameters.add(fX);
			fX.addValidator(new RangeValidator(0., true, 1., true));

			fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, TypeInit.LOG, Dimension.K, 0.0001, 0.01);
			fParameters.add(fK);
			fAlpha = new Parameter(ATTR_ALPHA, ALPHA, "<i>" + Messages.getString("LoiLineaire.1") + "</i>", false, true, TypeInit.LOG, Dimension.NONE, 0.2, 4);
			fParameters.add(fAlpha);
			fAlpha.addValidator(new RangeValidator(0., false, null, false));
			// When X is toggled, each of k and alpha writes its own isActive() back into its
			// active property, so the dependency on X shown below is refreshed.
			fX.selectedProperty().addListener((observable, oldValue, newValue) -> {
				fK.activeProperty().set(fK.isActive());
				fAlpha.activeProperty().set(fAlpha.isActive());
			});
			// Inverted parents tie k and alpha to the opposite state of X, so they are used only
			// while X is not selected.
			fK.getParentsHandler().addParent(new InvertedParent(fX));
			fAlpha.getParentsHandler().addParent(new InvertedParent(fX));
		} else {
			fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, TypeInit.LOG, Dimension.K, 0.0001, 0.01);
			fParameters.add(fK);
			fAlpha = new Parameter(ATTR_ALPHA, ALPHA, "<i>" + Messages.getString("LoiLineaire.1") + "</i>", false, true, TypeInit.LOG, Dimension.NONE, 0.2, 4);
			fParameters.add(fAlpha);
			fAlpha.addValidator(new RangeValidator(0., false, null, false));
		}
		// These defaults apply to both branches; the constructor then overwrites k with the value
		// it was given.
		fK.setValue(0.1);
		fAlpha.setValue(1.);

		// k must be at least 1e-15, so it stays strictly positive; alpha must be strictly positive
		// with no upper bound.
		fK.addValidator(new RangeValidator(1.e-15, true, null, false));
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
		sb.append("  - " + K + " : ").append(fK);
		return sb.toString();
	}

	@Override
	public String getToolTip(final String pDe, final String pA) {
		final String dh = fFluxVidange.getSource().getHtmlLabel();
		if (fXSource != null) {
			// With an X source, the tooltip shows both forms: a fraction X of the source flow, or
			// k times the power law floored at fMin.
			return Messages.getString("LoiLineaire.9") + " " + pDe + " " + Messages.getString("LoiLineaire.12") + " " + pA + "<br/>if " + fX.getHtmlLabel() + "is checked<br/>&#009;"
					+ fFluxVidange.getHtmlLabel() + "=" + fX.getHtmlLabel() + fXSource.getHtmlLabel() + "<br/>else<br/>&#009;" + fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() + "max(sgn(" + dh + ")|"
					+ dh + "|<sup>" + fAlpha.getHtmlLabel() + "</sup>, " + fMin + ")<br/>(" + fAlpha.getHtmlLabel() + "=1 if not checked)";
		}
		String cplt = "";
		// The note on h > 0 appears only when the source is a reservoir whose classical config has
		// an active hmin.
		if (fFluxVidange.getSource() instanceof Reservoir) {
			Parameter hMin = ((ClassicalReservoirConfig) ((Reservoir) fFluxVidange.getSource()).getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
			if (hMin != null && hMin.isActive()) {
				cplt = " enabled for " + dh + ">0";
			}
		}
		return Messages.getString("LoiLineaire.9") + " " + pDe + " " + Messages.getString("LoiLineaire.12") + " " + pA + "<br/>" + fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() + dh
				+ "<sup>" + fAlpha.getHtmlLabel() + "</sup>" + cplt + "<br/>(" + fAlpha.getHtmlLabel() + "=1 if not checked)";
	}

	public Parameter getK() {
		return fK;
	}

	public Parameter getAlpha() {
		return fAlpha;
	}

	public Parameter getX() {
		return fX;
	}

	@Override
	public boolean needsAlwaysCompute() {
		return false;
	}
}
