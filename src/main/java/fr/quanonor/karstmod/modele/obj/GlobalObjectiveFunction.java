/*
 * Combines two objective functions into the score w * obj1 + (1 - w) * obj2. Loading properties or
 * changing a descriptor rebuilds both functions through the factory and notifies listeners. For a
 * run, the five-argument init rebuilds them on the run's periods and creates the result list.
 * computeAndSave then scores each RunResult and keeps scores at or above the threshold. activateZ
 * can switch off objectives on the piezometric element and later restore the earlier state from
 * fOld.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.run.model.RunResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Critère multi-objectifs. Basé sur deux objectifs dont la combinaison est définie par "w" :
 * <code>Obj = w * f1 + (1 - w) * f2</code>
 */
public class GlobalObjectiveFunction implements Observable {
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

	private static final String KEY_W = "w";
	private static final String KEY_FUNCTION1 = "f1.";
	private static final String KEY_FUNCTION2 = "f2.";
	public static final String ATTR_ALL = "all";

	private ObjectiveFunctionDescriptor fFunctionDescriptor1;
	private ObjectiveFunctionDescriptor fFunctionDescriptor2;
	private Double fW;
	private AbstractObjectiveFunction fFunction1;
	private AbstractObjectiveFunction fFunction2;
	/**
	 * Created only by the run-time init, so save and computeAndSave need that init to have run
	 * first.
	 */
	private WobjResultList fWobjResults;
	private double fWobjMin;
	/**
	 * Snapshot taken by activateZ before piezometric objectives are turned off, used to restore
	 * flags and weight; each rebuild through init clears it.
	 */
	private GlobalObjectiveFunction fOld;

	private final ArrayList<InvalidationListener> fListeners;

	public GlobalObjectiveFunction(ObjectiveFunctionDescriptor pFunctionDescriptor1,
			ObjectiveFunctionDescriptor pFunctionDescriptor2, double pW) {
		fFunctionDescriptor1 = pFunctionDescriptor1;
		fFunctionDescriptor2 = pFunctionDescriptor2;
		fW = pW;

		fListeners = new ArrayList<>();

		init();
	}

	public GlobalObjectiveFunction() {
		this(
			new ObjectiveFunctionDescriptor(null, null, NSE.class, "Q", WobjDataConverter.IDENTITY),
			new ObjectiveFunctionDescriptor(null, null, NSE.class, "Q", WobjDataConverter.IDENTITY),
			1D);
	}

	public GlobalObjectiveFunction(Properties pProperties, String pPrefixe) throws Exception {
		this();
		load(pProperties, pPrefixe);
	}

	public void load(Properties pProperties, String pPrefixe) throws Exception {
		// Only the weight key is required; missing descriptor keys fall back to the defaults in
		// the descriptors' own load.
		for (String key : new String[] { KEY_W })
			if (!pProperties.containsKey(pPrefixe + key))
				throw new Exception(Messages.getString("JRunParams.17") + " : " + pPrefixe + key);

		fFunctionDescriptor1.load(pProperties, pPrefixe + KEY_FUNCTION1);
		fFunctionDescriptor2.load(pProperties, pPrefixe + KEY_FUNCTION2);

		fW = Double.valueOf(pProperties.getProperty(pPrefixe + KEY_W, String.valueOf(fW)));

		init();
	}

	public void save(Properties pProperties, String pPrefixe) {
		fFunctionDescriptor1.save(pProperties, pPrefixe + KEY_FUNCTION1);
		fFunctionDescriptor2.save(pProperties, pPrefixe + KEY_FUNCTION2);

		pProperties.setProperty(pPrefixe + KEY_W, String.valueOf(fW));
	}

	public void setW(Double pW) {
		if (fW != pW) {
			fW = pW;
			fireChanged();
		}
	}

	public void setFunctionDescriptor1(ObjectiveFunctionDescriptor pFunctionDescriptor1) {
		// Descriptor equality ignores the active flag, so a descriptor differing only in that flag
		// rebuilds nothing and fires no event.
		if (!pFunctionDescriptor1.equals(fFunctionDescriptor1)) {
			fFunctionDescriptor1 = pFunctionDescriptor1;
			init();
		}
	}

	public void setFunctionDescriptor2(ObjectiveFunctionDescriptor pFunctionDescriptor2) {
		if (!pFunctionDescriptor2.equals(fFunctionDescriptor2)) {
			fFunctionDescriptor2 = pFunctionDescriptor2;
			init();
		}
	}

