package fr.quanonor.karstmod.run.model.paramvalue;

/**
 * Hook consulted by the initializer-wrapping ParamValue built by ParamValueFactory before the
 * default t-based initialization runs.
 */
public interface Initable {

  /**
   * Called when {@link ParamValue#init(double)} to verify if initialization should be performed based on current ParamValue.
   *
   * @param pCurrentValue the current ParamValue of the object being initialized
   * @param pT            value of t for initialization
   * @return '{@code false}' if initialization should be stopped, '{@code true}' otherwise.
   */
  public boolean init(ParamValue pCurrentValue, double pT);
}
