/*
 * Loads a tab-separated time series file into parallel per-column vectors and publishes a load
 * timestamp as its observable value, so observers can tell when the data changed. Setting the file
 * path starts load(), which picks a charset and parses each data row through add(). It then checks
 * that rows share a one-hour or one-day step and keeps an Interpolator for each column that has
 * gaps. The same rows can be written back with saveAs(), copied from another instance with copy(),
 * or tied to a configuration through save() and load(Properties, File). The global Unit base is
 * set from the detected step and by the configuration loader.
 */
package fr.quanonor.karstmod.modele;

import fr.velvatec.util.commun.Vecteur;
import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValueBase;

/**
 * The observable value is fLoadTime; every load, copy, interpolation and IO shift change stamps
 * the current time and fires, so listeners can react to any data change.
 */
public class InputData extends ObservableValueBase<Long> {

  private static final String PREFIXE = "input-data.";
  /**
   * Configuration keys written by save(); load(Properties, File) requires all four.
   */
  private static final String ABSOLUTE_FILE_PATH = PREFIXE + "data-file-absolute";
  private static final String RELATIVE_FILE_PATH = PREFIXE + "data-file-relative";
  private static final String UNIT = PREFIXE + "data-unit";
  private static final String IO_SHIFT = PREFIXE + "data-io-shift";
  /**
   * Cell tokens: INTERP is read as INTERP_VALUE and NOINTERP as NOINTERP_VALUE; format() writes
   * them back.
   */
  public static final String NOINTERP = "NOINTERP";
  public static final String INTERP = "INTERP";

  /**
   * Negative infinity is stored for INTERP cells and for trailing columns a row leaves out; NaN is
   * stored for NOINTERP cells.
   */
  public static final double INTERP_VALUE = Double.NEGATIVE_INFINITY;
  public static final double NOINTERP_VALUE = Double.NaN;
  /**
   * Display patterns for getDateLabels(), chosen by the global unit base; they differ from the
   * yyyyMMdd patterns read from the file.
   */
  public static final String DATE_FORMAT_PATTERN = "yyyy/MM/dd";
  public static final String DATE_FORMAT_HOUR_PATTERN = "yyyy/MM/dd HH:mm";

  /**
   * Index i in the dates, the labels and each column vector belongs to the i-th data row; fHPiezo
   * is filled only when the piezo column is present.
   */
  private final List<Date> fDates;
  private final List<String> fLabels;
  private final Vecteur fRainfall;
  private final Vecteur fET;
  private final Vecteur fQpumpL;
  private final Vecteur fQpumpM;
  private final Vecteur fQpumpC;
  private final Vecteur fQpumpS;
  private final Vecteur fQobs;
  private final Vecteur fHPiezo;
  private final StringProperty fFilepathProperty;
  private final ObjectProperty<Integer> fIOShiftProperty;
  private final ObjectProperty<Integer> fDeltaTProperty;
  private final ReadOnlyStringWrapper fErrorMessageProperty;
  /**
   * Counts every physical line read, comments and blanks included, so error messages point at the
   * 1-based file line.
   */
  private int fRowNum;
  /**
   * Data rows accepted so far; add() reads it before it is incremented, so during add() it is the
   * index of the row being added.
   */
  private int fSize;
  /**
   * Minutes between consecutive dates, 0 until the third data row; only 60 or 1440 are accepted.
   */
  private long fTimeStep;
  /**
   * Pattern chosen on the first data row, with or without hour; saveAs() reuses it so rewritten
   * dates keep the file's form.
   */
  private DateFormat fDateFormat;
  private final List<Interpolator> fInterpolators;
  private final ChangeListener<String> fFilePathListener;
  /**
   * True only while copy() sets the path, so the path listener does not reload from disk.
   */
  private boolean fCopying;

  private long fLoadTime = System.currentTimeMillis();

  /**
   * Charset of the last load, reused by saveAs() so the new file has the same encoding.
   */
  private Charset fCharset = Charset.defaultCharset();

  /**
   * Decided on the first data row of each load; later rows must agree with it.
   */
  private final ReadOnlyBooleanWrapper fPiezoPresenceProperty;

