package fr.quanonor.karstmod.ihm.graphs.ssi;

/**
 * Contient les données utiles pour les affichage des résultats de l'analyse de sensibilité.
 *
 */
public class SobolIndex {

  /**
   * The name is stored already wrapped in html tags for display.
   */
  private final String fParameterName;
  private final double fFirstOrderIndex;
  private final double fTotalEffectIndex;

  /**
   * Ranks are the index's share of the column total in [0, 1], set by the model after
   * construction; they stay 0 for non-positive indices.
   */
  private double fFirstOrderRank;
  private double fTotalEffectRank;

  /**
   * Retourne le rang du premier order.
   * @return Returns the rank.
   */
  protected double getFirstOrderRank() {
    return fFirstOrderRank;
  }

  /**
   * Défini le rang pour le premier ordre.
   * @param pFirstOrderRank The rank to set.
   */
  protected void setFirstOrderRank(final double pFirstOrderRank) {
    fFirstOrderRank = pFirstOrderRank;
  }

  /**
   * Retourne le rang pour l'effet total.
   * @return Returns the rank.
   */
  protected double getTotalEffectRank() {
    return fTotalEffectRank;
  }

  /**
   * Défini le rang pour l'effet total.
   * @param pTotalEffectRank le rang d'effet total.
   */
  protected void setTotalEffectRank(final double pTotalEffectRank) {
    fTotalEffectRank = pTotalEffectRank;
  }

  /**
   * Constructeur.
   * @param pParameterName le nom du paramètre.
   * @param pFirstOrderIndex l'indice du premier ordre.
   * @param pTotalEffectIndex l'indice de l'effet total.
   */
  public SobolIndex(final String pParameterName, final double pFirstOrderIndex, final double pTotalEffectIndex) {
    super();
    fParameterName = pParameterName;
    fFirstOrderIndex = pFirstOrderIndex;
    fTotalEffectIndex = pTotalEffectIndex;
  }

  /**
   * Retourne le nom du paramètre.
   * @return le nom du paramètre.
   */
  protected String getParameterName() {
    return fParameterName;
  }

  /**
   * Lit l'indice du premier ordre.
   * @return l'indice du premier ordre
   */
  protected double getFirstOrderIndex() {
    return fFirstOrderIndex;
  }

  /**
   * Retoune l'indice de l'effet total.
   * @return l'indice de l'effet total.
   */
  protected double getTotalEffectIndex() {
    return fTotalEffectIndex;
  }
}
