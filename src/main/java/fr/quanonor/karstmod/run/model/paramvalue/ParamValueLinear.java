package fr.quanonor.karstmod.run.model.paramvalue;

import fr.quanonor.karstmod.modele.Parameter;

/**
 * Represents the value of a parameter, with a linear initialization [{@link #getMin()}, {@link #getMax()}].<br>
 * Generated values are stored in {@link #getValue()}.
 */
class ParamValueLinear extends ParamValue {
  private double delta;

  /**
   * Delta must be computed after super sets min and max, since it reads them.
   */
  ParamValueLinear(Parameter pParameter) {
    super(pParameter);
    majDelta();
  }

  private void majDelta() {
    delta = getMax() - getMin();
  }

  @Override
  public void init(double pT) {
    // Example: min 2, max 10, t 0.25 gives 2 + 8 * 0.25 = 4.
    setValue(getMin() + delta * pT);
  }

  @Override
  public void setMin(double pMin) {
    // Delta is cached, so every range change must refresh it or init would use the old span.
    super.setMin(pMin);
    majDelta();
  }

  @Override
  public void setMax(double pMax) {
    super.setMax(pMax);
    majDelta();
  }
}
