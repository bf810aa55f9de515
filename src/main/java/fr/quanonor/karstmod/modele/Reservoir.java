package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Un réservoir relié à des flux entrants et sortants, avec un ensemble de configurations dont une
 * seule est active.
 *
 */
public class Reservoir extends AbstractElement implements ISource, ICible, IParametrable {

  private static final String PAS_DE_FLUX_ENTRANT = Messages.getString("Reservoir.0"); //$NON-NLS-1$
  private static final String PAS_DE_FLUX_SORTANT = Messages.getString("Reservoir.1"); //$NON-NLS-1$
  public static final String MIN = Messages.getString("Reservoir.3"); //$NON-NLS-1$


  /**
   * Les flux entrants.
   */
  private final List<IChild> fInputs;
  /**
   * Les flux sortants.
   */
  private final List<Flow> fOutputFlows = new ArrayList<>();
  private final boolean fActivable;
  /**
   * Requiert si un réservoir a en entrée absolument un flux. Par défaut,
   * un réservoir nécessite d'avoir au moins un flux entrant activé.
   */
  private boolean fInputRequired;
  /**
   * Les configurations du réservoir.
   */
  private final List<ReservoirConfig> fConfigs;

  /**
   *
   * @param pActivable Détermine si le réservoir est sélectionnable à volonté.
   */    
  public Reservoir(String pName, String pLibelleHtml, boolean pActivable) {
    // The name doubles as the property name, so the properties prefix is built from it.
    super(pName, pLibelleHtml, pName);
    fInputs = new ArrayList<>();
    fConfigs = new ArrayList<>();
    fActivable = pActivable;
    // A reservoir starts unselected whatever pActivable says.
    setSelected(false);
    fInputRequired = true;
  }

  @Override
  public void addInput(IChild pInput){
      fInputs.add(pInput);
      // The reservoir becomes a parent of each input, so the input's activation depends on it.
      pInput.getParentsHandler().addParent(this);
  }

  @Override
  public void addOutputFlow(Flow pFlow){
      fOutputFlows.add(pFlow);
      pFlow.getParentsHandler().addParent(this);
  }

  @Override
  public String toString() {
    return getName();
  }
  
  public String toStringHtml(){
    return getHtmlLabel();
  }
  
  @Override
  public MessageList validate() {

    MessageList messages = super.validate();

    // *** Doit obligatoirement avoir un flux entrant ou bi-directionnel (si requis)  ***
    if (isActive() && fInputRequired && !IElement.auMoinsUnfluxActive(fInputs)
            && !IElement.auMoinsUnfluxBidirectionnelActive(fOutputFlows)) {
      messages.addError(PAS_DE_FLUX_ENTRANT, getName());
    }

    // *** Doit obligatoirement avoir un flux sortant ou bi-directionnel ***
    if (isActive() && !IElement.auMoinsUnfluxActive(fOutputFlows)
            && !IElement.auMoinsUnfluxBidirectionnelActive(fInputs)) {
      messages.addError(PAS_DE_FLUX_SORTANT, getName());
    }

    if (activeConfig() != null) {
      messages.addAll(activeConfig().validate());
    } else if (isActive()) {
      // Reported for an active reservoir when no configuration is active.
      messages.addError("no configuration selected", getName()); 
      
    }

    return messages;
  }

  /**
   * Détail de l'élément.
   */
  @Override
  public String detail() {

    StringBuilder sb = new StringBuilder(super.detail());

    sb.append("  - " + getName());

    return sb.toString();
  }

  /**
   * Tooltip html.
   */
  @Override
  public String getToolTipText() {
    return "<html>" + getHtmlLabel() + "<html>";
  }

  public List<Flow> getOutputFlows() {
    return fOutputFlows;
  }

  public List<ReservoirConfig> getConfigs() {
    return fConfigs;
  }

  @Override
  public boolean isActivable() {
    return fActivable;
  }

  public List<IChild> getInputFlows() {
    return fInputs;
  }
  
  /**
   * Sélectionne la config suivante.
   * @return Si une autre config est sélectionnable.
   */
  public boolean selectNextConfig(){
    // sel stays -1 when nothing is selected, so the scan below starts at index 0.
    int sel = -1;
    for(int i=0; sel == -1 && i < fConfigs.size(); i++){
      if(fConfigs.get(i).isSelected()){
        sel = i;
      }
    }
    for (int i = 0; i < fConfigs.size() ; i++) {
      // Walks the configs cyclically starting just after the selected one, e.g. with 3 configs and
      // sel 1 it tries 2, 0, 1. The selected config itself is reached last, so it can be chosen
      // again if it is the only enabled one.
      ReservoirConfig config = fConfigs.get((sel + i +1) % fConfigs.size());
      if(config.getParentsHandler().isActive()){
        // Selecting does not unselect the previous config here.
        config.setSelected(true);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Renvoie la configuration qui est active.
   *
   * @return La première configuration qui est active.
   */
  public ReservoirConfig activeConfig() {

    // If several configs are active, the first in list order wins; getH0 follows the same rule.
    for (ReservoirConfig config : fConfigs) {
      if (config.isActive()) {
        return config;
      }
    }

    return null;
  }

  @Override
  String getPropertiesPrefixe(String pPrefixe) {
    // Spaces become underscores so the prefix forms one properties key segment, e.g. "Res 1" gives
    // "Res_1.".
    return pPrefixe + getPropertyName().replaceAll(" ", "_") + "."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Enregistrement dans un fichier de propriétés, avec les configurations.
   *
   * @param pActiveOnly   Ne garde que les éléments actifs.
   */
  @Override
  public void save(Properties pProperties, String pPrefixe, boolean pActiveOnly) {

    super.save(pProperties, pPrefixe, pActiveOnly);

    // *** Les configurations du réservoir ***
    for (ReservoirConfig config : fConfigs) {
      // Configurations are saved under the reservoir's own prefix, nested below the given prefix.
      config.save(pProperties, getPropertiesPrefixe(pPrefixe), pActiveOnly);
    }
  }

  /**
   * Chargement à partir d'un fichier de propriétés.
   */
  @Override
  public void load(Properties pProperties, String pPrefixe) throws Exception {

    // *** Le réservoir ***
    super.load(pProperties, pPrefixe);

    // *** Les configurations du réservoir ***
    for (ReservoirConfig config : fConfigs) {
      config.load(pProperties, getPropertiesPrefixe(pPrefixe));
    }
  }

  public ReservoirConfig getConfig(ReservoirConfigType pType) {
    for (ReservoirConfig config : fConfigs) {
      // Returns the first config of that type, or null if there is none.
      if (config.getType() == pType) {
        return config;
      }
    }
    
    return null;
  }

  /**
   * Le paramètre H0 de la première configuration active.
   */
  public Parameter getH0() {
    for (ReservoirConfig config : fConfigs) {
      if (config.isActive()) {
        return config.getH0();
      }
    }
    return null;
  }

  public boolean isInputRequired() {
    return fInputRequired;
  }

  public void setInputRequired(boolean pInputRequired) {
    fInputRequired = pInputRequired;
  }
  


}
