package fr.quanonor.karstmod.run.model.paramvalue;

import fr.quanonor.karstmod.modele.Parameter;

/**
 * Represents the instantiated value of a parameter, and the initializer of this value that generates values from t &in; [0, 1] (t parameter of {@link #init(double)}).
 * <ul>
 * <li>Linear: generated values are &in; [{@link #getMin()}, {@link #getMax()}]</li>
 * <li>Logarithmic: generated values are &in; [{@link #getMin()}, {@link #getMax()}], evenly spread between ln({@link #getMin()}) and ln({@link #getMax()})</li>
 * </ul>
 * <p>
 * Generated values are stored in {@link #getValue()}.
 * </p>
 */
public abstract class ParamValue {
  private final Parameter fParameter;
  private double          fValue;
  private double          fMin;
  private double          fMax;
  private double          fBestValue;

  ParamValue(Parameter pParameter) {
    fParameter = pParameter;
    fValue = pParameter.getValue();
    fMin = pParameter.getMin();
    fMax = pParameter.getMax();
    // Best value starts equal to the parameter's current value, so updateValueWithBest restores it
    // if saveBest is never called.
    fBestValue = fValue;
  }

  /**
   * Initializes the value.
   *
   * @param pT 0 ≤ t ≤ 1
   */
  public abstract void init(double pT);

  /**
   * @return true if this needs initialization, false otherwise.
   */
  public boolean needsInit() {
    // A fixed range (min equal to max) still needs initialization when the parameter carries an
    // active constraint.
    return fMax != fMin || fParameter.getConstraint() != null && fParameter.getConstraint().isActive();
  }

  public double getMin() {
    return fMin;
  }

  public double getMax() {
    return fMax;
  }

  public void setValue(double pValue) {
    fValue = pValue;
  }

  public double getValue() {
    return fValue;
  }

  public void setMin(double pMin) {
    fMin = pMin;
  }

  public void setMax(double pMax) {
    fMax = pMax;
  }

  public boolean lesserThan(ParamValue pOther) {
    return fValue < pOther.fValue;
  }

  /**
   * Swaps only the current values; ranges, best values and the underlying Parameter stay with
   * their owners.
   */
  public void swapValueWith(ParamValue pOther) {
    double tmp = fValue;
    fValue = pOther.getValue();
    pOther.fValue = tmp;
  }

  public double getBestValue() {
    return fBestValue;
  }

  public void setBestValue(double pBestValue) {
    fBestValue = pBestValue;
  }

  public void saveBest() {
    fBestValue = fValue;
  }

  /**
   * Writes the best value back to the Parameter as well, unlike setValue which changes only this
   * object.
   */
  public void updateValueWithBest() {
    fValue = fBestValue;
    fParameter.setValue(fBestValue);
  }

  public Parameter getParameter() {
    return fParameter;
  }
}
