package fr.velvatec.util.commun;

/**
 * Growable array of doubles; only the first fNbElements slots of fContenu are live, the rest is
 * spare capacity. Statistics are cached and recomputed lazily when fNeedRecalc is set.
 */
public class Vecteur {
    private final int fIncrement;
    protected int fNbElements;
    protected double[] fContenu;
    private double fMoyenne;
    private double fVariance;
    private double fEcartType;
    private double fMax;
    private double fMin;
    private boolean fNeedRecalc;
    private int fShift;

    /**
     * Une collection de doubles qui s'ajuste au nombre d'elements.
     *
     * @param pTaille     la taille initiale du vecteur
     * @param pIncrement  le pas de redimensionnement du vecteur
     */
    public Vecteur(int pTaille, int pIncrement) {
        // A zero or negative step would make the array never grow in ajouter, so it is raised to
        // at least 1.
        fIncrement = Math.max(1, pIncrement);
        fContenu = new double[pTaille];
        fNbElements = 0;
        fNeedRecalc = true;
        fShift = 0;
    }

    /**
     * Cree un vecteur a partir d'un tableau de doubles
     *
     * @param pValues le tableau de double
     */
    public Vecteur(double[] pValues) {
        // A null array gives an empty vector with capacity 10 instead of failing.
        this(pValues != null ? pValues.length : 10, 10);
        if (pValues != null)
            ajouter(pValues);
    }

    /**
     * Cree un vecteur a partir d'un tableau de doubles
     *
     * @param pValues  le tableau de double
     * @param pDebut   l'elements du tableau pour commencer l'ajout
     */
    public Vecteur(double[] pValues, int pDebut) {
        this(pValues.length, 10);
        ajouter(pValues, pDebut);
    }

    /**
     * Vecteur creer a partir d'une capacite de base
     */
    public Vecteur() {
        this(1000, 1000);
    }

    /**
     * Ajuste le vecteur a une taille donnee. Redimensionne le vecteur si
     * necessaire.
     *
     * @param pNbElement la nouvelle taille
     */
    public void ajuster(int pNbElement) {
        // Growth here is exact, with no increment slack: asking for 50 on a 40-slot array gives
        // exactly 50 slots.
        if (pNbElement > fContenu.length) {
            double[] tmp = new double[pNbElement];
            System.arraycopy(fContenu, 0, tmp, 0, fContenu.length);
            fContenu = tmp;
        }
        // Only grows the logical size; a smaller value never shrinks it. The new slots keep
        // whatever the array held, zero for fresh capacity.
        if (fNbElements < pNbElement) {
            fNbElements = pNbElement;
            fNeedRecalc = true;
        }
    }

    /**
     * Ajoute un element au vecteur, quitte a le redimensionner
     *
     * @param d l'element a ajouter.
     */
    public void ajouter(double d) {
        // Grows by fIncrement only when full, so with the default 1000/1000 the array goes 1000,
        // 2000, 3000.
        if (fNbElements == fContenu.length) {
            double[] tmp = new double[fContenu.length + fIncrement];
            System.arraycopy(fContenu, 0, tmp, 0, fContenu.length);
            fContenu = tmp;
        }
        fContenu[fNbElements] = d;
        fNbElements++;
        fNeedRecalc = true;
    }

    /**
     * Ajoute un bloc de valeurs au vecteur
     *
     * @param d      le tableau de valeurs.
     * @param pDebut le premier element du bloc a inserer.
     */
    public void ajouter(double[] d, int pDebut) {
        if (fNbElements + d.length - pDebut > fContenu.length) {
            // Adds whole increments covering the block plus one: a 25-value block with an
            // increment of 10 adds 10 * (25 / 10 + 1) = 30 slots.
            double[] tmp = new double[fContenu.length +
                    fIncrement * ((d.length - pDebut) / fIncrement + 1)];
            System.arraycopy(fContenu, 0, tmp, 0, fContenu.length);
            fContenu = tmp;
        }
        System.arraycopy(d, pDebut, fContenu, fNbElements, d.length - pDebut);
        fNbElements += d.length - pDebut;
        fNeedRecalc = true;
    }

    /**
     * Ajoute un bloc de valeurs au vecteur
     *
     * @param d           le tableau de valeurs.
     * @param pDebut      le premier element du bloc a inserer.
     * @param pNbElements le dernier element du bloc a inserer.
     */
    public void ajouter(double[] d, int pDebut, int pNbElements) {
        // pNbElements is treated as an end index, exclusive: pNbElements - pDebut values are
        // copied.
        if (fNbElements + pNbElements - pDebut > fContenu.length) {
            double[] tmp = new double[fContenu.length +
                    fIncrement * ((pNbElements - pDebut) / fIncrement + 1)];
            System.arraycopy(fContenu, 0, tmp, 0, fContenu.length);
            fContenu = tmp;
        }
        System.arraycopy(d, pDebut, fContenu, fNbElements, pNbElements - pDebut);
        fNbElements += pNbElements - pDebut;
        fNeedRecalc = true;
    }