  public InputData() {
    fInterpolators = new ArrayList<>();
    fDates = new ArrayList<>(1000);
    fLabels = new ArrayList<>(1000);
    fRainfall = new Vecteur(1000, 1000);
    fET = new Vecteur(1000, 1000);
    fQpumpL = new Vecteur(1000, 1000);
    fQpumpM = new Vecteur(1000, 1000);
    fQpumpC = new Vecteur(1000, 1000);
    fQpumpS = new Vecteur(1000, 1000);
    fQobs = new Vecteur(1000, 1000);
    fHPiezo = new Vecteur(1000, 1000);
    // Non-lenient parsing rejects out-of-range fields, and UTC has no daylight-saving shifts that
    // would distort the minute gaps used for the time step.
    fDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
    fDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    fDateFormat.setLenient(false);
    fSize = 0;
    fTimeStep = 0L;
    fDeltaTProperty = new SimpleObjectProperty<>(Integer.valueOf(1));

    fFilepathProperty = new SimpleStringProperty();
    fIOShiftProperty = new SimpleObjectProperty<>();
    fIOShiftProperty.set(0);
    fErrorMessageProperty = new ReadOnlyStringWrapper("Not set");
    fPiezoPresenceProperty = new ReadOnlyBooleanWrapper(false);

    // Any path change reloads unless copy() is setting it; setting the same value again fires no
    // change, so refresh() is the way to reload.
    fFilePathListener = (o, oldVal, newVal) -> {
      if (!fCopying)
        load();
    };
    fFilepathProperty.addListener(fFilePathListener);
    // A shift change leaves the data as is but still stamps and fires, so observers recompute.
    fIOShiftProperty.addListener((o, oldVal, newVal) -> {
      fLoadTime = System.currentTimeMillis();
      fireValueChangedEvent();
    });
  }

  public String getErrorMessage() {
    return this.fErrorMessageProperty.get();
  }

  /**
   * An error message left non-null after a load means it failed; after a failure with the detected
   * charset it retries with UTF-16, then UTF-8, and the last attempt's outcome stays. A null path
   * goes straight to load(Charset) so the unset-path error is reported.
   */
  private void load() {
    if (getFilepath() == null) {
      load(Charset.defaultCharset());
      return;
    }
    File f = new File(getFilepath());
    String[] charsetsToBeTested = {"UTF-8", "windows-1253", "ISO-8859-7"};
    CharsetDetector cd = new CharsetDetector();
    // A null result means none of the candidates fit the file.
    Charset charset = cd.detectCharset(f, charsetsToBeTested);
    if (charset == null)
      setError("Unknown charset");
    else {
      load(charset);
      if (getErrorMessage() != null) {
        load(Charset.forName("UTF-16"));
        if (getErrorMessage() != null)
          load(Charset.forName("UTF-8"));
      }
    }
  }

  /**
   * Reads the whole file with the given charset, then sets the unit base from the step and checks
   * the row count. Any IOException from add() stops the read at that line, its message becomes the
   * error and all data is cleared. The error is null only when at least two data rows were read;
   * the load time is stamped and observers fire in every outcome.
   */
  private void load(Charset charset) {
    // isLoaded() stays false from here until a successful end sets the message to null.
    this.fErrorMessageProperty.set("Loading");
    this.fCharset = charset;
    clear();
    if ((getFilepath() == null) || (getFilepath().trim().length() == 0)) {
      setError("File path is not set");
    } else {
      try (BufferedReader br = new BufferedReader(
          new InputStreamReader(new FileInputStream(getFilepath()), charset));) {
        String line;
        while ((line = br.readLine()) != null) {
          // Counted before add() so messages raised for this line carry its file line.
          fRowNum++;
          if (add(line))
            fSize++;
        }

        /* Gestion de l'unité */
        if (1440L == fTimeStep)
          Unit.getInstance().setBase(BaseUnit.DAY);
        else if (60L == fTimeStep)
          Unit.getInstance().setBase(BaseUnit.HOUR);

        /* Check variable */
        if (this.fSize < 2)
          setError(Messages.getString("ResultsPaneController.306").replaceAll("@@file", getFilepath()));
        else
          for (Interpolator interpolator : new Interpolator[] {
              new Interpolator(Messages.getHtmlString("pluie.varName"), fRainfall, 0d),
              new Interpolator(Messages.getHtmlString("evapotranspiration.varName"), fET, 0d),
              new Interpolator(Messages.getHtmlString("Qobs.htmlName"), fQobs),
              new Interpolator(Messages.getHtmlString("QpumpL.htmlName"), fQpumpL),
              new Interpolator(Messages.getHtmlString("QpumpM.htmlName"), fQpumpM),
              new Interpolator(Messages.getHtmlString("QpumpC.htmlName"), fQpumpC),
              new Interpolator(Messages.getHtmlString("QpumpS.htmlName"), fQpumpS),
              new Interpolator(Messages.getHtmlString("Zobs.htmlName"), fHPiezo)}) {
          // Only columns with gaps keep an interpolator, so needsInterpolation() is false for a
          // complete file.
          if (interpolator.hasGaps())
            this.fInterpolators.add(interpolator);
          // Reached only with two or more data rows, so a short file keeps the error set above.
          this.fErrorMessageProperty.set(null);
        }
      } catch (IOException ex) {
        // Messages thrown by add() may still hold the @@file placeholder, filled here with the
        // path.
        setError(ex.getMessage().replaceAll("@@file", getFilepath()));
        this.fSize = 0;
        this.fDates.clear();
      }
    }
    this.fLoadTime = System.currentTimeMillis();
    fireValueChangedEvent();
  }

