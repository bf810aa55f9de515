/*
 * Holds one model, its input data and its run parameters, and moves them to and from a Properties
 * file. load reads the file and first adds defaults for keys that are absent, depending on the
 * file's version value. Only then does it hand the properties to the model, the input data and the
 * run parameters, in that order. saveProperties gathers all three back into one object. Changes in
 * the model, the input data and several run parameter properties are passed on to this object's
 * own listeners. The random generator is built on a background thread, so getRandomGenerator can
 * return null right after construction.
 */
package fr.quanonor.karstmod.modele;

import fr.velvatec.util.commun.SortedProperties;
import fr.quanonor.karstmod.modele.montecarlo.AMSobolGenerator;
import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.IParent;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class KarstModConfig implements Observable {

	private final Model fModel;
	private final RunParameters fRunParameters;
	private final InputData fInputData;
	private final ObjectProperty<File> fConfigFileProperty;
	private ModeKarstMod fMode;
	/**
	 * Assigned by the seeding thread started in the constructor and null until that thread has
	 * run.
	 */
	private AMSobolGenerator fRandomGenerator;
	private final List<InvalidationListener> fListeners;

	public KarstModConfig() {
		fModel = new Model();
		fInputData = new InputData();
		// RunParameters receives the model and the input data, so both are created first.
		fRunParameters = new RunParameters(fModel, fInputData);
		fConfigFileProperty = new SimpleObjectProperty<>();
		fMode = ModeKarstMod.CALIBRATION;
		// Makes the piezo element depend on whether the input data has piezo values, through an
		// anonymous parent whose state follows the input data's piezo presence property.
		fModel.getPiezo().getParentsHandler().addParent(new IParent() {
			private final ChildrenHandler fChildrenHandler = new ChildrenHandler(this);
			public boolean isActive() { return fInputData.hasPiezo(); }
			public ChildrenHandler getChildrenHandler() { return fChildrenHandler; }
			public ReadOnlyBooleanProperty activeProperty() { return fInputData.piezoPresenceProperty(); }
		});
		// Copies the piezo's computed active state into its own property once the parent is
		// attached.
		fModel.getPiezo().activeProperty().set(fModel.getPiezo().isActive());
		new Thread(() -> {
			GregorianCalendar gc = new GregorianCalendar();
			// The seed is a product that includes the time zone offset in minutes and the current
			// time-of-day fields, so a zero offset gives a zero seed.
			long seed = 2 * (gc.get(Calendar.ZONE_OFFSET) / 1000 / 60) * (gc.get(Calendar.MILLISECOND) + 100 * gc.get(Calendar.SECOND) + 6000 * gc.get(Calendar.MINUTE) + 360000 * gc.get(Calendar.HOUR_OF_DAY));
			// Keeps only the low 24 bits, so the int cast below is never negative, even when the
			// offset made the product negative.
			seed &= 0xFFFFFFL;
			// The generator's dimension is the number of model parameters at this moment, and at
			// least 1.
			fRandomGenerator = new AMSobolGenerator(Math.max(1, fModel.getParameters().size()));
			synchronized (fRandomGenerator) {
				fRandomGenerator.setSeed((int) seed);
			}
		}).start();
		// The list is created before any subscription, so a notification from any component finds
		// it.
		fListeners = new ArrayList<>();
		// Any change in these components calls every listener of this object, with this object as
		// the source.
		for (Observable o: new Observable[]{fModel, fInputData, fRunParameters.warmupBeginningProperty(), fRunParameters.calibrationStagesProperty(),
											fRunParameters.validationStagesProperty(), fRunParameters.wobjMinProperty(), fRunParameters.getWobjFunction()}) {
			o.addListener(obs -> fireChanged());
		}
	}

	public Model getModel() { return fModel; }

	public RunParameters getRunParameters() { return fRunParameters; }

	public InputData getInputData() { return fInputData; }

	public File getConfigFile() { return fConfigFileProperty.get(); }

	public ObjectProperty<File> configFileProperty() { return fConfigFileProperty; }

	/**
	 * The config file property is set before writing because saveProperties passes getConfigFile
	 * to the input data. If opening, writing or closing fails, the previous file is restored and
	 * the exception is rethrown.
	 */
	public Properties save(File pConfigFile) throws IOException {
		File oldFile = getConfigFile();
		try {
			try (FileWriter fileWriter = new FileWriter(pConfigFile)) {
				fConfigFileProperty.set(pConfigFile);
				return save(fileWriter);
			}
		} catch (IOException ex) {
			fConfigFileProperty.set(oldFile);
			throw ex;
		}
	}
	
	/**
	 * Writes the entries built by saveProperties and returns that same object.
	 */
	public Properties save(Writer pWriter) throws IOException {
		Properties properties = saveProperties();
		properties.store(pWriter, "");
		return properties;
	}

	/**
	 * Migration runs before the components load so that each of them sees the added defaults. The
	 * config file is recorded only after all three loads succeed; an exception midway leaves the
	 * components partly loaded and the previous file in place.
	 */
	public Properties load(File pConfigFile) throws Exception {
		Properties properties = new Properties();
		try (FileReader reader = new FileReader(pConfigFile)) {
			properties.load(reader);
			majVersion(properties);
			fModel.load(properties);
			fInputData.load(properties, pConfigFile);
			fRunParameters.load(properties);
			fConfigFileProperty.set(pConfigFile);
		}
		return properties;
	}

	/**
	 * Adds defaults in place for keys absent from the loaded properties. Without a version key,
	 * nothing is added.
	 */
	private void majVersion(Properties pProperties) {
		String version = pProperties.getProperty("version");
		if (version==null)
			return;
		// A version starting with "2.2.0." gets the classical E k and alpha keys, but only when
		// k.selected is absent.
		if (version.startsWith("2.2.0.")) {
			if (!pProperties.containsKey("model.E.classical.k.selected")) {
				updateMissingProperty(pProperties, "model.E.classical.k.max", "0.01");
				updateMissingProperty(pProperties, "model.E.classical.k.min", "1.0E-4");
				updateMissingProperty(pProperties, "model.E.classical.k.selected", "true");
				updateMissingProperty(pProperties, "model.E.classical.k.value", "0.01");
				updateMissingProperty(pProperties, "model.E.classical.alpha.max", "4");
				updateMissingProperty(pProperties, "model.E.classical.alpha.min", "0.2");
				updateMissingProperty(pProperties, "model.E.classical.alpha.selected", "true");
				updateMissingProperty(pProperties, "model.E.classical.alpha.value", "1.0");
			}
		}
		// The comparison is on strings, not numbers: "2.0.5" and "2.1" qualify, while "2.1.3" and
		// "2.2.0.s" do not.
		if (version.compareTo("2.1")<=0) {
			updateMissingProperty(pProperties, "model.E.classical.linkedReservoirs.selected", "false");
			updateMissingProperty(pProperties, "model.E.classical.xEC.max", "1.0");
			updateMissingProperty(pProperties, "model.E.classical.xEC.min", "0.0");
			updateMissingProperty(pProperties, "model.E.classical.xEC.selected", "true");
			updateMissingProperty(pProperties, "model.E.classical.xEC.value", "0.0");
			updateMissingProperty(pProperties, "model.E.classical.xEM.max", "1.0");
			updateMissingProperty(pProperties, "model.E.classical.xEM.min", "0.0");
			updateMissingProperty(pProperties, "model.E.classical.xEM.selected", "true");
			updateMissingProperty(pProperties, "model.E.classical.xEM.value", "0.0");
			updateMissingProperty(pProperties, "model.QE.alpha.max", "4.0");
			updateMissingProperty(pProperties, "model.QE.alpha.min", "0.2");
			updateMissingProperty(pProperties, "model.QE.alpha.selected", "false");
			updateMissingProperty(pProperties, "model.QE.alpha.value", "0.0");
			updateMissingProperty(pProperties, "model.QE.k.max", "0.01");
			updateMissingProperty(pProperties, "model.QE.k.min", "1.0E-4");
			updateMissingProperty(pProperties, "model.QE.k.selected", "true");
			updateMissingProperty(pProperties, "model.QE.k.value", "0.0");
			updateMissingProperty(pProperties, "model.QE.selected", "true");
			updateMissingProperty(pProperties, "model.hyNode.selected", "true");
			updateMissingProperty(pProperties, "model.QhyEC.xhy.max", "1.0");
			updateMissingProperty(pProperties, "model.QhyEC.xhy.min", "0.0");
			updateMissingProperty(pProperties, "model.QhyEC.xhy.selected", "true");
			updateMissingProperty(pProperties, "model.QhyEC.xhy.value", "0.0");
			// Each of E, L, M and C gets the same infinite_tc defaults and flow selection flags.
			for (String s: new String[]{"E", "L", "M", "C"}) {
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.selected", s), "false");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.alpha%s.min", s, s), "0.2");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.alpha%s.max", s, s), "0.8");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.alpha%s.selected", s, s), "true");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.alpha%s.value", s, s), "0.5");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.tau0%s.max", s, s), "15.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.tau0%s.min", s, s), "5.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.tau0%s.selected", s, s), "true");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.tau0%s.value", s, s), "10.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmax%s.min", s, s), "0.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmax%s.max", s, s), "300.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmax%s.selected", s, s), "true");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmax%s.value", s, s), "300");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmin%s.max", s, s), "15.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmin%s.min", s, s), "5.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmin%s.selected", s, s), "true");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmin%s.value", s, s), "10.0");
				updateMissingProperty(pProperties, String.format("model.Qb%s.selected", s), "true");
				updateMissingProperty(pProperties, String.format("model.Qr%s.selected", s), "true");
				updateMissingProperty(pProperties, String.format("model.Qb%s.to_S.selected", s), "true");
				updateMissingProperty(pProperties, String.format("model.Qr%s.to_loss.selected", s), "true");
				updateMissingProperty(pProperties, String.format("model.Qr%s.to_S.selected", s), "true");
				// These copy the classical h0 settings. Properties rejects a null value, so the
				// matching classical key must exist whenever the infinite_tc key is missing.
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.h0.selected", s), pProperties.getProperty(String.format("model.%s.classical.h0.selected", s)));
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.h0.value", s), pProperties.getProperty(String.format("model.%s.classical.h0.value", s)));
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.h0.max", s), pProperties.getProperty(String.format("model.%s.classical.h0.max", s)));
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.h0.min", s), pProperties.getProperty(String.format("model.%s.classical.h0.min", s)));
			}
			updateMissingProperty(pProperties, "model.QbE.to_L.selected", "true");
			updateMissingProperty(pProperties, "model.QbE.to_M.selected", "true");
			updateMissingProperty(pProperties, "model.QbE.to_C.selected", "true");
			updateMissingProperty(pProperties, "model.QrE.to_C.selected", "true");
			// Qhy.xhy copies the QhyEC.p entries and falls back to the given defaults when those
			// are absent too.
			updateMissingProperty(pProperties, "model.Qhy.xhy.max", pProperties.getProperty("model.QhyEC.p.max", "1"));
			updateMissingProperty(pProperties, "model.Qhy.xhy.min", pProperties.getProperty("model.QhyEC.p.min", "0"));
			updateMissingProperty(pProperties, "model.Qhy.xhy.selected", pProperties.getProperty("model.QhyEC.p.selected", "false"));
			updateMissingProperty(pProperties, "model.Qhy.xhy.value", pProperties.getProperty("model.QhyEC.p.value", "1"));
			updateMissingProperty(pProperties, "model.QrE.xc.max", "1.0");
			updateMissingProperty(pProperties, "model.QrE.xc.min", "0.0");
			updateMissingProperty(pProperties, "model.QrE.xc.selected", "true");
			updateMissingProperty(pProperties, "model.QrE.xc.value", "0.0");
			updateMissingProperty(pProperties, "model.QrE.xLoss.max", "1.0");
			updateMissingProperty(pProperties, "model.QrE.xLoss.min", "0.0");
			updateMissingProperty(pProperties, "model.QrE.xLoss.selected", "true");
			updateMissingProperty(pProperties, "model.QrE.xLoss.value", "0.0");
			// The same E classical k and alpha defaults as in the "2.2.0." branch, added here
			// without checking k.selected.
			updateMissingProperty(pProperties, "model.E.classical.k.max", "0.01");
			updateMissingProperty(pProperties, "model.E.classical.k.min", "1E-4");
			updateMissingProperty(pProperties, "model.E.classical.k.selected", "true");
			updateMissingProperty(pProperties, "model.E.classical.k.value", "0.01");
			updateMissingProperty(pProperties, "model.E.classical.alpha.max", "4");
			updateMissingProperty(pProperties, "model.E.classical.alpha.min", "0.2");
			updateMissingProperty(pProperties, "model.E.classical.alpha.selected", "true");
			updateMissingProperty(pProperties, "model.E.classical.alpha.value", "1.0");
		}
	}

	/**
	 * Never overwrites a key that is already present, so running the migration a second time
	 * changes nothing further.
	 */
	private void updateMissingProperty(Properties pProperties, String pKey, String pValue) {
		if (!pProperties.containsKey(pKey))
			pProperties.put(pKey, pValue);
	}

	/**
	 * Stores the mode and pushes it to each parameter the model returns at the time of the call.
	 */
	public void setMode(ModeKarstMod pMode) {
		fMode = pMode;
		for (Parameter parameter: fModel.getParameters())
			parameter.setMode(pMode);
	}

	public ModeKarstMod getMode() { return fMode; }

	/**
	 * Can be null until the seeding thread has run; that thread seeds the generator while holding
	 * the generator's lock.
	 */
	public AMSobolGenerator getRandomGenerator() { return fRandomGenerator; }

	/**
	 * Model messages come first, followed by run parameter messages.
	 */
	public MessageList validate() {
		MessageList msgList = new MessageList();
		msgList.addAll(fModel.validate());
		msgList.addAll(fRunParameters.validate());
		return msgList;
	}

	@Override
	public void addListener(InvalidationListener pListener) { fListeners.add(pListener); }

	/**
	 * Removes one matching registration, so a listener added twice stays registered once.
	 */
	public void removeListener(InvalidationListener pListener) { fListeners.remove(pListener); }

	/**
	 * Called from each component's invalidation listener and notifies listeners in the order they
	 * were added.
	 */
	private void fireChanged() {
		for (InvalidationListener listener: fListeners)
			listener.invalidated(this);
	}

	/**
	 * The version key is set first. The model, the run parameters and the input data then add
	 * their own keys, the input data together with the current config file.
	 */
	public Properties saveProperties() {
		Properties properties = new SortedProperties();
		properties.setProperty("version", "2.2.0.s");
		if (properties.getProperty("version").startsWith("@@")) {
			try {
				Properties vp = new Properties();
				vp.load(new FileReader("ant/version.properties"));
				properties.setProperty("version", vp.getProperty("version"));
			} catch (Exception e) {}
		}
		fModel.save(properties, false);
		fRunParameters.save(properties);
		fInputData.save(properties, getConfigFile());
		return properties;
	}

}
