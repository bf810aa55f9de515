/*
 * Holds the settings of a calibration run as JavaFX properties, and checks, saves and loads them.
 * Calibration and validation stages are edited as text. A listener on each text property re-parses
 * it into a list of StageBounds against the last input data index, and the lists are exposed
 * read-only. When the input data change, initStages either fills in default stage text or
 * re-parses the existing text for the new size, and fitStages sorts the lists and writes them back
 * as text. validate collects every broken rule into a MessageList tagged with the property keys,
 * and save and load use the same keys.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;

import java.io.File;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;

public class RunParameters {

	/**
	 * The keys below serve both as Properties keys in save and load and as the field tags attached
	 * to the errors built by validate.
	 */
	private static final String PREFIXE = "run-parameters.";
	public final static String WARMUP_BEGINNING = PREFIXE + "warmup-beginning";
	public final static String CALIBRATION = PREFIXE + "calibration-stages";
	public final static String VALIDATION = PREFIXE + "validations-stages";
	public final static String SIMULATION_NUMBER = PREFIXE + "simulations-number";
	public final static String MAX_TIME = PREFIXE + "max-time";
	public final static String WOBJ_MIN = PREFIXE + "wobj-min";
	/**
	 * Ends with a dot because it is passed as a prefix to the objective function's own save and
	 * load.
	 */
	public final static String WOBJ_FUNCTION = PREFIXE + "wobj-function.";
	public final static String OUTPUT_DIRECTORY = PREFIXE + "output-directory";
	private final ObjectProperty<Integer> fWarmupBeginningProperty;
	private final StringProperty fCalibrationStagesProperty;
	private final StringProperty fValidationStagesProperty;
	private final SimpleObjectProperty<Integer> fSimulationNumberProperty;
	private final SimpleObjectProperty<Integer> fMaxTimeProperty;
	private final ObjectProperty<Double> fWobjMinProperty;
	private final GlobalObjectiveFunction fWobjFunction;
	private final StringProperty fOutputDirectoryProperty;
	private final SimpleObjectProperty<Integer> fCalibParamsNumberProperty;

	private final ReadOnlyListWrapper<StageBounds> fCalibrationStages;
	private final ReadOnlyListWrapper<StageBounds> fValidationStages;
	private final InputData fInputData;
	private final Model fModel;

	public RunParameters(Model pModel, InputData pInputData) {
		fInputData = pInputData;
		fModel = pModel;

		// A new data set changes the valid index range, so the stage text is re-parsed or
		// defaulted, and the objective function is re-synced with the model.
		fInputData.addListener((pObservable, pOldValue, pNewValue) -> {
			initStages();
			majWobj();
		});
		// Any change to the piezo reservoir or to its active flag may switch the Z part of the
		// objective function on or off.
		fModel.getPiezo().reservoirNameProperty().addListener((pObservable, pOldValue, pNewValue) -> majWobj());
		fModel.getPiezo().activeProperty().addListener((pObservable, pOldValue, pNewValue) -> majWobj());

		fWarmupBeginningProperty = new SimpleObjectProperty<>(0);
		fCalibrationStagesProperty = new SimpleStringProperty();
		fValidationStagesProperty = new SimpleStringProperty();
		fSimulationNumberProperty = new SimpleObjectProperty<>(1000);
		fMaxTimeProperty = new SimpleObjectProperty<>(30);
		fWobjMinProperty = new SimpleObjectProperty<>(0.4);
		fWobjFunction = new GlobalObjectiveFunction();
		fOutputDirectoryProperty = new SimpleStringProperty(".");
		fCalibParamsNumberProperty = new SimpleObjectProperty<>();

		fCalibrationStages = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
		fValidationStages = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

		// Each change of the text rebuilds the list from scratch, parsing with the current last
		// data index (size - 1) as the upper bound.
		fCalibrationStagesProperty.addListener((pObservable, pOldValue, pNewValue) -> {

			fCalibrationStages.clear();
			try {
				fCalibrationStages.addAll(StageUtils.parse(fCalibrationStagesProperty.get(), fInputData.size() - 1));
			} catch (ParseException e) {
				// invalid text: the stage list stays empty
			}
		});

		fValidationStagesProperty.addListener((pObservable, pOldValue, pNewValue) -> {

			fValidationStages.clear();
			try {
				fValidationStages.addAll(StageUtils.parse(fValidationStagesProperty.get(), fInputData.size() - 1));
			} catch (ParseException e) {
				// invalid text: the stage list stays empty
			}
		});
	}

	/**
	 * Passes true to activateZ only when the piezo component is active and has a reservoir, so
	 * both conditions must hold for Z to be enabled.
	 */
	private void majWobj() {
		fWobjFunction.activateZ(fModel.getPiezo().isActive() && fModel.getPiezo().getReservoir() != null);
	}

	/**
	 * Does nothing while the input data are empty, so the stage lists keep their previous content.
	 */
	private void initStages() {

		if (!fInputData.isEmpty()) {
			int n = fInputData.size();

			// A warmup start that is unset or past the end of the new data is reset to 0.
			if (getWarmupBeginning() == null || getWarmupBeginning() >= fInputData.size()) {
				setWarmupBeginning(0);
			}

			// Setting "" first guarantees a change event, because a JavaFX property only notifies
			// listeners when its value actually changes. With n = 100 the default text is
			// "25-50;".
			if (fCalibrationStagesProperty.get() == null || fCalibrationStagesProperty.get().trim().length() == 0) {
				fCalibrationStagesProperty.set("");
				fCalibrationStagesProperty.set(n / 4 + "-" + n / 2 + ";");
			} else {
				// Re-setting the same text would not fire the listener, so the property is blanked
				// and then restored, which forces a re-parse against the new data size.
				String old = fCalibrationStagesProperty.get();
				fCalibrationStagesProperty.set("");
				fCalibrationStagesProperty.set(old);
			}

			if (fValidationStagesProperty.get() == null || fValidationStagesProperty.get().trim().length() == 0) {
				fValidationStagesProperty.set("");
				// With n = 100 the default validation text is "51-99;", which starts right after
				// the default calibration stage and ends on the last index.
				fValidationStagesProperty.set((n / 2 + 1) + "-" + (n - 1) + ";");
			} else {
				String old = fValidationStagesProperty.get();
				fValidationStagesProperty.set("");
				fValidationStagesProperty.set(old);
			}

			fitStages();
		}
	}

	/**
	 * Sorts both lists by start index (see StageBounds.compareTo) before StageUtils adjusts them.
	 * It then writes the result back as text, which fires the listeners again and re-parses the
	 * formatted text into the lists.
	 */
	public void fitStages() {
		Collections.sort(fCalibrationStages);
		Collections.sort(fValidationStages);

		StageUtils.computeStages(fCalibrationStages, fValidationStages);

		fCalibrationStagesProperty.set(StageUtils.format(fCalibrationStages));
		fValidationStagesProperty.set(StageUtils.format(fValidationStages));
	}

	public ObjectProperty<Integer> warmupBeginningProperty() {
		return fWarmupBeginningProperty;
	}

	public ReadOnlyListProperty<StageBounds> getCalibrationStages() {
		return fCalibrationStages.getReadOnlyProperty();
	}

	public ReadOnlyListProperty<StageBounds> getValidationStages() {
		return fValidationStages.getReadOnlyProperty();
	}

	/**
	 * Backs getNObj and setSimulationNumber, which is the number of simulations.
	 */
	public ObjectProperty<Integer> nObjProperty() {
		return fSimulationNumberProperty;
	}

	public ObjectProperty<Integer> maxTimeProperty() {
		return fMaxTimeProperty;
	}

	public ObjectProperty<Double> wobjMinProperty() {
		return fWobjMinProperty;
	}

	public StringProperty outputDirectoryProperty() {
		return fOutputDirectoryProperty;
	}

	public ObjectProperty<Integer> calibParamsNumberProperty() {
		return fCalibParamsNumberProperty;
	}

	public Integer getNObj() {
		return fSimulationNumberProperty.getValue();
	}

	public void setSimulationNumber(Integer pSimulationNumber) {
		fSimulationNumberProperty.setValue(pSimulationNumber);
	}

	public Integer getMaxTime() {
		return fMaxTimeProperty.getValue();
	}

	public void setMaxTime(Integer pMaxTime) {
		fMaxTimeProperty.set(pMaxTime);
	}

	public Double getWobjMin() {
		return fWobjMinProperty.get();
	}

	public void setWobjMin(Double pWobjMin) {
		fWobjMinProperty.set(pWobjMin);
	}

	public GlobalObjectiveFunction getWobjFunction() {
		return fWobjFunction;
	}

	public String getOutputDirectory() {
		return fOutputDirectoryProperty.get();
	}

	public void setOutputDirectory(String pOutputDirectory) {
		fOutputDirectoryProperty.set(pOutputDirectory);
	}

	public Integer getCalibParamsNumber() {
		return fCalibParamsNumberProperty.get();
	}

	public void setCalibParamsNumber(Integer pCalibParamsNumber) {
		fCalibParamsNumberProperty.set(pCalibParamsNumber);
	}

	public void setWarmupBeginning(Integer pWarmupBeginning) {
		fWarmupBeginningProperty.set(pWarmupBeginning);
	}

	public Integer getWarmupBeginning() {
		return fWarmupBeginningProperty.get();
	}

	/**
	 * Checks every setting and returns all errors found rather than stopping at the first one.
	 * Each error is tagged with the key of the field at fault.
	 */
	public MessageList validate() {
		MessageList msgList = new MessageList();

		// The warmup checks form one else-if chain, so at most one warmup error is reported from
		// this block.
		if (getWarmupBeginning() == null) {
			msgList.addError("The beginning of the warmup stage must be set", WARMUP_BEGINNING);
		} else if (getWarmupBeginning() < 0) {
			msgList.addError("The beginning of the warmup stage must be positive", WARMUP_BEGINNING);
		} else if (fInputData.isLoaded() && getWarmupBeginning() >= fInputData.size()) {
			msgList.addError("The beginning of the warmup stage must be lesser than the data size", WARMUP_BEGINNING);
		} else if (getWarmupBeginning() < fInputData.getIOShift()) {
			msgList
					.addError(
							String.format(
									"The beginning of the warm-up stage (%d) can not be smaller than the I/O shift (%d)",
									getWarmupBeginning(), fInputData.getIOShift()), WARMUP_BEGINNING);
		}

		if (getCalibrationStages() == null || getCalibrationStages().isEmpty()) {
			msgList.addError("The calibration stage must be set", CALIBRATION);
		}

		// The validation stages are valid only if at least one observed discharge value in any of
		// them is finite. A stage ending past the Qobs series gets its own error and is not
		// scanned.
		if (getValidationStages() != null && !getValidationStages().isEmpty()) {
			boolean containsData = false;
			for (StageBounds stage : getValidationStages()) {
				if (stage.getFin() >= fInputData.getQobsVector().size()) {
					msgList.addError("The validation stage end is greater than the data size", VALIDATION);
				} else {
					for (int i = stage.getDebut(); i <= stage.getFin(); i++) {
						if (Double.isFinite(fInputData.getQobsVector().get(i))) {
							containsData = true;
							// Leaves only the scan of the current stage, because one finite value
							// anywhere is enough.
							break;
						}
					}
				}
			}
			// This error is also added when every stage ran past the series, because then no stage
			// was scanned.
			if (!containsData) {
				msgList.addError("The validation stage contains no data", VALIDATION);
			}
		}

		if (getWarmupBeginning() != null) {
			if (getCalibrationStages() != null && !getCalibrationStages().isEmpty()) {
				// The warmup must not start after the start of the stages, as given by
				// StageUtils.beginningOf.
				if (getWarmupBeginning() > StageUtils.beginningOf(getCalibrationStages())) {
					msgList.addError("The beginning of the warmup stage must be lesser than the beginning of the calibration stage", WARMUP_BEGINNING);
					msgList.addError("The beginning of the calibration stage must be greater than the beginning of the warmup stage", CALIBRATION);
				}

				Integer end = StageUtils.endOf(getCalibrationStages());
				if (end != null && end >= fInputData.size()) {
					msgList.addError("The end of the calibration stage must be lesser than the data size", CALIBRATION);
				}
			}

			if (getValidationStages() != null && !getValidationStages().isEmpty()) {
				if (getWarmupBeginning() > StageUtils.beginningOf(getValidationStages())) {
					msgList.addError("The beginning of the warmup stage must be lesser than the beginning of the validation stage", WARMUP_BEGINNING);
					msgList.addError("The beginning of the validation stage must be greater than the beginning of the warmup stage", VALIDATION);
				}

				Integer end = StageUtils.endOf(getValidationStages());
				if (end != null && end >= fInputData.size()) {
					msgList.addError("The end of the validation stage must be lesser than the data size", VALIDATION);
				}
			}
		}

		if (getNObj() == null) {
			msgList.addError("The simulation number must be set", SIMULATION_NUMBER);
		} else if (getNObj() <= 0) {
			msgList.addError("The simulation number must be positive", SIMULATION_NUMBER);
		}

		if (getMaxTime() == null) {
			msgList.addError("The maximum time must be set", MAX_TIME);
		} else if (getMaxTime() <= 0) {
			msgList.addError("The maximum time  must be positive", MAX_TIME);
		}

		// NaN counts as unset. Only the upper bound of 1 is checked here.
		if (getWobjMin() == null || Double.isNaN(getWobjMin())) {
			msgList.addError("The minimal WOBJ value must be set", WOBJ_MIN);
		} else if (getWobjMin() > 1) {
			msgList.addError("The minimal WOBJ value must be lower than or equal to 1", WOBJ_MIN);
		}

		if (getWobjFunction() == null) {
			msgList.addError("The WOBJ function value must be set", WOBJ_FUNCTION);
		}

		if (getOutputDirectory() != null) {
			File f = new File(getOutputDirectory());
			// A path that does not exist yet passes, and so does an existing directory.
			if (f.exists() && f.isFile()) {
				msgList.addError("The output directory must not be set to an existing file", OUTPUT_DIRECTORY);
			}
		}

		Set<String> missingDataSeries = new HashSet<>();
		// Builds the full span from the warmup start to the last stage end. With warmup 10,
		// calibration 25-50 and validation 51-99, the span is 10..99. Both ends are capped at the
		// last data index.
		if (getWarmupBeginning() != null && fInputData.isLoaded()) {
			StageBounds bounds = new StageBounds(
				getWarmupBeginning(),
				getCalibrationStages(),
				getValidationStages()
			);
			int i0 = Math.min(fInputData.size() - 1, bounds.getDebut());
			int i1 = Math.min(fInputData.size() - 1, bounds.getFin());
			// If no stage is set, the span end is Integer.MIN_VALUE and this loop does not run.
			for (int i = i0; i <= i1; i++) {
				// Only active fluxes are checked. Each series whose data hold a NaN inside the
				// span is named once in the set.
				if (fModel.getFluxPluies().isActive()) {
					if (Double.isNaN(fInputData.getRainfallVector().get(i))) {
						missingDataSeries.add("P");
					}
				}
				if (fModel.getFluxQPumpL().isActive()) {
					if (Double.isNaN(fInputData.getQpumpLVector().get(i))) {
						missingDataSeries.add("QpumpL");
					}
				}
				if (fModel.getFluxQPumpM().isActive()) {
					if (Double.isNaN(fInputData.getQpumpMVector().get(i))) {
						missingDataSeries.add("QpumpM");
					}
				}
				if (fModel.getFluxQPumpC().isActive()) {
					if (Double.isNaN(fInputData.getQpumpCVector().get(i))) {
						missingDataSeries.add("QpumpC");
					}
				}
				if (fModel.getFluxQPumpS().isActive()) {
					if (Double.isNaN(fInputData.getQpumpSVector().get(i))) {
						missingDataSeries.add("QpumpS");
					}
				}
			}
		}
		if (!missingDataSeries.isEmpty()) {
			StringBuilder series = new StringBuilder();
			// Joins the names with ", ". They come from a HashSet, so their order is not fixed.
			for (String s : missingDataSeries) {
				if (series.length() > 0) {
					series.append(", ");
				}
				series.append(s);
			}
			msgList.addError(String.format("Could not proceed to calculation : missing data in %s time series", series), VALIDATION);
		}

		return msgList;
	}

	/**
	 * Null integer and double values are written as an empty string. The stage text is stored as
	 * typed, not as the parsed lists.
	 */
	public void save(Properties pProperties) {
		pProperties.put(WARMUP_BEGINNING, getWarmupBeginning() == null ? "" : String.valueOf(getWarmupBeginning()));

		String calibrationStages = fCalibrationStagesProperty.get();
		pProperties.put(CALIBRATION, calibrationStages == null ? "" : calibrationStages);

		String validationStages = fValidationStagesProperty.get();
		pProperties.put(VALIDATION, validationStages == null ? "" : validationStages);

		pProperties.put(SIMULATION_NUMBER, getNObj() == null ? "" : String.valueOf(getNObj()));
		pProperties.put(MAX_TIME, getMaxTime() == null ? "" : String.valueOf(getMaxTime()));
		pProperties.put(WOBJ_MIN, getWobjMin() == null ? "" : String.valueOf(getWobjMin()));
		pProperties.put(OUTPUT_DIRECTORY, getOutputDirectory());

		getWobjFunction().save(pProperties, WOBJ_FUNCTION);
	}

	public void load(final Properties pProperties) throws Exception {
		// Each key in this array must be present, otherwise the load stops with an Exception that
		// names the missing key.
		for (String key : new String[] { WARMUP_BEGINNING, CALIBRATION, VALIDATION, SIMULATION_NUMBER, WOBJ_MIN, OUTPUT_DIRECTORY }) {
			if (!pProperties.containsKey(key)) {
				throw new Exception(Messages.getString("JRunParams.17") + " : " + key);
			}
		}

		setWarmupBeginning(Integer.valueOf(pProperties.getProperty(WARMUP_BEGINNING)));
		// Setting the stage text fires the listeners, so the lists are parsed against the size of
		// the input data currently loaded.
		fCalibrationStagesProperty.set(pProperties.getProperty(CALIBRATION));
		fValidationStagesProperty.set(pProperties.getProperty(VALIDATION));
		setWobjMin(Double.valueOf(pProperties.getProperty(WOBJ_MIN)));
		setMaxTime(Integer.valueOf(pProperties.getProperty(MAX_TIME)));
		setSimulationNumber(Integer.valueOf(pProperties.getProperty(SIMULATION_NUMBER)));
		setOutputDirectory(pProperties.getProperty(OUTPUT_DIRECTORY));
		fWobjFunction.load(pProperties, WOBJ_FUNCTION);

		// Applies the current piezo state to the freshly loaded objective function.
		majWobj();
	}

	public InputData getInputData() {
		return fInputData;
	}

	public StringProperty calibrationStagesProperty() {
		return fCalibrationStagesProperty;
	}

	public StringProperty validationStagesProperty() {
		return fValidationStagesProperty;
	}

	public Model getModel() {
		return fModel;
	}

	/**
	 * True when validate reports no ERROR-type message.
	 */
	public boolean isValid() {
		return !validate().has(MessageType.ERROR);
	}
}