  /**
   * Empties all columns and counters and restores the default date pattern; the error message is
   * left as is, which is why setError() stores it before calling this.
   */
  private void clear() {
    this.fInterpolators.clear();
    this.fSize = 0;
    this.fTimeStep = 0L;
    this.fRowNum = 0;
    this.fDates.clear();
    this.fLabels.clear();
    this.fRainfall.clear();
    this.fET.clear();
    this.fQpumpL.clear();
    this.fQpumpM.clear();
    this.fQpumpC.clear();
    this.fQpumpS.clear();
    this.fQobs.clear();
    this.fDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
    this.fDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    this.fDateFormat.setLenient(false);
    this.fHPiezo.clear();
    this.fPiezoPresenceProperty.set(false);
  }

  /**
   * Storing the message first and clearing after keeps partial rows from outliving a failed load.
   */
  private void setError(String pErrMsg) {
    this.fErrorMessageProperty.set(pErrMsg);
    clear();
  }

  /**
   * Returns false for comments (leading '!') and blank or tab-only lines, true for an accepted
   * row, and throws IOException on a bad cell. Columns are date, label, rainfall, ET, four pump
   * flows, Qobs and an optional piezo level in column 10.
   */
  private boolean add(String pLine) throws IOException {
    if (pLine.startsWith("!"))
      return false;
    if ((pLine.trim().length() == 0) || (pLine.replace('\t', ' ').trim().length() == 0))
      return false;

    // split drops trailing empty strings, so for a row ending in empty cells those columns are
    // missing and get INTERP_VALUE, while an empty cell before a filled one is an error.
    String[] values = pLine.split("\t");
    if (values.length < 1)
      throw new IOException(Messages.getString("ResultsPaneController.30")
          .replaceAll("@@row", String.valueOf(this.fRowNum))
          .replaceAll("@@nbColsFound", String.valueOf(values.length))
          .replaceAll("@@nbColsExpected", String.valueOf(values.length))
          .replaceAll("@@file", getFilepath()));
    for (int i = 0; i < values.length; i++)
      values[i] = values[i].trim();
    Date date;
    // The first data row fixes the date pattern and the piezo presence for the whole file.
    if (this.fSize == 0) {
      // The pattern with hour is tried first because DateFormat.parse(String) ignores trailing
      // text, so the date-only pattern would also accept a value with a time and drop the time.
      try {
        fDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        fDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        fDateFormat.setLenient(false);
        fDateFormat.parse(values[0]);

      } catch (ParseException e1) {
        try {
          fDateFormat = new SimpleDateFormat("yyyyMMdd");
          fDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
          fDateFormat.setLenient(false);
          fDateFormat.parse(values[0]);
        } catch (ParseException e2) {
          throw new IOException(Messages.getString("ResultsPaneController.301")
              .replaceAll("@@row", String.valueOf(this.fRowNum))
              .replaceAll("@@file", getFilepath()));
        }
      }
      // Piezo counts as present only when the first row has exactly ten columns and the tenth is
      // not blank.
      this.fPiezoPresenceProperty.set((values.length == 10) && (values[9].trim().length() > 0));
    }

    try {
      // With a date-only pattern, a later value carrying a time still parses here with its time
      // ignored.
      date = fDateFormat.parse(values[0]);
    } catch (ParseException e2) {
      throw new IOException(Messages.getString("ResultsPaneController.301")
          .replaceAll("@@row", String.valueOf(this.fRowNum)));
    }
    this.fDates.add(date);
    this.fLabels.add(values.length > 1 ? values[1] : "");
    // Rainfall is read with noInterp false, so a NOINTERP token is an error in that column only.
    addValue(fRainfall, values, 2, false);
    addValue(fET, values, 3);
    addValue(fQpumpL, values, 4);
    addValue(fQpumpM, values, 5);
    addValue(fQpumpC, values, 6);
    addValue(fQpumpS, values, 7);
    addValue(fQobs, values, 8);

    // With piezo present, a later row lacking column 10 stores INTERP_VALUE; without it, a filled
    // column 10 in a later row is an error.
    if (this.fPiezoPresenceProperty.get())
      addValue(fHPiezo, values, 9);
    else if ((values.length == 10)
        &&
        (values[9].trim().length() > 0))
      throw new IOException(Messages.getString("ResultsPaneController.305")
          .replaceAll("@@row", String.valueOf(this.fRowNum))
          .replaceAll("@@column", String.valueOf(10)));
    // At the third data row fSize is still 2, so the step comes from the first two dates: a gap of
    // 86,400,000 ms gives 86,400,000 / 60000 = 1440 (day), 3,600,000 ms gives 60 (hour). From the
    // fourth row on, fSize indexes the row just added and its gap to the previous row must equal
    // the step.
    if (this.fSize == 2) {
      this.fTimeStep = ((fDates.get(1).getTime() - (fDates.get(0)).getTime()) / 60000L);
      if ((this.fTimeStep != 60L) && (this.fTimeStep != 1440L))
        throw new IOException(Messages.getString("ResultsPaneController.308"));
    } else if ((this.fSize > 2)
        && (this.fTimeStep != ((fDates.get(this.fSize)).getTime() - (fDates.get(this.fSize - 1)).getTime())
        / 60000L))
      throw new IOException(Messages.getString("ResultsPaneController.307")
          .replaceAll("@@row", String.valueOf(this.fRowNum)).replaceAll("@@column", "1"));
    return true;
  }

