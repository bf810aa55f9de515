/*
 * Builds the ParamValue subclass that matches a parameter's init type: ParamValueLog for LOG,
 * ParamValueLinear for any other type.
 */
package fr.quanonor.karstmod.run.model.paramvalue;

import fr.quanonor.karstmod.modele.Parameter;

public class ParamValueFactory {

  public static ParamValue create(Parameter pParameter) {
    switch (pParameter.getTypeInit()) {
      case LOG:
        return new ParamValueLog(pParameter);
      default:
        return new ParamValueLinear(pParameter);
    }
  }

  /**
   * The returned object runs the Initable check on each init(t) call, passing itself and t; only a
   * true result lets the usual generation run, so false leaves the current value unchanged.
   */
  public static ParamValue create(Parameter pParameter, Initable pInitable) {
    switch (pParameter.getTypeInit()) {
      case LOG:
        return new ParamValueLog(pParameter) {
          @Override
          public void init(double pValue) {
            if (pInitable.init(this, pValue)) {
              super.init(pValue);
            }
          }
        };
      default:
        return new ParamValueLinear(pParameter) {
          @Override
          public void init(double pValue) {
            if (pInitable.init(this, pValue)) {
              super.init(pValue);
            }
          }
        };
    }
  }
}
