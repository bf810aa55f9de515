package fr.velvatec.util.ihm.customdialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The simplest possible dialog for prompting the user to enter an object of type {@code T}.
 */
public class CustomDialog<T> extends JDialog implements ActionListener, PropertyChangeListener {

    private final ObjectValidator<T> fValidator;
    private final JTextField textField;
    private final JOptionPane optionPane;
    private final String btnString1 = "OK";
    private T typedObject = null;

    /**
     * Creates the reusable dialog.
     *
     * @param aFrame   the frame
     * @param pMessage the message
     * @param pTitle   the title
     */
    public CustomDialog(Frame aFrame, String pMessage, String pTitle, ObjectValidator<T> pValidator) {
        // Modal: setVisible(true) blocks the caller until clearAndHide hides the dialog, so
        // getValidated can be read right after it returns.
        super(aFrame, true);

        setTitle(pTitle);
        fValidator = pValidator;

        // Create an array of the text and components to be displayed.
        textField = new JTextField(10);
        Object[] array = {pMessage, textField};

        // Create an array specifying the number of dialog buttons
        // and their text.
        String btnString2 = "Cancel";
        Object[] options = {btnString1, btnString2};

        // Create the JOptionPane.
        optionPane = new JOptionPane(array,
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null,
                options,
                options[0]);

        // Make this dialog display it.
        setContentPane(optionPane);

        // Handle window closing correctly.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Closing the window is routed through the option pane's value so propertyChange handles
        // it like Cancel and leaves typedObject null.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                // Instead of directly closing the window,
                // we're going to change the JOptionPane's
                // value property.
                optionPane.setValue(Integer.valueOf(JOptionPane.CLOSED_OPTION));
            }
        });

        // Ensure the text field always gets the first focus.
        addComponentListener(new ComponentAdapter() {
            // Focus is requested once the dialog is shown, since a hidden component cannot take
            // it.
            public void componentShown(ComponentEvent ce) {
                textField.requestFocusInWindow();
            }
        });

        // Register an event handler that reacts to option pane state changes.
        textField.addActionListener(this);
        // Pressing Enter in the text field fires actionPerformed, which sets the value to "OK" and
        // goes through the same validation as clicking the button.
        optionPane.addPropertyChangeListener(this);
    }

    /**
     * Test class.
     */
    public static void main(String[] args) {
        // With bounds 1 and Integer.MAX_VALUE, "0" or "-3" is refused and "42" is accepted.
        CustomDialog<Integer> dialog = new CustomDialog<Integer>(null, "N", "Input", new IntegerValidator(1, Integer.MAX_VALUE));
        dialog.pack();
        dialog.setVisible(true);
        System.out.println(dialog.getValidated());
    }

    /**
     * @return the validated typedObject argument; null if the user has canceled the operation
     */

    public T getValidated() {
        // Null after a cancel or close; also null while the dialog is still open after a refused
        // entry.
        return typedObject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        optionPane.setValue(btnString1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        // The isVisible check drops events fired while the dialog is hidden, including the reset
        // in clearAndHide's caller path.
        if (isVisible()
                && (e.getSource() == optionPane)
                && (JOptionPane.VALUE_PROPERTY.equals(prop) ||
                JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            Object value = optionPane.getValue();
            // The reset below fires a second value event with UNINITIALIZED_VALUE; it returns here
            // so it is not taken as Cancel.
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                //ignore reset
                return;
            }

            // Reset the JOptionPane's value.
            // If you don't do this, then if the user
            // presses the same button next time, no
            // property change event will be fired.
            optionPane.setValue(
                    JOptionPane.UNINITIALIZED_VALUE);

            // Values are compared by equals with the button string, which also matches the value
            // set from actionPerformed.
            if (btnString1.equals(value)) {
                typedObject = fValidator.validate(this, textField.getText());
                // A null from the validator keeps the dialog open and selects the text so the next
                // typing replaces it.
                if (typedObject == null) {
                    textField.selectAll();
                    textField.requestFocusInWindow();
                } else {
                    clearAndHide();
                }
            } else { // user closed dialog or clicked cancel
                typedObject = null;
                clearAndHide();
            }
        }
    }

    /**
     * This method should be called when the operation is canceled. It clears all remaining state
     * of the dialog and hides it.
     */
    public void clearAndHide() {
        // Clearing the text means a reused dialog opens empty unless setText is called before
        // showing it again.
        textField.setText(null);
        setVisible(false);
    }

    /**
     * Changes the text of this dialog.
     *
     * @param pString the new text
     */
    public void setText(String pString) {
        textField.setText(pString);
    }
}