  private void addValue(Vecteur pVector, String[] pValues, int pIndex) throws IOException {
    addValue(pVector, pValues, pIndex, true);
  }

  /**
   * A column the row does not reach stores INTERP_VALUE; a present cell goes through
   * parseDoubleValue().
   */
  private void addValue(Vecteur pVector, String[] pValues, int pIndex, boolean noInterp) throws IOException {
    if (pValues.length > pIndex)
      pVector.ajouter(parseDoubleValue(pValues, pIndex, noInterp));
    else
      pVector.ajouter(INTERP_VALUE);
  }

  public int size() {
    return this.fSize;
  }

  /**
   * Column numbers in messages are 1-based, so index 2 is reported as column 3.
   */
  private double parseDoubleValue(String[] pValues, int pColumnIndex, boolean noInterp) throws IOException {
    String val = pValues[pColumnIndex].trim();
    if (val.length() == 0) {
      throw new IOException(Messages.getString("ResultsPaneController.302")
          .replaceAll("@@row", String.valueOf(this.fRowNum))
          .replaceAll("@@column", String.valueOf(pColumnIndex + 1)));
    }
    if (INTERP.equals(val))
      return INTERP_VALUE;

    try {
      if (NOINTERP.equals(val)) {
        // This IOException is not a NumberFormatException, so the catch below lets it pass
        // unchanged.
        if (!noInterp)
          throw new IOException(Messages.getString("ResultsPaneController.311")
              .replaceAll("@@row", String.valueOf(this.fRowNum))
              .replaceAll("@@column", String.valueOf(pColumnIndex + 1)));
        return NOINTERP_VALUE;
      }
      // A comma is read as the decimal point, so "3,5" gives 3.5.
      return Double.parseDouble(val.replace(',', '.'));
    } catch (NumberFormatException e1) {
      throw new IOException(Messages.getString("ResultsPaneController.303")
          .replaceAll("@@row", String.valueOf(this.fRowNum))
          .replaceAll("@@column", String.valueOf(pColumnIndex + 1)));
    }
  }

