/*
 * JavaFX controller for a dialog that edits a GlobalObjectiveFunction made of two bounded
 * objective functions and a weight w. initialize fills both function combo boxes from the shared
 * FUNCTION_LIST; setFunction must then be called with the function and the Model to fill the
 * variable choices, attach listeners and formatters, and load the current values. Each text edit
 * runs validate, which enables or disables OK. handleOk writes the descriptors and w back into the
 * same GlobalObjectiveFunction object and records OK; the caller reads getButtonType and
 * getFunction after the window hides.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.obj.AbstractObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.BalanceError;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.IWobjVarnameConverter;
import fr.quanonor.karstmod.modele.obj.KGE;
import fr.quanonor.karstmod.modele.obj.NSE;
import fr.quanonor.karstmod.modele.obj.ObjectiveFunctionDescriptor;
import fr.quanonor.karstmod.modele.obj.VE;
import fr.quanonor.karstmod.modele.obj.WobjDataConverter;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatter;
import fr.quanonor.karstmod.viewfx.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class WobjDialogPaneController {
    /**
     * Wraps a prototype objective function so the combo box can show its name; only its class and
     * name are ever read from it.
     */
    static class Fct {
        private final AbstractObjectiveFunction fObjFct;

        public Fct(final AbstractObjectiveFunction pObjFct) {
            fObjFct = pObjFct;
        }

        /**
         * @return the objFct
         */
        public Class<? extends AbstractObjectiveFunction> getObjFct() {
            // Returns the runtime class of the wrapped prototype, not the instance; handleOk
            // passes this class into the new descriptor.
            return fObjFct.getClass();
        }

        @Override
        public String toString() {
            return fObjFct.getFunctionName();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (fObjFct == null ? 0 : fObjFct.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Fct other = (Fct) obj;
            // Equality rests on the display name, so a wrapper built around the edited function in
            // setFunction equals the list entry with the same function name.
            return toString().equals(other.toString());
        }
    }

    /**
     * Pairs a variable name with the data converter applied to it; the combo box shows the name as
     * rewritten by the converter's varname converter.
     */
    static class Var {
        private final String fVarname;
        private final WobjDataConverter fConverter;

        public Var(final String pVarname, final WobjDataConverter pConverter) {
            fVarname = pVarname;
            fConverter = pConverter;
        }

        /**
         * @return the varname
         */
        public String getVarname() {
            return fVarname;
        }

        /**
         * @return the varname converter
         */
        public IWobjVarnameConverter getVarnameConverter() {
            return fConverter.getVarnameConverter();
        }

        @Override
        public String toString() {
            return fConverter.getVarnameConverter().convert(fVarname);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (fConverter == null ? 0 : fConverter.hashCode());
            result = prime * result + (fVarname == null ? 0 : fVarname.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Var other = (Var) obj;
            // Converters are compared by reference, so a wrapper built in setFunction equals a
            // list entry only when getConverter() returns the same object as the constant held in
            // VAR_LIST.
            if (fConverter != other.fConverter) {
                return false;
            }
            if (fVarname == null) {
                if (other.fVarname != null) {
                    return false;
                }
            } else if (!fVarname.equals(other.fVarname)) {
                return false;
            }
            return true;
        }

        /**
         * @return the converter
         */
        public WobjDataConverter getConverter() {
            return fConverter;
        }
    }

    /**
     * Static lists shared by every dialog instance; they are filled once in the static block and
     * never changed afterwards.
     */
    static final List<Fct> FUNCTION_LIST;
    static final List<Var> VAR_LIST;

    private static final String DISCHARGE_NAME = Messages.getString("discharge.varName"); //$NON-NLS-1$
    private static final String PIEZO_NAME = Messages.getString("piezo.varName"); //$NON-NLS-1$

    static {
        FUNCTION_LIST = new ArrayList<>(4);
        // Each prototype gets an empty list, null arguments and the discharge name; it exists only
        // to supply a class and a function name.
        FUNCTION_LIST.add(new Fct(new BalanceError(new ArrayList<>(), null, null, DISCHARGE_NAME, null)));
        FUNCTION_LIST.add(new Fct(new VE(new ArrayList<>(), null, null, DISCHARGE_NAME, null)));
        FUNCTION_LIST.add(new Fct(new KGE(new ArrayList<>(), null, null, DISCHARGE_NAME, null)));
        FUNCTION_LIST.add(new Fct(new NSE(new ArrayList<>(), null, null, DISCHARGE_NAME, null)));

        VAR_LIST = new ArrayList<>(4);
        // Four discharge entries, one per converter, then a single piezo entry that setFunction
        // keeps only when the model has a usable piezo part.
        VAR_LIST.add(new Var(DISCHARGE_NAME, WobjDataConverter.IDENTITY));
        VAR_LIST.add(new Var(DISCHARGE_NAME, WobjDataConverter.SQRT));
        VAR_LIST.add(new Var(DISCHARGE_NAME, WobjDataConverter.INVERSE));
        VAR_LIST.add(new Var(DISCHARGE_NAME, WobjDataConverter.SQRT_INVERSE));
        VAR_LIST.add(new Var(PIEZO_NAME, WobjDataConverter.IDENTITY));
    }

    @FXML
    private ComboBox<Fct> obj1FctComboBox;
    @FXML
    private ComboBox<Var> obj1VarComboBox;
    @FXML
    private TextField obj1LowField;
    @FXML
    private TextField obj1HighField;
    @FXML
    private Label obj1Label;

    @FXML
    private ComboBox<Fct> obj2FctComboBox;
    @FXML
    private ComboBox<Var> obj2VarComboBox;
    @FXML
    private TextField obj2LowField;
    @FXML
    private TextField obj2HighField;
    @FXML
    private Label obj2Label;

    @FXML
    private TextField wField;
    @FXML
    private Button okButton;

    /**
     * fFunction is the caller's object and is edited in place; fButtonType stays null until OK or
     * Cancel is pressed.
     */
    private GlobalObjectiveFunction fFunction;
    private ButtonType fButtonType;

    @FXML
    private void initialize() {
        // Both boxes hold the same Fct objects, so selecting in one does not copy anything.
        for (final Fct fct : FUNCTION_LIST) {
            obj1FctComboBox.getItems().add(fct);
            obj2FctComboBox.getItems().add(fct);
        }
    }

    public void setFunction(final GlobalObjectiveFunction pFunction, final Model pModel) {
        fFunction = pFunction;
        // Resetting to null means a window closed without either button reports no choice.
        fButtonType = null;

        obj1VarComboBox.getItems().clear();
        obj2VarComboBox.getItems().clear();
        // The piezo variable counts as available only when piezo is active and has a reservoir.
        final boolean zExists = pModel.getPiezo().isActive() && pModel.getPiezo().getReservoir() != null;
        for (final Var var : VAR_LIST) {
            // Discharge entries are always kept; any other entry is kept only if it is the piezo
            // entry and zExists. Example: piezo inactive leaves the four discharge entries in each
            // box.
            if (!DISCHARGE_NAME.equals(var.getVarname())) {
                if (!zExists || !PIEZO_NAME.equals(var.getVarname())) {
                    continue;
                }
            }
            obj1VarComboBox.getItems().add(var);
            obj2VarComboBox.getItems().add(var);
        }

        // The label between the low and high fields reads "≤ name ≤" and is refreshed whenever the
        // function or variable of that objective changes.
        final ChangeListener<Object> obj1Listener = (pObservable, pOldValue, pNewValue) -> obj1Label.setText(String.format("\u2264 %s \u2264", //$NON-NLS-1$
                getObj1Name()));
        final ChangeListener<Object> obj2Listener = (pObservable, pOldValue, pNewValue) -> obj2Label.setText(String.format("\u2264 %s \u2264", //$NON-NLS-1$
                getObj2Name()));
        obj1FctComboBox.valueProperty().addListener(obj1Listener);
        obj1VarComboBox.valueProperty().addListener(obj1Listener);
        obj2FctComboBox.valueProperty().addListener(obj2Listener);
        obj2VarComboBox.valueProperty().addListener(obj2Listener);
        obj1LowField.setTextFormatter(new DecimalFormatter());
        obj1HighField.setTextFormatter(new DecimalFormatter());
        obj2LowField.setTextFormatter(new DecimalFormatter());
        obj2HighField.setTextFormatter(new DecimalFormatter());
        // w is restricted by its formatter to the range 0 to 1.
        wField.setTextFormatter(new DecimalFormatter(0.0, 1.0));
        // Every edit of a bound or of w reruns validate, so the OK button tracks the current field
        // contents.
        final ChangeListener<String> listener = (pObservable, pOldValue, pNewValue) -> validate();
        obj1LowField.textProperty().addListener(listener);
        obj1HighField.textProperty().addListener(listener);
        obj2LowField.textProperty().addListener(listener);
        obj2HighField.textProperty().addListener(listener);
        wField.textProperty().addListener(listener);

        // When function 1's element is neither discharge nor a usable piezo (piezo named but
        // inactive or lacking a reservoir), the first entries are chosen instead; otherwise the
        // current function and variable are reselected through fresh wrappers. Listeners are
        // already attached, so the label updates here.
        if (!DISCHARGE_NAME.equals(pFunction.getFunction1().getElementName())
            && (!PIEZO_NAME.equals(pFunction.getFunction1().getElementName()) || !pModel.getPiezo().isActive() || pModel.getPiezo().getReservoir() == null)) {
            obj1FctComboBox.getSelectionModel().select(0);
            obj1VarComboBox.getSelectionModel().select(0);
        } else {
            obj1FctComboBox.setValue(new Fct(pFunction.getFunction1()));
            obj1VarComboBox
                    .setValue(new Var(pFunction.getFunction1().getElementName(), pFunction.getFunction1().getConverter()));
        }
        Double d;
        // A null bound is shown as an empty field; handleOk turns an empty field back into null.
        obj1LowField.setText((d = pFunction.getFunctionDescriptor1().getLow()) == null ? "" : String.valueOf(d)); //$NON-NLS-1$
        obj1HighField.setText((d = pFunction.getFunctionDescriptor1().getHigh()) == null ? "" : String.valueOf(d)); //$NON-NLS-1$

        // Same fallback rule as for function 1, applied to function 2.
        if (!DISCHARGE_NAME.equals(pFunction.getFunction2().getElementName())
            && (!PIEZO_NAME.equals(pFunction.getFunction2().getElementName()) || !pModel.getPiezo().isActive() || pModel.getPiezo().getReservoir() == null)) {
            obj2FctComboBox.getSelectionModel().select(0);
            obj2VarComboBox.getSelectionModel().select(0);
        } else {
            obj2FctComboBox.setValue(new Fct(pFunction.getFunction2()));
            obj2VarComboBox
                    .setValue(new Var(pFunction.getFunction2().getElementName(), pFunction.getFunction2().getConverter()));
        }
        obj2LowField.setText((d = pFunction.getFunctionDescriptor2().getLow()) == null ? "" : String.valueOf(d)); //$NON-NLS-1$
        obj2HighField.setText((d = pFunction.getFunctionDescriptor2().getHigh()) == null ? "" : String.valueOf(d)); //$NON-NLS-1$
        // Setting w fires the text listener, so validate runs once with all loaded values and sets
        // the OK button state.
        wField.setText(String.valueOf(pFunction.getW()));
    }

    /**
     * Label text: "OBJ1" when no function is chosen, "Name(?)" when a function but no variable is
     * chosen, otherwise the raw variable name.
     */
    private Object getObj1Name() {
        if (obj1FctComboBox.getValue() == null) {
            return "OBJ1"; //$NON-NLS-1$
        } else if (obj1VarComboBox.getValue() == null) {
            return String.format("%s(?)", obj1FctComboBox.getValue().toString()); //$NON-NLS-1$
        } else {
            // getVarname is used rather than toString, so the converter's rewritten name does not
            // appear in the label.
            return String.format("%s", obj1VarComboBox.getValue().getVarname()); //$NON-NLS-1$
        }
    }

    private Object getObj2Name() {
        if (obj2FctComboBox.getValue() == null) {
            return "OBJ2"; //$NON-NLS-1$
        } else if (obj2VarComboBox.getValue() == null) {
            return String.format("%s(?)", obj2FctComboBox.getValue().toString()); //$NON-NLS-1$
        } else {
            return String.format("%s", obj2VarComboBox.getValue().getVarname()); //$NON-NLS-1$
        }
    }

    /**
     * Clears every error mark first so stale messages vanish, then flags a missing w and any pair
     * whose low bound is not below its high bound.
     */
    private void validate() {
        boolean ko = false;

        ValidationUtils.clearError(obj1LowField);
        ValidationUtils.clearError(obj1HighField);
        ValidationUtils.clearError(obj2LowField);
        ValidationUtils.clearError(obj2HighField);
        ValidationUtils.clearError(wField);

        if (!ValidationUtils.isSet(wField)) {
            ValidationUtils.addError(wField, "w must be set"); //$NON-NLS-1$
            ko = true;
        }
        // The order check runs only when both bounds are filled; a single bound is accepted as is.
        if (ValidationUtils.isSet(obj1LowField, obj1HighField)) {
            try {
                // Commas become dots so a decimal comma parses, e.g. "1,5" reads as 1.5.
                final double min = Double.parseDouble(obj1LowField.getText().replace(',', '.'));
                final double max = Double.parseDouble(obj1HighField.getText().replace(',', '.'));

                // Equal bounds are rejected too: low 2 and high 2 marks both fields.
                if (min >= max) {
                    final String msg = "OBJ1 low threshold must be lesser than OBJ1 high threshold"; //$NON-NLS-1$
                    ValidationUtils.addError(obj1LowField, msg);
                    ValidationUtils.addError(obj1HighField, msg);
                    ko = true;
                }
            } catch (final Exception e) {
                // Malformed number: ignored
            }
        }

        if (ValidationUtils.isSet(obj2LowField, obj2HighField)) {
            try {
                final double min = Double.parseDouble(obj2LowField.getText().replace(',', '.'));
                final double max = Double.parseDouble(obj2HighField.getText().replace(',', '.'));

                if (min >= max) {
                    final String msg = "OBJ2 low threshold must be lesser than OBJ2 high threshold"; //$NON-NLS-1$
                    ValidationUtils.addError(obj2LowField, msg);
                    ValidationUtils.addError(obj2HighField, msg);
                    ko = true;
                }
            } catch (final Exception e) {
                // Malformed number: ignored
            }
        }
        // OK stays disabled while any check above failed.
        okButton.setDisable(ko);
    }

    @FXML
    private void handleCancel() {
        // Cancel leaves fFunction untouched and only records the button before hiding.
        fButtonType = ButtonType.CANCEL;
        obj1Label.getScene().getWindow().hide();
    }

    @FXML
    private void handleOk() {
        // Each empty bound becomes null; the function class, variable name and converter come from
        // the combo boxes, which are assumed to hold values since setFunction always selects one.
        fFunction.setFunctionDescriptor1(new ObjectiveFunctionDescriptor(ValidationUtils.isSet(obj1LowField) ? Double.valueOf(
                obj1LowField.getText().replace(',', '.')) : null,
                ValidationUtils.isSet(obj1HighField) ? Double.valueOf(obj1HighField.getText().replace(',', '.')) : null,
                obj1FctComboBox.getValue().getObjFct(), obj1VarComboBox.getValue().getVarname(),
                obj1VarComboBox.getValue().getConverter()));
        fFunction.setFunctionDescriptor2(new ObjectiveFunctionDescriptor(ValidationUtils.isSet(obj2LowField) ? Double.valueOf(
                obj2LowField.getText().replace(',', '.')) : null,
                ValidationUtils.isSet(obj2HighField) ? Double.valueOf(obj2HighField.getText().replace(',', '.')) : null,
                obj2FctComboBox.getValue().getObjFct(), obj2VarComboBox.getValue().getVarname(),
                obj2VarComboBox.getValue().getConverter()));
        // w is parsed after the same comma replacement; validate keeps OK disabled while w is
        // empty.
        fFunction.setW(Double.valueOf(wField.getText().replace(',', '.')));

        // The button type is set before hiding so the caller sees OK as soon as the window closes.
        fButtonType = ButtonType.OK;
        obj1Label.getScene().getWindow().hide();
    }

    /**
     * @return the function
     */
    public GlobalObjectiveFunction getFunction() {
        // Returns the object given to setFunction, modified in place if OK was pressed.
        return fFunction;
    }

    /**
     * @return the buttonType
     */
    public ButtonType getButtonType() {
        // Null when the window closed without OK or Cancel.
        return fButtonType;
    }
}
