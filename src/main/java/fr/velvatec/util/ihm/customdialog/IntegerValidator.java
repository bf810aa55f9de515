package fr.velvatec.util.ihm.customdialog;

import javax.swing.JOptionPane;

/**
 * Trivial validator for an Integer. The min and max values to validate are values for n so we can use positive and strict bounds.
 */
public class IntegerValidator implements ObjectValidator<Integer> {

    private final int fMin;
    private final int fMax;

    /**
     * @param pMin inclusive minimum value
     * @param pMax inclusive maximum value
     */
    public IntegerValidator(int pMin, int pMax) {
        fMin = pMin;
        fMax = pMax;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer validate(CustomDialog<Integer> pDialog, String pText) {
        Integer typedInt;
        try {
            typedInt = Integer.parseInt(pText);
            // Bounds are inclusive: with min 1, "1" passes and "0" fails. Out-of-range values
            // share the parse-error path below.
            if (typedInt < fMin || typedInt > fMax) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException ex) {
            // The error box is parented to the dialog so it appears over it while the modal dialog
            // stays open.
            JOptionPane.showMessageDialog(pDialog,
                    "N must be an strictly positive integer.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            // Null tells CustomDialog the input was refused and keeps it open.
            typedInt = null;
        }
        return typedInt;
    }
}
