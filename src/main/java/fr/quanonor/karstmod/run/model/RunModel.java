/*
 * Wraps a reservoir model so it can be run many times with different parameter values, as a
 * calibration loop needs. The constructor turns every active model parameter into a ParamValue and
 * splits them into ones the optimizer initializes and ones held at a fixed value; the order of
 * creation fixes the order of the value arrays used later. A caller builds the object, calls
 * initialize with one value per init parameter, then calls run over a time window. run converts
 * the pumped flows, fills the shared RunModelParameters, optionally derives E's outflows from one
 * k/alpha pair, picks a solver for E, steps KarstModResol through time, rescales the flows, shifts
 * QS and computes the piezometric level. The getters hand back fData's own arrays, not copies, so
 * their contents change with each run.
 */
package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterConstraint;
import fr.quanonor.karstmod.modele.ParameterConstraintType;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.InfiniteTcReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.run.model.paramvalue.ParamValue;
import fr.quanonor.karstmod.run.model.paramvalue.ParamValueFactory;

import java.util.ArrayList;

public class RunModel {


	/**
	 * Fixed step copied into fParams.dt in the constructor; every run uses this same value.
	 */
	public static final double DT = 1.;


	/**
	 * Each of these stays null when its model parameter is inactive, because addActiveParam
	 * returns null then; run swaps in a default through paramValue or an explicit null check.
	 */
	private final ParamValue paramE0, paramEmin, paramL0, paramM0, paramC0;
	private final ParamValue paramkEL, paramalphaEL, paramkloss, paramEloss, paramalphaloss, paramxloss, paramxc,
	paramkES, paramalphaES, paramkhy, paramEhy, paramDhy, paramalphahy, paramxhy, paramkE, paramalphaELinked, paramkEC, paramalphaEC, paramxEM, paramxEC, paramkEM, paramalphaEM, paramkMC, paramalphaMC, paramkLS, paramalphaLS,
	paramkMS, paramalphaMS, paramkCS, paramalphaCS,
	paramalphaE, paramTau0E, paramhminE, paramhmaxE, paramalphaL, paramTau0L, paramhmaxL, paramalphaM, paramTau0M, paramhmaxM, paramalphaC, paramTau0C, paramhmaxC;
	/**
	 * paramRA is always created, but paramw and paramZ0 are only set when fCalcZ is true and are
	 * only read under that same test.
	 */
	private ParamValue paramRA, paramw, paramZ0;

	/**
	 * Shared with the solver objects built in run; each run overwrites its fields before stepping.
	 */
	RunModelParameters fParams;

	RunModelStructure fStructure;

	private final Model fModel;


	/**
	 * True only when the input has piezometric data and the model's piezo is active; it gates the
	 * Z parameters, the Z computation and getHObsZ.
	 */
	private final boolean fCalcZ;
	/**
	 * activeParams keeps every created ParamValue in constructor order, which fixes the order of
	 * activeParamValues and getActiveParameters. initParams is the subset the optimizer sets, in
	 * the order initialize reads pValues; valueParams holds the rest.
	 */
	private final ArrayList<ParamValue> activeParams, initParams, valueParams;


	/**
	 * Holds every time series; it is sized to the global stage end plus the input/output shift, so
	 * the shifted QS still fits.
	 */
	public RunModelData fData;
	// Pumped flows as read from the input, in L, M, C, S order; run() divides these, not fData's.
	private final double[][] fQpump;