	public AbstractObjectiveFunction getFunction1() {
		return fFunction1;
	}

	public AbstractObjectiveFunction getFunction2() {
		return fFunction2;
	}

	public Double getW() {
		return fW;
	}

	public ObjectiveFunctionDescriptor getFunctionDescriptor1() {
		return fFunctionDescriptor1;
	}

	public ObjectiveFunctionDescriptor getFunctionDescriptor2() {
		return fFunctionDescriptor2;
	}

	private void init() {
		// Functions built with no periods are enough for names and labels; they get real periods
		// only in the run-time init.
		fFunction1 = ObjectiveFunctionFactory.createFunction(fFunctionDescriptor1, new ArrayList<StageBounds>());
		fFunction2 = ObjectiveFunctionFactory.createFunction(fFunctionDescriptor2, new ArrayList<StageBounds>());

		fOld = null;
		fireChanged();
	}

	/**
	 * Initialisation des deux fonctions sur les périodes données et de la liste des résultats.
	 * 
	 * @param pValeursObserveesQ
	 * @param pPeriodes
	 * @param pNMax
	 * @param pWobjMin
	 * @param ioShift
	 */
	public void init(double[] pValeursObserveesQ, List<StageBounds> pPeriodes, int pNMax, double pWobjMin, int ioShift) {
		fWobjMin = pWobjMin;

		fFunction1 = ObjectiveFunctionFactory.createFunction(fFunctionDescriptor1, pPeriodes);
		fFunction2 = ObjectiveFunctionFactory.createFunction(fFunctionDescriptor2, pPeriodes);
		// The observed values given here stay in use only for discharge objectives; compute
		// reinitialises the others from each result's observed Z values.
		fFunction1.init(pValeursObserveesQ, ioShift);
		fFunction2.init(pValeursObserveesQ, ioShift);

		// Per-objective values are kept only when the weight is strictly between 0 and 1, matching
		// what save adds.
		fWobjResults = new WobjResultList(pNMax, getW() != 0 && getW() != 1);
	}

	public WobjResult compute(RunResult pResult) {
		double res = 0D;

		double obj1 = 0D;
		double obj2 = 0D;

		// A zero-weighted objective is not evaluated and counts as 0, so w = 1 skips the second
		// function and w = 0 skips the first.
		if (fW != 0) {
			if (fFunctionDescriptor1.getElementName().equals(Messages.getString("discharge.varName")))
				obj1 = fFunction1.computeValue(pResult.getQSimulatedValues());
			else
				obj1 = fFunction1.computeValue(pResult.getZObservedValues(), pResult.getZSimulatedValues());

		}
		if (fW != 1) {
			if (fFunctionDescriptor2.getElementName().equals(Messages.getString("discharge.varName")))
				obj2 = fFunction2.computeValue(pResult.getQSimulatedValues());
			else
				obj2 = fFunction2.computeValue(pResult.getZObservedValues(), pResult.getZSimulatedValues());
		}
		// Example: w = 0.7, obj1 = 0.8 and obj2 = 0.6 give 0.56 + 0.18 = 0.74.
		res = fW * obj1 + (1 - fW) * obj2;

		return new WobjResult(res, obj1, obj2);
	}

	/**
	 * Stockage en mémoire des tirages.
	 * 
	 * @param pResult
	 */
	public void save(WobjResult pResult) {
		// A NaN score fails this comparison and is not stored.
		if (pResult.getRes() >= fWobjMin) {
			fWobjResults.addValue(pResult.getRes());
			if (fW != 0D && fW != 1D) {
				fWobjResults.addObjValues(pResult.getObj1(), pResult.getObj2());
			}
		}
	}

	/**
	 * Synchronized so that evaluation, which can reinitialise the shared function objects, and the
	 * append to the shared result list form one step when called from several threads.
	 */
	public synchronized WobjResult computeAndSave(RunResult pResult) {
		WobjResult wobjResult = compute(pResult);
		save(wobjResult);

		return wobjResult;
	}

