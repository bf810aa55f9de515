package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;

/**
 * Interface pour les lois de vidange.
 */
public interface IDischargeLaw extends IParametrable {

    TypeLoiVidange getType();

    SensLoiVidange getSens();
    
    String getName();

    String detail();

    /**
     * Reset si nécessaire
     */
    void reset();

    /**
     * Must be called before getToolTip, which reads the flow.
     */
    void setFluxVidange(ClassicalDischargeFlow pFluxVidange);

    /**
     * Construction du message d'info-bulle
     * 
     * @param pDe
     *            Source
     * @param pA
     *            Cible
     * @return le message
     */
    String getToolTip(String pDe, String pA);

    /**
     * Indique si le calcul doit être lancé pour le réservoir, même si le niveau
     * est égal à 0 (exemple : loi Derivation).
     */
    boolean needsAlwaysCompute();
}