	public RunModel(Model pModel, InputData pInputData, StageBounds pGlobalStage) {
		fModel = pModel;
		fStructure = new RunModelStructure(pModel);

		fParams = new RunModelParameters();
		fParams.ios = pInputData.getIOShift();
		fParams.dt = DT;

		fCalcZ = pInputData.hasPiezo() && fModel.getPiezo().isActive();
		activeParams = new ArrayList<ParamValue>();
		initParams = new ArrayList<ParamValue>();
		valueParams = new ArrayList<ParamValue>();
		paramE0 = addActiveParam(fModel.getReservoirE().getH0());
		// paramE0 must already exist, because the LESSER callback caps Emin's maximum at E0's
		// current value; the cast assumes the E reservoir has a classical config.
		paramEmin = addActiveParam(((ClassicalReservoirConfig)fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getHmin(), paramE0, ParameterConstraintType.LESSER);
		paramkloss = addActiveParam(fModel.getQlossE().getParameter("k"));
		paramEloss = addActiveParam(fModel.getQlossE().getParameter("threshold"));
		paramalphaloss = addActiveParam(fModel.getQlossE().getParameter("alpha"));
		paramxloss = addActiveParam(fModel.getQrE().getParameter("xLoss"));
		paramxc = addActiveParam(fModel.getQrE().getParameter("xc"));
		paramkEL = addActiveParam(fModel.getQEL().getParameter("k"));
		paramalphaEL = addActiveParam(fModel.getQEL().getParameter("alpha"));
		paramxEM = addActiveParam(fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).getParameter("xEM"));
		paramkEM = addActiveParam(fModel.getQEM().getParameter("k"));
		paramalphaEM = addActiveParam(fModel.getQEM().getParameter("alpha"));
		paramkE = addActiveParam(fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).getParameter("k"));
		paramalphaELinked = addActiveParam(fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).getParameter("alpha"));
		paramxEC = addActiveParam(fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).getParameter("xEC"));
		paramkEC = addActiveParam(fModel.getQEC().getParameter("k"));
		paramalphaEC = addActiveParam(fModel.getQEC().getParameter("alpha"));
		paramkES = addActiveParam(fModel.getQES().getParameter("k"));
		paramalphaES = addActiveParam(fModel.getQES().getParameter("alpha"));
		paramkhy = addActiveParam(fModel.getQhy().getParameter("k"));
		paramEhy = addActiveParam(fModel.getQhy().getParameter("E"));
		paramDhy = addActiveParam(fModel.getQhy().getParameter("DE"));
		paramalphahy = addActiveParam(fModel.getQhy().getParameter("alpha"));
		paramxhy = addActiveParam(fModel.getQhyEC().getParameter("xhy"));
		paramL0 = addActiveParam(fModel.getReservoirL().getH0());
		// kLS may be tied to kEL by a user constraint, so paramkEL has to be created first; the
		// same holds for kMS with kEM and for kCS with kEC.
		paramkLS = addConstrainedParam(fModel.getQLS().getParameter("k"), paramkEL);
		paramalphaLS = addActiveParam(fModel.getQLS().getParameter("alpha"));
		paramM0 = addActiveParam(fModel.getReservoirM().getH0());
		paramkMS = addConstrainedParam(fModel.getQMS().getParameter("k"), paramkEM);
		paramalphaMS = addActiveParam(fModel.getQMS().getParameter("alpha"));
		paramkMC = addActiveParam(fModel.getQMC().getParameter("k"));
		paramalphaMC = addActiveParam(fModel.getQMC().getParameter("alpha"));
		paramC0 = addActiveParam(fModel.getReservoirC().getH0());
		paramkCS = addConstrainedParam(fModel.getQCS().getParameter("k"), paramkEC);
		paramalphaCS = addActiveParam(fModel.getQCS().getParameter("alpha"));

		// Added without an isActive check, so RA is always in activeParams; run uses its value
		// unconditionally for coefQS and A.
		activeParams.add(paramRA = ParamValueFactory.create(fModel.getExutoire().getParameter("RA")));
		if(fCalcZ) {
			paramw = addActiveParam(fModel.getPiezo().getParameter("w"));
			paramZ0 = addActiveParam(fModel.getPiezo().getParameter("Z0"));
		}

		InfiniteTcReservoirConfig tcinfE = (InfiniteTcReservoirConfig)fModel.getReservoirE().getConfig(ReservoirConfigType.INFINITE_TC);
		paramalphaE = addActiveParam(tcinfE.getAlpha());
		paramTau0E = addActiveParam(tcinfE.getTau0());
		paramhminE = addActiveParam(tcinfE.getHmin());
		paramhmaxE = addActiveParam(tcinfE.getHmax(), paramhminE, ParameterConstraintType.GREATER);

		InfiniteTcReservoirConfig tcinfL = (InfiniteTcReservoirConfig)fModel.getReservoirL().getConfig(ReservoirConfigType.INFINITE_TC);
		paramalphaL = addActiveParam(tcinfL.getAlpha());
		paramTau0L = addActiveParam(tcinfL.getTau0());
		paramhmaxL = addActiveParam(tcinfL.getHmax());

		InfiniteTcReservoirConfig tcinfM = (InfiniteTcReservoirConfig)fModel.getReservoirM().getConfig(ReservoirConfigType.INFINITE_TC);
		paramalphaM = addActiveParam(tcinfM.getAlpha());
		paramTau0M = addActiveParam(tcinfM.getTau0());
		paramhmaxM = addActiveParam(tcinfM.getHmax());

		InfiniteTcReservoirConfig tcinfC = (InfiniteTcReservoirConfig)fModel.getReservoirC().getConfig(ReservoirConfigType.INFINITE_TC);
		paramalphaC = addActiveParam(tcinfC.getAlpha());
		paramTau0C = addActiveParam(tcinfC.getTau0());
		paramhmaxC = addActiveParam(tcinfC.getHmax());

		// Split parameters into those to be initialized by the optimizer and fixed-value ones
		activeParams.stream().forEach(pv -> {
			if(pv.needsInit()) {
				initParams.add(pv);
			} else {
				// A fixed parameter whose range is one value gets that value as its best value;
				// saveBest only touches initParams, so fixed ones never get a best value any other
				// way.
				if(pv.getMin() == pv.getMax())
					pv.setBestValue(pv.getMin());
				valueParams.add(pv);
			}
		});

		fData = new RunModelData(pInputData, fStructure, pGlobalStage.getFin() + fParams.ios);
		// The clones keep the pumped flows as read, because run overwrites fData's pump arrays
		// with scaled values on every call.
		fQpump = new double[][] {fData.QpumpL.clone(), fData.QpumpM.clone(), fData.QpumpC.clone(), fData.QpumpS.clone()};
	}
	/**
	 * Returns null and adds nothing when pParam is inactive. Each callback reads pOther's value
	 * when it is called, not when it is created: EQUAL copies that value and returns false,
	 * GREATER sets the minimum to it and LESSER sets the maximum to it, both returning true.
	 */
	private ParamValue addActiveParam(Parameter pParam, ParamValue pOther, ParameterConstraintType pConstraint) {
		ParamValue res = null;
		if (pParam.isActive()) {
			switch(pConstraint) {
			case EQUAL:
				res = ParamValueFactory.create(pParam, (pParamValue, pValue) -> {pParamValue.setValue(pOther.getValue()); return false;} );
				break;
			case GREATER:
				res = ParamValueFactory.create(pParam, (pParamValue, pValue) -> {pParamValue.setMin(pOther.getValue()); return true;} );
				break;
			case LESSER:
				res = ParamValueFactory.create(pParam, (pParamValue, pValue) -> {pParamValue.setMax(pOther.getValue()); return true;} );
				break;
			default: break;
			}
			activeParams.add(res);
		}

		return res;
	}

	/**
	 * With its user constraint active, the parameter is drawn under that constraint against pOther,
	 * so calibration and SSI keep e.g. kCS = kEC; otherwise it is added as a plain parameter.
	 */
	private ParamValue addConstrainedParam(Parameter pParam, ParamValue pOther) {
		ParameterConstraint constraint = pParam.getConstraint();
		if (constraint != null && constraint.isActive())
			return addActiveParam(pParam, pOther, constraint.getType());
		return addActiveParam(pParam);
	}

	/**
	 * Also accepts a null pParam, returning null, so a parameter a component does not define
	 * simply stays absent.
	 */
	private ParamValue addActiveParam(Parameter pParam) {

		if (pParam != null && pParam.isActive()) {
			ParamValue res = ParamValueFactory.create(pParam);
			activeParams.add(res);
			return res;
		}
		return null;
	}


	/**
	 * For each init parameter with an active constraint, sets its value to the constraint applied
	 * to the Parameter's stored value, not to the ParamValue's current value.
	 */
	public void updateConstraints() {
		for(ParamValue p: initParams){
			if(p.getParameter().getConstraint() != null && p.getParameter().getConstraint().isActive())
				p.setValue(p.getParameter().getConstraint().applyTo(p.getParameter().getValue()));
		}
	}

	/**
	 * pValues needs at least getNbParams() entries, in initParams order; with three init
	 * parameters, pValues[0], [1] and [2] go to them in constructor order. Fixed parameters are
	 * reset to their minimum first, and the data are cleared afterwards.
	 */
	public void initialize(double[] pValues) {
		for(ParamValue p: valueParams){
			p.setValue(p.getMin());
		}
		int n = 0;
		for(ParamValue p: initParams) {
			p.init(pValues[n++]);
		}
		raz();
	}

	private void raz() {
		fData.raz();
	}

	/**
	 * Simulates steps pBegining to pEnd inclusive and returns null as soon as one solver step
	 * fails. The pump scaling covers indices 0 to pEnd, so pEnd must be a valid index in both
	 * fQpump and fData.
	 */
	public RunResult run(int pBegining, int pEnd) {
		raz();

		// For example, with RA = 2 and a base unit of 86400 seconds, coefQS = 2000 / 86400 ≈
		// 0.0231, so a pumped flow of 1 becomes about 43.2 in solver units.
		double coefQS = paramRA.getValue() * 1000. / Unit.getInstance().getBase().getSecondes();

		for(int i = 0; i <= pEnd; i++) {
			// Pumped flows are divided by coefQS to bring them into the solver's units, always from
			// the input values so that repeated runs do not divide again; the computed flows are
			// multiplied back by coefQS after the time loop.
			fData.QpumpL[i] = fQpump[0][i] / coefQS;
			fData.QpumpM[i] = fQpump[1][i] / coefQS;
			fData.QpumpC[i] = fQpump[2][i] / coefQS;
			fData.QpumpS[i] = fQpump[3][i] / coefQS;
		}

		fParams.A = paramRA.getValue();
		// The defaults make an inactive flow drop out: rate constants default to 0, exponents to
		// 1.
		fParams.xEC = paramValue(paramxEC, 1.);
		fParams.xEM = paramValue(paramxEM, 1.);
		fParams.alphaE = paramValue(paramalphaE, 1.);
		fParams.Tau0E = paramValue(paramTau0E, 0.);
		fParams.hminE = paramValue(paramhminE, 0.);
		fParams.hmaxE = paramValue(paramhmaxE, 0.);
		fParams.alphaL = paramValue(paramalphaL, 1.);
		fParams.Tau0L = paramValue(paramTau0L, 0.);
		fParams.hmaxL = paramValue(paramhmaxL, 0.);
		fParams.alphaM = paramValue(paramalphaM, 1.);
		fParams.Tau0M = paramValue(paramTau0M, 0.);
		fParams.hmaxM = paramValue(paramhmaxM, 0.);
		fParams.alphaC = paramValue(paramalphaC, 1.);
		fParams.Tau0C = paramValue(paramTau0C, 0.);
		fParams.hmaxC = paramValue(paramhmaxC, 0.);
		fParams.Emin = paramValue(paramEmin, 0.);
		fParams.kloss = paramValue(paramkloss, 0.);
		fParams.Eloss = paramValue(paramEloss, 0.);
		fParams.aloss = paramValue(paramalphaloss, 1.);
		// When QrE routes neither to C nor to the outlet, xloss defaults to 1 and xc to 0;
		// otherwise xloss is 0 and xc is 1.
		fParams.xloss = paramValue(paramxloss, !fModel.getQrE().getParameterTo(fModel.getReservoirC()).isActive() && !fModel.getQrE().getParameterTo(fModel.getExutoire()).isActive() ? 1. : 0.);
		fParams.xc = paramValue(paramxc, !fModel.getQrE().getParameterTo(fModel.getReservoirC()).isActive() && !fModel.getQrE().getParameterTo(fModel.getExutoire()).isActive() ? 0. : 1.);
		fParams.khy = paramValue(paramkhy, 0.);
		fParams.Ehy = paramValue(paramEhy, 0.);
		fParams.Dhy = paramValue(paramDhy, 0.);
		fParams.ahy = paramValue(paramalphahy, 1.);
		// Defaults to 1 when QhyEC is selected, else 0; getQhyECValues and getQhyESValues split
		// Qhy using this fraction.
		fParams.xhy = paramValue(paramxhy, (fModel.getQhyEC().isSelected()) ? 1. : 0.);
		fParams.kES = paramValue(paramkES, 0.);
		fParams.aES = paramValue(paramalphaES, 1.);
		fParams.kEL = paramValue(paramkEL, 0.);
		fParams.aEL = paramValue(paramalphaEL, 1.);
		fParams.xEM = paramValue(paramxEM, 0.);
		fParams.kEM = paramValue(paramkEM, 0.);
		fParams.aEM = paramValue(paramalphaEM, 1.);
		fParams.kEC = paramValue(paramkEC, 0.);
		fParams.aEC = paramValue(paramalphaEC, 1.);
		fParams.kLS = paramValue(paramkLS, 0.);
		fParams.aLS = paramValue(paramalphaLS, 1.);
		fParams.kMS = paramValue(paramkMS, 0.);
		fParams.aMS = paramValue(paramalphaMS, 1.);
		fParams.kCS = paramValue(paramkCS, 0.);
		fParams.aCS = paramValue(paramalphaCS, 1.);
		fParams.kMC = paramValue(paramkMC, 0.);
		fParams.aMC = paramValue(paramalphaMC, 1.);

		// fData is initialized again further down, after the linked-reservoir override and the
		// initial levels; that second call is the one that sees the final values.
		fData.init(fStructure, fParams);


		// Linked reservoirs: outflows of E are derived from a single k/alpha pair
		ReservoirConfig rc = fModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL);
		// Example: kE = 10, xEC = 0.2, xEM = 0.5 with both QEM and QEL gives kEC = 2, kEM = 4 and
		// kEL = 4, which sum to kE. With only QEM, kEM = 8. Otherwise kEL gets the 8 (1 - xEC) *
		// kE.
		if(rc.isActive() && rc.getParameter("linkedReservoirs").isActive()) {


			double kE = paramValue(paramkE, 1.);
			double alphaE = paramValue(paramalphaELinked, 1.);

			fParams.kEC = fParams.xEC * kE;
			fParams.aEC = alphaE;
			if(fStructure.aQEM && fStructure.aQEL) {
				fParams.kEM = fParams.xEM * (1. - fParams.xEC) * kE;
				fParams.aEM = alphaE;
				fParams.kEL = (1. - fParams.xEM) * (1. - fParams.xEC) * kE;
				fParams.aEL = alphaE;
			} else {
				if(fStructure.aQEM) {
					fParams.kEM = (1. - fParams.xEC) * kE;
					fParams.aEM = alphaE;
				} else {
					fParams.kEL = (1. - fParams.xEC) * kE;
					fParams.aEL = alphaE;
				}
			}
		}

		// A reservoir whose initial level is inactive starts at 0.
		fParams.Eo = paramE0 != null ? paramE0.getValue() : 0.;
		fParams.Mo = paramM0 != null ? paramM0.getValue() : 0.;
		fParams.Co = paramC0 != null ? paramC0.getValue() : 0.;
		fParams.Lo = paramL0 != null ? paramL0.getValue() : 0.;



		fData.init(fStructure, fParams);


		// Initial levels go at pBegining, the first step solved, not at index 0.
		fData.E[pBegining] = fParams.Eo;
		fData.L[pBegining] = fParams.Lo;
		fData.M[pBegining] = fParams.Mo;
		fData.C[pBegining] = fParams.Co;

		// Each SolX flag is true only when that reservoir is not infinite-Tc and each of its
		// active outflows has exponent 1; for E, this choice selects the analytic solver over the
		// linearised one.
		fData.SolE = !fStructure.TcinfE && (!fStructure.aQES || fParams.aES == 1.) && (!fStructure.aQEL || fParams.aEL == 1.) && (!fStructure.aQEM || fParams.aEM == 1.) && (!fStructure.aQEC || fParams.aEC == 1.) && (!fStructure.aQloss || fParams.aloss == 1.) && (!fStructure.aQhy || fParams.ahy == 1.);
		fData.SolL = fStructure.aL && !fStructure.TcinfL && fParams.aLS == 1.;
		fData.SolM = fStructure.aM && !fStructure.TcinfM && fParams.aMS == 1.;
		fData.SolC = fStructure.aC && !fStructure.TcinfC && fParams.aCS == 1.;

		// resolE stays null for an infinite-Tc E reservoir and is passed to the solver as null.
		IResolE resolE = null;
		if (!fStructure.TcinfE) {
			if (fData.SolE) {
				resolE = new ResolAnalytiqueResE(fStructure, fParams);

			} else {
				resolE = new ResolLineariseeResE(fStructure);
			}
		}
		// With the DE-threshold variant on, the hy flow starts active only if E's initial level is
		// at least Ehy.
		fData.ehy = !fStructure.TcinfE && fStructure.aQhy && (!fStructure.aQhyDhy || fParams.Eo >= fParams.Ehy);
		KarstModResol resol = new KarstModResol(fParams, fStructure, fData);


		// On failure the arrays are left partly filled up to the failing step.
		for(int t = pBegining; t <= pEnd; t++) {
			if(!resol.run(t, resolE) ) {
				return null;
			}

		}
		// Flows are scaled back by coefQS only over the run window; null arrays, meaning absent
		// flows, are skipped, and QpumpSeff and ETeff are not scaled here.
		for(double[] Q: new double[][] { fData.QS, fData.QlossE, fData.QlossL, fData.QlossM, fData.QlossC, fData.QES, fData.QEL, fData.QEM, fData.QE, fData.QEC, fData.Qhy, fData.QLS, fData.QMS, fData.QCS, fData.QMC, fData.QbL, fData.QrL, fData.QbM, fData.QrM, fData.QbC, fData.QrC }){
			if(Q != null)
				for(int t = pEnd; t >= pBegining; t--) {
					Q[t] *= coefQS;
				}
		}

		// Shift the simulated discharge by the input/output offset
		if(fParams.ios != 0) {
			// Walks backwards so that, with a positive ios, each QS[t] is read before a lower
			// index copies over it; with ios = 2, QS[pEnd] goes to pEnd + 2 first. Entries
			// pBegining to pBegining + ios - 1 keep their unshifted values.
			for(int t = pEnd; t >= pBegining; t--) {
				fData.QS[t + fParams.ios] = fData.QS[t];
			}
		}

		if(fCalcZ) {
			double Z0 = paramZ0.getValue();
			double w = paramw.getValue();
			double[] H;

			// Any reservoir other than E, L or M falls through to C.
			if (fModel.getPiezo().getReservoir() == fModel.getReservoirE())
				H = fData.E;
			else if (fModel.getPiezo().getReservoir() == fModel.getReservoirL())
				H = fData.L;
			else if (fModel.getPiezo().getReservoir() == fModel.getReservoirM())
				H = fData.M;
			else 
				H = fData.C;

			for(int t = pBegining; t <= pEnd; t++) {
				// Example: Z0 = 100, H = 500, w = 0.05 gives 0.5 / 0.05 = 10, so Z = 110.
				fData.Z[t] = Z0 + 0.001 *  H[t] / w;
			}
		}

		// The result holds references to fData's arrays, so a later run changes what it shows.
		return new RunResult(fData.QS, fData.Z, getHObsZ());
	}

	private double paramValue(ParamValue pParamValue, double pDefaultValue) {
		// Lets run treat an inactive parameter as its default value without a null check at each
		// use.
		return pParamValue != null ? pParamValue.getValue() : pDefaultValue ;
	}


	public int getNbParams() {
		return initParams.size();
	}

	public Parameter[] getInitParams() {
		Parameter[] params = new Parameter[initParams.size()];
		for(int i = 0; i < initParams.size(); i++) {
			params[i] = initParams.get(i).getParameter();
		}
		return params;
	}

	/**
	 * Includes RA and any fixed parameters, in constructor order, matching getActiveParameters
	 * index for index.
	 */
	public double[] activeParamValues() {
		int n = activeParams.size();
		double[] d = new double[n];
		for(int i = 0; i < n; i++) {
			d[i] = activeParams.get(i).getValue();
		}
		return d;
	}


	/**
	 * The observed piezometric series exists only when fCalcZ is set; otherwise callers get null.
	 */
	public double[] getHObsZ() {
		if(fCalcZ)
			return fData.Zobs;
		else
			return null;
	}

	/**
	 * Applies to every active parameter, not only init ones, and then clears the data so the next
	 * run starts fresh.
	 */
	public void updateParametersWithBestValues() {

		for (ParamValue pv : activeParams)
			pv.updateValueWithBest();
		raz();
	}


	public Parameter[] getActiveParameters() {
		Parameter[] parameters = new Parameter[activeParams.size()];
		for(int i = 0; i < activeParams.size(); i++) {
			parameters[i] = activeParams.get(i).getParameter();
		}
		return parameters;
	}

	/**
	 * Only init parameters record a best value here; fixed ones got theirs in the constructor when
	 * their range was a single value.
	 */
	public void saveBest() {
		for(ParamValue pv:initParams)
			pv.saveBest();
	}
	/**
	 * This and the similar getters below return fData's own arrays, so callers see what the last
	 * run wrote.
	 */
	public double[] getQlossEValues() {
		return fData.QlossE;
	}
	public double[] getQlossLValues() {
		return fData.QlossL;
	}
	public double[] getQlossMValues() {
		return fData.QlossM;
	}
	public double[] getQlossCValues() {
		return fData.QlossC;
	}

	public double[] getQELValues() {
		return fData.QEL;
	}
	public double[] getQEMValues() {
		return fData.QEM;
	}
	public double[] getQECValues() {
		return fData.QEC;
	}
	public double[] getQEValues() {
		return fData.QE;
	}

	public double[] getQESValues() {
		return fData.QES;
	}

	public double[] getQhyECValues() {
		// A new array each call, scaled by the xhy used in the last run; getQhyESValues gives the
		// remaining 1 - xhy share, so both always add up to Qhy.
		double[] res = new double[fData.Qhy.length];
		for(int i = 0; i < res.length; i++) {
			res[i] = fData.Qhy[i] * fParams.xhy;
		}
		return res;
	}

	public double[] getQhyESValues() {
		double[] res = new double[fData.Qhy.length];
		double c = 1. - fParams.xhy;
		for(int i = 0; i < res.length; i++) {
			res[i] = fData.Qhy[i] * c;
		}
		return res;
	}

	public double[] getQMCValues() {
		return fData.QMC;
	}
	public double[] getQMSValues() {
		return fData.QMS;
	}
	public double[] getQCSValues() {
		return fData.QCS;
	}
	public double[] getQLSValues() {
		return fData.QLS;
	}
	public double[] getEValues() {
		return fData.E;
	}
	public double[] getLValues() {
		return fData.L;
	}
	public double[] getMValues() {
		return fData.M;
	}
	public double[] getCValues() {
		return fData.C;
	}
	public double[] getQSValues() {
		return fData.QS;
	}

	public double[] getQpumpSeffValues() {
		return fData.QpumpSeff;
	}
	public double[] getZValues() {
		return fData.Z;
	}
	public double[] getETEffValues() {
		return fData.ETeff;
	}
	public double[] getQrLValues() {
		return fData.QrL;
	}
	public double[] getQbLValues() {
		return fData.QbL;
	}
	public double[] getQrMValues() {
		return fData.QrM;
	}
	public double[] getQbMValues() {
		return fData.QbM;
	}
	public double[] getQrCValues() {
		return fData.QrC;
	}
	public double[] getQbCValues() {
		return fData.QbC;
	}


	/**
	 * Returns fData's export array for E as filled by the solver; the L, M and C versions below
	 * work the same way.
	 */
	public double[] getThetaQrEValues() {
		return fData.thetaQrEexport;
	}
	public double[] getThetaQrLValues() {
		return fData.thetaQrLexport;
	}
	public double[] getThetaQrMValues() {
		return fData.thetaQrMexport;
	}
	public double[] getThetaQrCValues() {
		return fData.thetaQrCexport;
	}
	public int getBadsolE() {
		return fData.badsolE;
	}
}
