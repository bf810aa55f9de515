/*
 * Constraint kinds, each holding a label mask whose @@ placeholder is replaced by a parameter name
 * to build the displayed label.
 */
package fr.quanonor.karstmod.modele;

/**
 * Type de contrainte.
 */
public enum ParameterConstraintType {
  
    EQUAL("= @@"),
    LESSER("&le; @@"),
    GREATER("&ge; @@");

    private String fLabelMask;

    private ParameterConstraintType(String pLabelMask) {
        fLabelMask = pLabelMask;
    }

    public String getLabel(String pName) {
        return fLabelMask.replaceAll("@@", pName);
    }
    
}
