/*
 * Checks a parameter against optional lower and upper bounds, each either inclusive or exclusive;
 * a null bound is skipped. In calibration mode the parameter's min and max are tested, otherwise
 * its single value. Violations are collected into the returned message list, using the custom
 * message when one was supplied or a default text built from the bound.
 */
package fr.quanonor.karstmod.modele;

/**
 * Validateur vérifiant qu'une valeur est comprise dans un intervalle donné.
 */
public class RangeValidator extends DefaultParameterValidator {

    private final Double fMax;
    private final Double fMin;
    private final boolean fIncludeMin;
    private final boolean fIncludeMax;
    private String fMinMessage;
    private String fMaxMessage;

    public RangeValidator(Double pMin, boolean pIncludeMin, Double pMax, boolean pIncludeMax) {
      fMin = pMin;
      fMax = pMax;
      fIncludeMin = pIncludeMin;
      fIncludeMax = pIncludeMax;
    }

    public RangeValidator(Double pMin, boolean pIncludeMin, Double pMax, boolean pIncludeMax, 
        String pMinMessage, String pMaxMessage) {
      fMin = pMin;
      fMax = pMax;
      fIncludeMin = pIncludeMin;
      fIncludeMax = pIncludeMax;
      fMinMessage = pMinMessage;
      fMaxMessage = pMaxMessage;
    }

    /**
     * Chained parameters are passed to the parent validator; no custom messages are set here, so
     * the default texts are used.
     */
    public RangeValidator(Double pMin, boolean pIncludeMin, Double pMax, boolean pIncludeMax, 
            Parameter... pChainedParameters) {
      super(pChainedParameters);
      
      fMin = pMin;
      fMax = pMax;
      fIncludeMin = pIncludeMin;
      fIncludeMax = pIncludeMax;
    }
    
    @Override
    public MessageList validate(Parameter pParameter) {

      MessageList list = new MessageList();

      // Example in calibration with fMin 0 exclusive: min 0.001 and max 0.01 pass, while min 0
      // fails since 0 <= 0.
      if (pParameter.getMode() == ModeKarstMod.CALIBRATION) {
        // (en mode calibration, la plage min-max est vérifiée).
        // (Min compris).
        if (fMin != null) {
          if ((fIncludeMin && (pParameter.getMin() < fMin || pParameter.getMax() < fMin))
                  || (!fIncludeMin && (pParameter.getMin() <= fMin || pParameter.getMax() <= fMin))) {
            // Only one error is added per bound, even when both min and max break it.
            list.addError(fMinMessage == null ? "Value must be greater than " + fMin : fMinMessage, pParameter.getLabel());
          }
        }
        // (Max compris).
        if (fMax != null) {
          if ((fIncludeMax && (pParameter.getMin() > fMax || pParameter.getMax() > fMax))
                  || (!fIncludeMax && (pParameter.getMax() >= fMax || pParameter.getMax() >= fMax))) {
            list.addError(fMaxMessage == null ? "Values must be lesser than " + fMax : fMaxMessage, pParameter.getLabel());
          }
        }
      } // *** Mode du modèle ***
      else {
        if (fMin != null) {
          // Example with fMin 0 inclusive: value 0 passes and value -1 fails; with fMin exclusive,
          // value 0 fails too.
          if ((fIncludeMin && pParameter.getValue() < fMin) || (!fIncludeMin && pParameter.getValue() <= fMin)) {
            list.addError(fMinMessage == null ? "Value must be greater than " + fMin : fMinMessage, pParameter.getLabel());
          }
        }
        if (fMax != null) {
          if ((fIncludeMax && pParameter.getValue() > fMax) || (!fIncludeMax && pParameter.getValue() >= fMax)) {
            list.addError(fMaxMessage == null ? "Values must be lesser than " + fMax : fMaxMessage, pParameter.getLabel());
          }
        }
      }

      return list;
    }
}
