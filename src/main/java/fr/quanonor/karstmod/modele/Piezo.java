/*
 * Models a piezometer element that owns two parameters, a weight and Z0, and links to one
 * reservoir of the model. The constructor builds both parameters and registers them on the
 * element. Save writes the linked reservoir's name after the inherited fields. Load reads that
 * name back and matches it against the model's reservoirs, so those reservoirs must already exist
 * when load runs.
 */
package fr.quanonor.karstmod.modele;

import java.util.Properties;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Piezo  extends AbstractElement{
  
  public static final String ATTR_RESERVOIR = "reservoir";
  public static final String ATTR_W = "w";
  public static final String ATTR_Z0 = "Z0";
  
  private Parameter fW;
  private Parameter fZ0;
  private Reservoir fReservoir;
  /**
   * Mirrors the linked reservoir's name so it can be bound; it changes only through setReservoir.
   */
  private final StringProperty fReservoirNameProperty;
  private final Model fModel;

  public Piezo(Model pModel, String pNom, String pLibelleHtml, String pPropertyName) {
    super(pNom, pLibelleHtml, pPropertyName);

    fModel = pModel;
    fReservoirNameProperty = new SimpleStringProperty();
  
    initParametres();
  }

  private void initParametres() {
    // ** weight **
    fW = new Parameter(ATTR_W, "\u03c9", "\u03c9", true, false, TypeInit.DEFAULT, Dimension.NONE, 0.001, 0.01);
    addParameter(fW);
    // The weight must be strictly above 0, with no upper bound: a value of 0 fails because the
    // lower bound is exclusive, and in calibration mode both min and max must exceed 0.
    fW.addValidator(new RangeValidator(0d, false, null, false));
    // ** Z0 **
    fZ0 = new Parameter(ATTR_Z0, "Z0", "Z<sub>0</sub>", true, false, TypeInit.DEFAULT, Dimension.PIEZO, 0d, 0d);
    addParameter(fZ0);
  }

  @Override
  public String toString() {
    return "Piezometer " + getName();
  }
  
  public String toStringHtml(){
    return "Piezometer " + getHtmlLabel();
  }
  
  @Override
  public String detail() {
    StringBuilder sb = new StringBuilder(super.detail());
    sb.append("  - Piezo : ");
    sb.append("  - w : ").append(fW).append("\n");
    return sb.toString();
  }

  /**
   * Tooltip html.
   */
  @Override
  public String getToolTipText() {
    return "<html>" + getHtmlLabel() + "<html>";
  }
  
  
  
  /**
   * Enregistrement dans un fichier de propriétés, avec le nom du réservoir associé.
   *
   * @param pActiveOnly   Ne garde que les éléments actifs.
   */
  @Override
  public void save(Properties pProperties, String pPrefixe, boolean pActiveOnly) {

    super.save(pProperties, pPrefixe, pActiveOnly);

    if (!pActiveOnly || (pActiveOnly && isActive())) {
      // With no reservoir an empty string is written, which load treats the same as an absent key.
      pProperties.put(getPropertiesPrefixe(pPrefixe) + ATTR_RESERVOIR, getReservoir() == null ? "" : getReservoir().getName());
    }
  }

  /**
   * Chargement à partir d'un fichier de propriétés.
   */
  @Override
  public void load(Properties pProperties, String pPrefixe) throws Exception {

    super.load(pProperties, pPrefixe);

    String reservoirName = pProperties.getProperty(getPropertiesPrefixe(pPrefixe) + ATTR_RESERVOIR, null);
    // A missing or empty name leaves the current reservoir untouched rather than clearing it.
    if (reservoirName == null || "".equals(reservoirName)) {
      return;
    }

    // The first reservoir with an equal name wins; if none matches, the previous link stays.
    for (Reservoir reservoir : fModel.getReservoirs()) {
      if (reservoirName.equals(reservoir.getName())) {
        setReservoir(reservoir);
        return;
      }
    }

  }

  public Reservoir getReservoir() {
    return fReservoir;
  }

  public void setReservoir(Reservoir pReservoir) {
    fReservoir = pReservoir;
    fReservoirNameProperty.set(pReservoir.getName());
  }

  public StringProperty reservoirNameProperty() {
    return fReservoirNameProperty;
  }
  
}
