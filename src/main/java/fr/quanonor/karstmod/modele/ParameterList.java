/*
 * Keeps parameters in insertion order and passes save, load, reset and parent registration on to
 * each one, in that same order.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.observable.IParent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Liste de paramètres.
 *
 */
public class ParameterList {

  private final ArrayList<Parameter> fList = new ArrayList<>();

  public ParameterList() {
  }

  public void add(Parameter pParameter) {
    fList.add(pParameter);
  }

  /**
   * Returns the backing list itself, so additions or removals made through it change this list.
   */
  public List<Parameter> list() {
    return fList;
  }

	/**
	 * Builds a new list on each call, holding only the parameters whose isActive() is true at that
	 * moment.
	 */
	public List<Parameter> getActives() {
		List<Parameter> list = new ArrayList<>();

		for (Parameter parameter : fList) {
			if (parameter.isActive()) {
				list.add(parameter);
			}
		}

		return list;
	}

  /**
   * Retrouve le paramètre à partir du nom de la propriété.
   */
  public Parameter getByName(String pName) {

    // pName must not be null; with duplicate attribute names the first parameter added wins, and
    // null means no match.
    for (Parameter parameter : fList) {
      if (pName.equals(parameter.getAttrName())) {
        return parameter;
      }
    }

    return null;
  }

  public void save(Properties pProperties, String pPrefixe, boolean pActiveOnly) {
    for (Parameter parameter : fList) {
      parameter.save(pProperties, pPrefixe, pActiveOnly);
    }
  }

  public void load(Properties pProperties, String pPrefixe) throws Exception {

    for (Parameter parameter : fList) {
      parameter.load(pProperties, pPrefixe);
    }
  }

  public void raz() {
    for (Parameter parameter : fList) {
      parameter.raz();
    }
  }
  
  /**
   * Ajoute un parent à l'ensemble des paramètres de la liste.
   */
  public void addParent(IParent pParent) {
    for (Parameter param : fList) {
      param.getParentsHandler().addParent(pParent);
    }
  }
}
