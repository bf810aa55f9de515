/*
 * Mutable result holder with a calibration double, a validation double and a parameter value
 * array; until set, the doubles read 0 and the array null, and the array is stored and returned by
 * reference.
 */
package fr.quanonor.karstmod.modele;

public class ParamsOut {

  private double fWobjCalibration;
  private double fWobjValidation;
  private double[] fParamValues;

  public double getWobjCalibration() {
    return fWobjCalibration;
  }

  public double getWobjValidation() {
    return fWobjValidation;
  }

  public double[] getParamValues() {
    return fParamValues;
  }

  public void setParamValues(double[] pParamValues) {
    fParamValues = pParamValues;
  }

  public void setWobjCalibration(double pWobjCalibration) {
    fWobjCalibration = pWobjCalibration;
  }

  public void setWobjValidation(double pWobjValidation) {
    fWobjValidation = pWobjValidation;
  }
  
}
