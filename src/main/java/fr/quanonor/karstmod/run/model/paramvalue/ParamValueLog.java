package fr.quanonor.karstmod.run.model.paramvalue;

import fr.quanonor.karstmod.modele.Parameter;

/**
 * Represents the value of a parameter, with a logarithmic initialization ([ln({@link #getMin()}), ln({@link #getMax()})]).<br>
 * Generated values are stored in {@link #getValue()}.
 */
class ParamValueLog extends ParamValue {
  private double logMin;
  private double delta;

  ParamValueLog(Parameter pParameter) {
    super(pParameter);
    majDelta();
  }

  private void majDelta() {
    // Logarithms are cached; min and max must be positive or Math.log yields NaN or negative
    // infinity.
    logMin = Math.log(getMin());
    delta = Math.log(getMax()) - logMin;
  }

  @Override
  public void init(double pT) {
    // Example: min 1, max 100, t 0.5 gives exp(ln 100 / 2) = 10, the geometric midpoint.
    setValue(Math.exp(logMin + delta * pT));
  }

  @Override
  public void setMin(double pMin) {
    // Cached logarithms depend on both bounds, so they are recomputed on each change.
    super.setMin(pMin);
    majDelta();
  }

  @Override
  public void setMax(double pMax) {
    super.setMax(pMax);
    majDelta();
  }
}