	@Override
	public String toString() {
		if (fW == null)
			return "undefined";

		StringBuilder sb = new StringBuilder("<html>");

		// An objective is shown alone only when its weight is exactly 1 or 0 and its descriptor is
		// active; otherwise both names are shown with their weights.
		if (fW == 1D && fFunctionDescriptor1.isActive())
			sb.append(fFunction1.getName());
		else if (fW == 0D && fFunctionDescriptor2.isActive()) 
			sb.append(fFunction2.getName());
		else {
			sb.append(DECIMAL_FORMAT.format(fW));
			sb.append(fFunction1.getName());
			sb.append(" + ");
			sb.append(DECIMAL_FORMAT.format(1 - fW));
			sb.append(fFunction2.getName());
		}

		sb.append("</html>");

		return sb.toString();
	}

	public GlobalObjectiveFunction clone() {
		return new GlobalObjectiveFunction(fFunctionDescriptor1.clone(), fFunctionDescriptor2.clone(), fW);
	}

	public WobjResultList getWobjResults() {
		return fWobjResults;
	}

	/**
	 * Détermine si un élément donné est pris en compte dans au moins un des objectifs de cette fonction globale.
	 * 
	 * @param pElementName
	 * @return
	 */
	public boolean isUsed(String pElementName) {
		// A null weight, which activateZ sets when no objective is active, makes every element
		// unused.
		return fW != null && (fW != 0 && pElementName.equals(fFunctionDescriptor1.getElementName()) ||
				fW != 1 && pElementName.equals(fFunctionDescriptor2.getElementName()));
	}

	/**
	 * Active ou désactive les objectifs portant sur l'élément piezo.varName. La méthode ne fait rien
	 * si l'élément est déjà dans l'état demandé (utilisé ou non).
	 * 
	 * @param pActive
	 */
	public void activateZ(Boolean pActive) {
		String old = toString();

		String elementName = Messages.getString("piezo.varName");
		// The branch runs only when the requested state differs from the current one: deactivate
		// when the element is used, reactivate when it is not.
		if ((pActive || isUsed(elementName)) && (!pActive || !isUsed(elementName))) {
			if (!pActive) {
				// The snapshot is taken before any flag changes, and clone copies the active
				// flags, so it records the state to return to.
				fOld = clone();
				if (elementName.equals(fFunctionDescriptor1.getElementName()))
					fFunctionDescriptor1.setActive(pActive);
				if (elementName.equals(fFunctionDescriptor2.getElementName()))
					fFunctionDescriptor2.setActive(pActive);

			}
			else if (fOld != null) {
				fFunctionDescriptor1.setActive(fOld.fFunctionDescriptor1.isActive());
				fFunctionDescriptor2.setActive(fOld.fFunctionDescriptor2.isActive());
				fW = fOld.getW();
			}
			// With exactly one active descriptor the weight moves fully onto it (1 for the first,
			// 0 for the second); with none active it becomes null, which toString shows as
			// undefined.
			if (!fFunctionDescriptor1.isActive() || !fFunctionDescriptor2.isActive())
				fW = fFunctionDescriptor1.isActive() ? Double.valueOf(1D) : (fFunctionDescriptor2.isActive() ? Double.valueOf(0D) : null);

			// Listeners are notified only when the displayed label differs from the one captured
			// on entry.
			if (!old.equals(toString()))
				fireChanged();
		}
	}

	@Override
	public int hashCode() {
		// Hash and equality cover only the two descriptors and the weight; functions, results,
		// snapshot and listeners are left out.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fFunctionDescriptor1 == null) ? 0 : fFunctionDescriptor1.hashCode());
		result = prime * result
				+ ((fFunctionDescriptor2 == null) ? 0 : fFunctionDescriptor2.hashCode());
		result = prime * result + ((fW == null) ? 0 : fW.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GlobalObjectiveFunction other = (GlobalObjectiveFunction) obj;
		if (fFunctionDescriptor1 == null) {
			if (other.fFunctionDescriptor1 != null)
				return false;
		} else if (!fFunctionDescriptor1.equals(other.fFunctionDescriptor1))
			return false;
		if (fFunctionDescriptor2 == null) {
			if (other.fFunctionDescriptor2 != null)
				return false;
		} else if (!fFunctionDescriptor2.equals(other.fFunctionDescriptor2))
			return false;
		if (fW == null) {
			if (other.fW != null)
				return false;
		} else if (!fW.equals(other.fW))
			return false;
		return true;
	}

	@Override
	public void addListener(InvalidationListener pListener) {
		fListeners.add(pListener);
	}

	@Override
	public void removeListener(InvalidationListener pListener) {
		fListeners.remove(pListener);
	}

	private void fireChanged() {
		for (InvalidationListener listener : fListeners)
			listener.invalidated(this);
	}
}
