package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.TypeInit;

import java.util.List;

/**
 * Gestion d'une hystérésis.
 */
public class Hysteresis implements IParametrable {

	public static final String E = Messages.getString("Hysteresis.0"); //$NON-NLS-1$
	public static final String D = Messages.getString("Hysteresis.1"); //$NON-NLS-1$
	public static final String ALPHA = Messages.getString("Hysteresis.2"); //$NON-NLS-1$
	public static final String ATTR_E = "E"; //$NON-NLS-1$
	public static final String ATTR_D = "DE"; //$NON-NLS-1$
	public static final String ATTR_ALPHA = "alpha"; //$NON-NLS-1$
	public static final String ATTR_EMAX = "Emax"; //$NON-NLS-1$

	/** Paramètre Emin */
	private Parameter fE;
	/** Paramètre D */
	private Parameter fD;
	/** Paramètre alpha : exposant de la loi de vidange */
	private Parameter fAlpha;
	/** Paramètre Emax (interpolation) */
	private Parameter fEmax;
	/** Emax utilisé pour l'interpolation ? */
	private final boolean fGereEmax;

	/** Hystérésis activée ? */
	private boolean fActive = false;

	private final ParameterList fParameters = new ParameterList();
	private int fDernierIndice;

	/**
	 * Constructeur
	 * 
	 * @param pE
	 *            Seuil de désactivation de l'hystérésis
	 * 
	 * @param pD
	 *            Écart donnant le seuil d'activation de l'hystérésis (E + D)
	 * @param pAlpha
	 *            Exposant de la loi de vidange
	 * @param pGereEmax
	 *            Gestion du max de E (interpolation)
	 */
	public Hysteresis(double pE, double pD, double pAlpha, boolean pGereEmax) {
		// Must be set before initParametres, which reads it to decide whether Emax is created.
		fGereEmax = pGereEmax;
		initParametres();
		fE.setValue(pE);
		fD.setValue(pD);
		fAlpha.setValue(pAlpha);
	}

	/**
	 * Initialisation des paramètres
	 */
	private void initParametres() {
		// E must be non-negative; the validator includes 0.
		fE = new Parameter(ATTR_E, E, "<i>" + E + "</i>", true, false, //$NON-NLS-1$ //$NON-NLS-2$
				TypeInit.DEFAULT, Dimension.HEIGHT, 0d, 200d);
		fE.addValidator(new RangeValidator(0d, true, null, false));
		fParameters.add(fE);
		if (fGereEmax) {
			fEmax = new Parameter(ATTR_EMAX, "Emax", //$NON-NLS-1$
					"<i>E</i><sup>max</sup>", false, true, //$NON-NLS-1$
					TypeInit.DEFAULT, Dimension.HEIGHT, 0d, 200d);
			fParameters.add(fEmax);
		}
		fAlpha = new Parameter(ATTR_ALPHA, ALPHA,
				"<i>" + Messages.getString("Hysteresis.11") + "</i>", true, //$NON-NLS-1$ //$NON-NLS-2$
				true, TypeInit.DEFAULT, Dimension.NONE, 1d, 4d);
		// Alpha defaults to 1, so an unchecked alpha gives a linear law.
		fAlpha.setValue(1d);
		// Alpha must be strictly positive.
		fAlpha.addValidator(new RangeValidator(0d, false, null, false));
		fD = new Parameter(ATTR_D, D, "<i>" + D + "</i>", true, true, //$NON-NLS-1$ //$NON-NLS-2$
				TypeInit.DEFAULT, Dimension.HEIGHT, 0d, 50d);
		// Parameters are listed as E, Emax (if handled), D, then alpha; that is the order callers
		// see.
		fParameters.add(fD);
		fParameters.add(fAlpha);
	}

	/**
	 * Remise à zéro de l'état de l'hystérésis
	 */
	public void reset() {
		fActive = false;
		// -1 makes the next call at step 0 the first state record.
		fDernierIndice = -1;
	}

	/**
	 * Valeur des débits de vidange compte tenu de l'état de l'hystérésis...
	 * 
	 * @param pHauteur
	 *            Hauteur sur laquelle s'appliquent les débits
	 * @param pT
	 *            Pas de temps de calcul
	 * @return la valeur des débits de vidange
	 */
	public double valeur(double pHauteur, int pT) {
		// Height above the deactivation threshold E; at or below E the discharge is always zero,
		// whatever the state.
		double dh = pHauteur - fE.getValue();
		if (dh <= 0d && !fD.isActive()) {
			return 0d;
		}
		// Without D there is no hysteresis: flow is (h-E)^alpha as soon as h exceeds E, e.g. h=5,
		// E=3, alpha=2 gives 4.
		if (!fD.isActive()) {
			if (fAlpha.isActive()) {
				return Math.pow(dh, fAlpha.getValue());
			}
			return dh;
		}
		// Calcul : on assure au maximum une mise à jour de l'état par pas de
		// temps, sauf s'il s'agit du temps initial
		if (pT == fDernierIndice + 1) {
			// T0 => pas de mise à jour de l'état ici
			if (fDernierIndice != -1) {
				majEtat(pHauteur);
			}
			fDernierIndice = pT;
		}
		// Between E and E+D the result depends on the state: zero if not yet activated,
		// (h-E)^alpha if still active from a higher level.
		if (fActive && dh > 0d) {
			if (fAlpha.isActive()) {
				return Math.pow(dh, fAlpha.getValue());
			}
			return dh;
		}
		return 0d;
	}

	/**
	 * Mise à jour de l'état si nécessaire
	 * 
	 * @param pHauteur
	 *            Hauteur utilisée pour la mise à jour
	 */
	public void majEtat(double pHauteur) {
		// Deactivates strictly below E and activates strictly above E+D; heights in between keep
		// the previous state.
		if (fActive && pHauteur < fE.getValue()) {
			fActive = false;
		} else if (!fActive && pHauteur > fE.getValue() + fD.getValue()) {
			fActive = true;
		}
	}

	/**
	 * 
	 * @return l'état de l'hystérésis
	 */
	public boolean isActive() {
		return fActive;
	}

	@Override
	public List<Parameter> getParameters() {
		return fParameters.list();
	}

	@Override
	public Parameter getParameter(String pName) {
		return fParameters.getByName(pName);
	}

	@Override
	public ParamChoiceType getParamChoiceType() {
		// Par défaut
		return ParamChoiceType.CHECK;
	}

	/**
	 * Retourne une description de l'hystérésis pour les rapports
	 * 
	 * @return une description de l'hystérésis pour les rapports
	 */
	public String detail() {
		StringBuilder sb = new StringBuilder();
		// Emax is not part of the report.
		sb.append("  - " + E + " : ").append(fE).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("  - " + D + " : ").append(fD).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("  - " + ALPHA + " : ").append(fAlpha); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}

	/**
	 * @return le paramètre D
	 */
	public Parameter getD() {
		return fD;
	}

	/**
	 * @return le paramètre alpha
	 */
	public Parameter getAlpha() {
		return fAlpha;
	}

	/**
	 * @return le paramètre Emin
	 */
	public Parameter getE() {
		return fE;
	}

}
