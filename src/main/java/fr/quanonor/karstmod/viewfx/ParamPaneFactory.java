/*
 * Builds the editing panes for a parametrable element's parameters and adds them to a parent pane.
 * createPaneController picks one pane per parameter: parameters that carry a value get an
 * FXML-loaded pane, and the others get a radio or check pane according to the element's choice
 * type. createAll keeps only the parameters whose top flag matches, places each pane, and adds a
 * constraint pane where a constraint exists. It then links chained validation among the panes it
 * created and inserts a shared horizontal row for parameters whose names start with "to ".
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class ParamPaneFactory {

    /**
     * The FXML loader creates the controller during load, so getController and setParameter must
     * come after load. The choice type matters only when the parameter has no value, and any type
     * other than RADIO yields a check pane.
     */
    public static AbstractParamPaneController createPaneController(Parameter pParameter, ParamChoiceType pChoiceType) throws IOException {
        if (pParameter.hasValue()) {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(ParamPaneController.class.getResource("ParamPane.fxml"));
            loader.load();
            ParamPaneController paramPaneController = loader.getController();
            paramPaneController.setParameter(pParameter);
            return paramPaneController;
        } else {
            switch (pChoiceType) {
                case RADIO:
                    return new ChoiceParamPaneController(pParameter);
                case CHECK:
                default:
                    return new CheckParamPaneController (pParameter);
            }
        }
    }

    public static void createAll(Pane pRoot, IParametrable pParametrable, boolean pTop) throws IOException {
        List<Parameter> parameters = pParametrable.getParameters();
        if (parameters.size() == 0) {
            return;
        } else {
            HBox hParamsBox = new HBox(StylesV2.HORIZONTAL_PARAM_SPACING);
            // Taken before the loop adds anything, so it marks where this call's panes begin in
            // pRoot.
            int firstIndex = pRoot.getChildren().size();
            // There is one group per call: radio panes created in the same call are mutually
            // exclusive, while those from separate calls are not.
            ToggleGroup toggleGroup = new ToggleGroup();
            Map<Parameter, AbstractParamPaneController> map = new HashMap<>();
            // Standard parameters (check box or text field)
            for (Parameter parameter : parameters) {
                if (pTop == parameter.isTop()) {
                    AbstractParamPaneController n;
                    // For example, with pRoot holding 3 children, a top parameter "to x" and a top
                    // parameter B with a constraint, B lands at index 3 and its constraint at 4,
                    // then the row holding "to x" is inserted at 3.
                    if (parameter.getAttrName().startsWith("to ")) {
                        hParamsBox.getChildren().add((n = createPaneController(parameter, pParametrable.getParamChoiceType())).getRootNode());
                    } else {
                        pRoot.getChildren().add((n = createPaneController(parameter, pParametrable.getParamChoiceType())).getRootNode());
                    }
                    map.put(parameter, n);
                    if (n.getRootNode() instanceof RadioButton) {
                        ((RadioButton)n.getRootNode()).setToggleGroup(toggleGroup);
                    }
                    // The constraint pane always goes into pRoot, even when the parameter's own
                    // pane went into the shared row.
                    if (parameter.getConstraint() != null) {
                        FXMLLoader loader = new FXMLLoader();
                        loader.setLocation(ParamConstraintPaneController.class.getResource("ParamConstraintPane.fxml"));
                        Node paramBox = loader.load();
                        ParamConstraintPaneController paramConstraintPaneController = loader.getController();
                        paramConstraintPaneController.setParameter(parameter);
                        pRoot.getChildren().add(paramBox);
                    }
                }
            }
            // Runs after the loop so every pane of this call exists; a chained parameter not
            // created in this call is looked up as null.
            for (Map.Entry<Parameter, AbstractParamPaneController> entry : map.entrySet()) {
                for (Parameter param : entry.getKey().getValidateChainedParameters()) {
                    entry.getValue().addChainedValidationFor(map.get(param));
                }
            }
            // The shared row goes above every pane this call added in the loop, and only
            // when it holds at least one pane.
            if (!hParamsBox.getChildren().isEmpty()) {
                pRoot.getChildren().add(firstIndex, hParamsBox);
            }

        }
    }
}