    /**
     * Ajoute un bloc de valeurs au vecteur
     *
     * @param d le tableau de valeurs.
     */
    public void ajouter(double[] d) {
        ajouter(d, 0);
    }

    /**
     * Supprime un element du vecteur
     *
     * @param i l'indice de l'element a supprimer
     */
    public void supprime(int i) {
        if (i < 0 || i >= fNbElements)
            throw new ArrayIndexOutOfBoundsException(i);
        // Shifts the whole backing array left, spare capacity included, not only the live
        // elements.
        System.arraycopy(fContenu, i + 1, fContenu, i, fContenu.length - (i + 1));
        fNbElements--;
        fNeedRecalc = true;
    }

    /**
     * Vide la collection de doubles
     */
    public void clear() {
        // On garde la taille du tableau, mais on initialise a zero
        fNbElements = 0;
        fNeedRecalc = true;
    }

    /**
     * Accede a une valeur du vecteur
     *
     * @param i l'indice de l'element demande
     * @return la reponse
     */
    public double get(int i) {
        if (i >= fNbElements || i < 0)
            throw new ArrayIndexOutOfBoundsException(i + " / " + fNbElements + " : " + this);
        return fContenu[i];
    }

    /**
     * Affecte une valeur du vecteur
     *
     * @param i   l'indice de l'element demande
     * @param d   la valeur a affecter
     */
    public void set(int i, double d) {
        if (i < 0 || i >= fNbElements)
            throw new ArrayIndexOutOfBoundsException(i);
        fContenu[i] = d;
        fNeedRecalc = true;
    }

    /**
     * Affiche un vecteur sous forme de chaine
     *
     * @return le contenu du vecteur
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        // Only the first size() values are printed, not the spare capacity.
        out.append("Vecteur[").append(fNbElements).append("]").append("@").append(hashCode()).append(" : ").append(Utilitaire.toString(fContenu, ", ", "[", "]", size()));
        return out.toString();
    }

    /**
     * Le nombre d'elements du vecteur
     *
     * @return le nombre d'elements
     */
    public int size() {
        return fNbElements;
    }

    /**
     * Ajoute un bloc de valeurs au vecteur
     *
     * @param tab         le tableau de valeurs.
     * @param debut       le premier element du bloc a inserer.
     * @param pNbElements le nombre d'elements a inserer
     */
    public void ajouter(Vecteur tab, int debut, int pNbElements) {
        // Here pNbElements is a count, unlike the double[] overload where it is an end index.
        if ((fNbElements + pNbElements) > fContenu.length) {
            double[] tmp = new double[fContenu.length +
                    fIncrement * (pNbElements / fIncrement + 1)];
            System.arraycopy(fContenu, 0, tmp, 0, fContenu.length);
            fContenu = tmp;
        }
        // Reads the source's backing array directly, so debut + pNbElements is not checked against
        // tab.size().
        System.arraycopy(tab.fContenu, debut, fContenu, fNbElements, pNbElements);
        fNbElements += pNbElements;
        fNeedRecalc = true;
    }

    /**
     * Ajoute un bloc de valeurs au vecteur
     *
     * @param tab     le tableau de valeurs.
     * @param debut   le premier element du bloc a inserer.
     */
    public void ajouter(Vecteur tab, int debut) {
        ajouter(tab, debut, tab.size() - debut);
    }

    /**
     * Ajoute un vecteur a un autre
     *
     * @param data le vecteur a ajouter
     */
    public void ajouter(Vecteur data) {
        ajouter(data, 0);
    }

    /**
     * Recupere le maximum du vecteur
     *
     * @return le maximum du vecteur
     */
    public double getMax() {
        if (fNeedRecalc) {
            majAverages();
        }
        return fMax;
    }

    /**
     * Recupere le minimum du vecteur
     *
     * @return le minimum du vecteur
     */
    public double getMin() {
        if (fNeedRecalc) {
            majAverages();
        }
        return fMin;
    }

    /**
     * @param pCoef le reel qui multiplie
     */
    public void multiplie(double pCoef) {
        for (int i = 0; i < fNbElements; i++) {
            fContenu[i] *= pCoef;
        }
        fNeedRecalc = true;
    }

    /**
     * @param pValeur la valeur a ajouter au vecteur
     */
    public void translate(double pValeur) {
        for (int i = 0; i < fNbElements; i++) {
            fContenu[i] += pValeur;
        }
        fNeedRecalc = true;
    }

    /**
     * transforme le vecteur en cumul glissant de pFenetre dernieres valeurs
     */
    public void cumulGlissant(int pFenetre) {
        // Works from the end backwards so each sum still reads the original, unsummed earlier
        // values: with window 3, index i becomes x[i] + x[i-1] + x[i-2].
        for (int i = fNbElements - 1; i >= pFenetre - 1; i--) {
            for (int j = i - 1; j > (i - pFenetre); j--) {
                fContenu[i] += fContenu[j];
            }
        }
        // The first pFenetre - 1 entries, which lack a full window, become prefix sums. Also
        // descending, so the values read are still the original ones.
        for (int i = pFenetre - 2; i > 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                fContenu[i] += fContenu[j];
            }
        }

