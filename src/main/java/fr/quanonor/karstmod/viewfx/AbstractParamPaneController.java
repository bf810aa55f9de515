/*
 * Base for parameter controls that expose a root node and a validate step; each can hold other
 * controllers, which validateChained revalidates in the order they were added.
 */
package fr.quanonor.karstmod.viewfx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

public abstract class AbstractParamPaneController {
  private final List<AbstractParamPaneController> fChained = new ArrayList<>();

  public AbstractParamPaneController() {
  }

  public void addChainedValidationFor(AbstractParamPaneController pChained) {
    fChained.add(pChained);
  }

  public void validateChained() {
    for (AbstractParamPaneController node : fChained) {
      node.validate();
    }
  }

  public abstract Node getRootNode();

  public abstract void validate();
}