  /**
   * Uses the current global unit base, not the pattern read from the file, so labels follow
   * whatever base was set last.
   */
  public String[] getDateLabels() {
    String[] dates = new String[this.fSize];
    DateFormat df = null;
    switch (Unit.getInstance().getBase()) {
      case HOUR:
        df = new SimpleDateFormat(DATE_FORMAT_HOUR_PATTERN);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        break;
      case DAY:
        df = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        break;
    }
    int i = 0;
    for (Date date : fDates)
      dates[(i++)] = df.format(date);
    return dates;
  }

  public List<String> getLabels() {
    return this.fLabels;
  }

  public boolean hasPiezo() {
    return this.fPiezoPresenceProperty.get();
  }

  /**
   * Rewrites the source file line by line. Comment lines, blank lines and lines past the loaded rows are copied
   * unchanged. Every other line is replaced, in order, by the next loaded row, formatted with the
   * date format detected at load. Failures are logged, not thrown.
   */
  public void saveAs(String pNewFile) {
    PrintWriter pw = null;
    BufferedReader br = null;
    try {
      // Reads the source file again from the current path so comment and blank lines can be copied
      // through in place.
      br = new BufferedReader(new InputStreamReader(new FileInputStream(this.fFilepathProperty.get()), fCharset));
      pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pNewFile), fCharset));
      String line;
      int i = 0;
      while ((line = br.readLine()) != null) {
        if ((!line.startsWith("!")) && (line.replace('\t', ' ').trim().length() != 0) && (i < this.fDates.size())) {
          // Nine columns without piezo, ten with it, matching the layout add() reads.
          if (hasPiezo())
            pw.println(
                String.format("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s",
                    new Object[] {fDateFormat.format(fDates.get(i)), fLabels.get(i), format(fRainfall.get(i)), format(fET.get(i)), format(fQpumpL.get(i)),
                        format(fQpumpM.get(i)), format(fQpumpC.get(i)), format(fQpumpS.get(i)), format(fQobs.get(i)), format(fHPiezo.get(i))}));
          else
            pw.println(
                String.format("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s",
                    new Object[]{fDateFormat.format(fDates.get(i)), fLabels.get(i), format(fRainfall.get(i)), format(fET.get(i)), format(fQpumpL.get(i)),
                        format(fQpumpM.get(i)), format(fQpumpC.get(i)), format(fQpumpS.get(i)), format(fQobs.get(i))}));
          i++;
        } else
          pw.println(line);
      }
      pw.flush();
    } catch (Exception ex) {
      KarstModLogger.severe("Error during save operation", ex, true);
    } finally {
      if (pw != null)
        pw.close();
      if (br != null)
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Any infinity is written as INTERP and NaN as NOINTERP so a reload gives the same markers;
   * numbers use %f, six decimals in the default locale, e.g. 2.5 becomes 2.500000, and a comma
   * separator is read back by parseDoubleValue().
   */
  private String format(double pD) {
    if (Double.isInfinite(pD))
      return INTERP;
    if (Double.isNaN(pD))
      return NOINTERP;
    return String.format("%f", pD);
  }

  public ReadOnlyStringProperty errorMessageProperty() {
    return this.fErrorMessageProperty.getReadOnlyProperty();
  }

  /**
   * Runs each kept interpolator in turn and gathers their messages.
   */
  public MessageList interpolate() {
    MessageList msgList = new MessageList();
    for (Interpolator interpolator : this.fInterpolators)
      msgList.addAll(interpolator.interpolate());
    // The gaps are filled in place, so observers are told as after a load.
    this.fLoadTime = System.currentTimeMillis();
    fireValueChangedEvent();
    return msgList;
  }

  public List<Interpolator> getInterpolators() {
    return this.fInterpolators;
  }

  /**
   * Adds a line for each kept interpolator that is inactive or whose longest gap exceeds its
   * interpolable gap size; the result is empty when none applies.
   */
  public String interpolateInfoMessage() {
    StringBuilder sb = new StringBuilder();
    for (Interpolator interpolator : this.fInterpolators)
      if (!interpolator.isActive())
        sb.append(String.format("%s won't be interpolated\n", interpolator.toString()));
      else if (interpolator.getMaxGapLength() > interpolator.getInterpolableGapSize())
        sb.append(
            String.format(
                "%s won't be completly interpolated because max gap size (%d) is greater than max interpolate gap size (%d).\n",
                new Object[]{interpolator.toString(), interpolator.getMaxGapLength(),
                    interpolator.getInterpolableGapSize()}));

    return sb.toString();
  }

  public int getDeltaT() {
    return this.fDeltaTProperty.get();
  }

  /**
   * The vector getters return the stored vectors themselves, so gaps filled by interpolation in
   * place are seen through them.
   */
  public Vecteur getRainfallVector() {
    return this.fRainfall;
  }

  public Vecteur getETVector() {
    return this.fET;
  }

  public Vecteur getQobsVector() {
    return this.fQobs;
  }

  public Vecteur getQpumpMVector() {
    return this.fQpumpM;
  }

  public Vecteur getQpumpCVector() {
    return this.fQpumpC;
  }

  public Vecteur getQpumpLVector() {
    return this.fQpumpL;
  }

  public Vecteur getQpumpSVector() {
    return this.fQpumpS;
  }

  public Vecteur getHPiezoVector() {
    return this.fHPiezo;
  }

  public String getFilepath() {
    return this.fFilepathProperty.get();
  }

  /**
   * Triggers a reload through the path listener when the value actually changes.
   */
  public void setFilepath(String pFilepath) {
    this.fFilepathProperty.set(pFilepath);
  }

  public StringProperty filepathProperty() {
    return this.fFilepathProperty;
  }

  public ObjectProperty<Integer> ioShiftProperty() {
    return this.fIOShiftProperty;
  }

  /**
   * Unboxes the property value, so a null shift makes this throw.
   */
  public int getIOShift() {
    return this.fIOShiftProperty.get();
  }

  public void setIOShift(Integer pIOShift) {
    this.fIOShiftProperty.setValue(pIOShift);
  }

  /**
   * True only after a load that kept at least one interpolator; copy() clears them.
   */
  public boolean needsInterpolation() {
    return (this.fInterpolators != null) && (!this.fInterpolators.isEmpty());
  }

  /**
   * Copies data and settings from another instance without touching its file. The path listener
   * stays first in line but skips the load while the path is set, so no reload from disk happens.
   * The date format instance is shared, not copied.
   */
  public void copy(InputData pInputData) {
    this.fDates.clear();
    // Interpolators are dropped and not rebuilt from the copied vectors, so needsInterpolation()
    // is false after a copy.
    this.fInterpolators.clear();
    this.fDates.addAll(pInputData.fDates);
    this.fDateFormat = pInputData.fDateFormat;
    this.fCharset = pInputData.fCharset;
    this.fPiezoPresenceProperty.set(pInputData.fPiezoPresenceProperty.get());
    this.fET.clear();
    this.fET.ajouter(pInputData.fET);
    this.fHPiezo.clear();
    this.fHPiezo.ajouter(pInputData.fHPiezo);
    this.fLabels.clear();
    this.fLabels.addAll(pInputData.fLabels);
    this.fQobs.clear();
    this.fQobs.ajouter(pInputData.fQobs);
    this.fQpumpL.clear();
    this.fQpumpL.ajouter(pInputData.fQpumpL);
    this.fQpumpM.clear();
    this.fQpumpM.ajouter(pInputData.fQpumpM);
    this.fQpumpC.clear();
    this.fQpumpC.ajouter(pInputData.fQpumpC);
    this.fQpumpS.clear();
    this.fQpumpS.ajouter(pInputData.fQpumpS);
    this.fRainfall.clear();
    this.fRainfall.ajouter(pInputData.fRainfall);
    this.fTimeStep = pInputData.fTimeStep;
    this.fSize = pInputData.fSize;
    this.fErrorMessageProperty.set(pInputData.getErrorMessage());
    this.fCopying = true;
    this.fFilepathProperty.set(pInputData.getFilepath());
    this.fCopying = false;

    // The shift listener fires only if the value changes; the stamp and fire below cover the case
    // where it does not.
    this.fIOShiftProperty.set(pInputData.getIOShift());
    this.fLoadTime = System.currentTimeMillis();
    fireValueChangedEvent();
  }

  /**
   * The time of the last data change, used by observers as a version stamp.
   */
  @Override
  public Long getValue() {
    return fLoadTime;
  }

  /**
   * The message starts as "Not set" and becomes null only after a successful load or a copy from a
   * loaded instance.
   */
  public boolean isLoaded() {
    return getErrorMessage() == null;
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  /**
   * An unset path writes both path keys empty; with a config file, the relative path is taken from
   * its folder, so data at b/data.txt under that folder is stored as b/data.txt.
   */
  public void save(Properties pProperties, File pConfigFile) {
    if (getFilepath() == null) {
      pProperties.put(ABSOLUTE_FILE_PATH, "");
      pProperties.put(RELATIVE_FILE_PATH, "");
    } else {
      Path absoluteFilePath = Paths.get(getFilepath());
      pProperties.put(ABSOLUTE_FILE_PATH, absoluteFilePath.toString());
      if (pConfigFile != null) {
        Path relativeFilePath = Paths.get(pConfigFile.getParent()).relativize(absoluteFilePath);
        pProperties.put(RELATIVE_FILE_PATH, relativeFilePath.toString());
      }
    }
    pProperties.put(UNIT, Unit.getInstance().getBase().toString());
    pProperties.put(IO_SHIFT, String.valueOf(getIOShift()));
  }

  /**
   * Requires all four keys, then sets the path, the unit and the IO shift in that order.
   */
  public void load(Properties pProperties, File pConfigFile) throws Exception {
    StringBuilder missingKeys = new StringBuilder();
    int missingKeysNum = 0;
    for (String key : new String[]{ABSOLUTE_FILE_PATH, RELATIVE_FILE_PATH, UNIT, IO_SHIFT}) {
      if (!pProperties.containsKey(key)) {
        missingKeysNum++;
        missingKeys.append(key).append(", ");
      }
    }
    // Key names are joined with ", " and the last separator cut; two missing keys give the plural
    // "properties".
    if (missingKeys.length() > 0)
      throw new Exception(String.format("Missing propert%s in config file: %s.", missingKeysNum > 1 ? "ies" : "y",
          missingKeys.substring(0, missingKeys.length() - 2)));

    File absoluteFile = new File(pProperties.get(ABSOLUTE_FILE_PATH).toString());
    // The absolute path wins when the file exists; otherwise the relative path is resolved against
    // the config file's folder and normalized by toRealPath(). If neither exists the current path
    // is kept.
    if (absoluteFile.exists()) {
      // Setting the path loads the file, which may set the unit from the time step; the unit read
      // next then overrides it.
      setFilepath(absoluteFile.getAbsolutePath());
    } else {
      File relativeFile = new File(pConfigFile.getParentFile(), pProperties.get(RELATIVE_FILE_PATH).toString());

      if (relativeFile.exists())
        setFilepath(Paths.get(relativeFile.getAbsolutePath()).toRealPath().toString());
    }
    try {
      // An unknown name or a missing value ends in the same message listing the allowed names.
      BaseUnit baseUnit = BaseUnit.valueOf(pProperties.get(UNIT).toString());
      Unit.getInstance().setBase(baseUnit);
    } catch (Exception ex) {
      throw new Exception(String.format("%s must be on of %s (found %s).", new Object[]{UNIT,
          Arrays.toString(BaseUnit.values()), pProperties.getProperty(UNIT)}));
    }
    try {
      // Zero is accepted; a negative or non-integer value gives the same message.
      int ioShift = Integer.parseInt(pProperties.getProperty(IO_SHIFT));
      if (ioShift < 0)
        throw new Exception();
      setIOShift(Integer.valueOf(ioShift));
    } catch (Exception ex) {
      throw new Exception(
          String.format("%s must be a positive integer value (found %s).", IO_SHIFT, pProperties.getProperty(IO_SHIFT)));
    }
  }

  public ReadOnlyBooleanProperty piezoPresenceProperty() {
    return this.fPiezoPresenceProperty.getReadOnlyProperty();
  }

  public void refresh() {
    // Reruns charset detection and the load on the current path, which setFilepath() cannot do for
    // an unchanged path.
    load();
  }
}