        fNeedRecalc = true;
    }

    /**
     * @return la moyenne du vecteur
     */
    public double getMoyenne() {
        if (fNeedRecalc)
            majAverages();
        return fMoyenne;
    }

    /**
     * @return la variance du vecteur
     */
    public double getVariance() {
        if (fNeedRecalc)
            majAverages();
        return fVariance;
    }

    /**
     * @return l'ecart type du vecteur
     */
    public double getEcartType() {
        if (fNeedRecalc)
            majAverages();
        return fEcartType;
    }

    /*
     * MAJ des moyenne
    */
    private void majAverages() {
        // On an empty vector, mean, max and min become NaN, while variance and standard deviation
        // keep their previous values.
        if (fNbElements <= 0) {
            fMoyenne = Double.NaN;
            fMax = Double.NaN;
            fMin = Double.NaN;
        } else {
            double somme = 0d;
            // -Double.MAX_VALUE is the most negative finite double, not Double.MIN_VALUE, which is
            // the smallest positive one.
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            for (int i = 0; i < fNbElements; i++) {
                somme += fContenu[i];
                min = Math.min(min, fContenu[i]);
                max = Math.max(max, fContenu[i]);
            }
            fMoyenne = somme / fNbElements;
            fMax = max;
            fMin = min;
            // Calul de la variance
            somme = 0d;
            for (int i = 0; i < fNbElements; i++) {
                somme += Math.pow(fContenu[i] - fMoyenne, 2);
            }
            // Population variance: it divides by n, not n - 1.
            fVariance = somme / fNbElements;
            fEcartType = Math.sqrt(fVariance);
        }
        // Cleared even for an empty vector, so later getters return the cached NaN values without
        // recomputing.
        fNeedRecalc = false;
    }

    /**
     * Indique que les moyennes ont besoin d'etre recalcule
     */
    protected void needRecalc() {
        fNeedRecalc = true;
    }

    /**
     * Ajuste la capacite du vecteur
     *
     * @param pNbElement la capacite a donner au vecteur
     */
    public void ajusterCapacite(int pNbElement) {
        // Changes capacity only; size and the cached statistics are untouched.
        if (pNbElement > fContenu.length) {
            double[] tmp = new double[pNbElement];
            System.arraycopy(fContenu, 0, tmp, 0, fContenu.length);
            fContenu = tmp;
        }
    }

    /**
     * Calcule le logarithme decimal du vecteur
     */
    public void log10() {
        for (int i = 0; i < fNbElements; i++) {
            // Zero gives negative infinity and negatives give NaN; these then flow into the
            // statistics.
            fContenu[i] = Math.log10(fContenu[i]);
        }
        fNeedRecalc = true;
    }

    /**
     * @return les elements du vecteur dans un tableau
     */
    public double[] toArray() {
        double[] array = new double[fNbElements];
        System.arraycopy(fContenu, 0, array, 0, fNbElements);
        return array;
    }

    /**
     * @return la mediane du vecteur
     */
    public double getMediane() {
        // Works on a copy, so the vector's own order is preserved.
        return MathUtils.mediane(toArray());
    }

    /**
     * Supprime les elements du vecteur apres un indice donne
     *
     * @param pIndice l'indice de l'element apres lequel tout doit etre supprime
     */
    public void truncate(int pIndice) {
        if (pIndice < 0) {
            clear();
            return;
        }
        if (pIndice >= fNbElements) {
            // rien a faire
            return;
        }
        // pIndice is the last index kept, so truncate(2) leaves 3 elements.
        fNbElements = pIndice + 1;
        fNeedRecalc = true;
    }

    /**
     * @param pDecalage le decalage a affecter au tableau
     * @return les elements du vecteur dans un tableau, en decale
     */
    public double[] toArrayDecale(int pDecalage) {
        // The first pDecalage slots of the result are zero.
        double[] array = new double[fNbElements + pDecalage];
        System.arraycopy(fContenu, 0, array, pDecalage, fNbElements);
        return array;
    }

    public int getShift() {
        return fShift;
    }

    /**
     * The shift counts leading zero slots that are part of the size: moving from shift 2 to 5
     * moves the data right by 3 and raises the size by 3.
     */
    public void setShift(int pShift) {
        if (pShift < 0) {
            throw new IllegalArgumentException("Shift must be positive");
        }
        // A negative delta shifts the data left and lowers the size.
        int delta = pShift - fShift;
        if (delta > 0) {
            // il faut agrandir
            ajusterCapacite(fNbElements + delta);
        }
        // On procede au shift
        System.arraycopy(fContenu, fShift, fContenu, pShift, fNbElements - fShift);
        // On nullifie les valeurs
        if (pShift > 0)
            System.arraycopy(new double[pShift], 0, fContenu, 0, pShift);
        fNbElements += delta;
        fShift = pShift;
        fNeedRecalc = true;
    }
}
