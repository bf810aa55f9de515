package fr.quanonor.karstmod.compute;

/**
 * Corrélation croisée de x et y par décalage k = 0 … n-1 (y en retard sur x) :
 * r(k) = somme (x[t] - mx)(y[t+k] - my) / racine(somme (x - mx)² . somme (y - my)²), sur les n
 * premières valeurs des deux séries. XCorr(x, x) donne l'autocorrélation, avec r(0) = 1. Les valeurs
 * manquantes (NaN) sont écartées des moyennes, des variances et des produits.
 */
public class XCorr {
	private final double[] fValues;
	private boolean fValuesMissing;

	public XCorr(double[] pX, double[] pY) {
		int n = Math.min(pX.length, pY.length);

		double mx = 0, my = 0;
		int nx = 0, ny = 0;
		for (int t = 0; t < n; t++) {
			if (Double.isNaN(pX[t]))
				fValuesMissing = true;
			else {
				mx += pX[t];
				nx++;
			}
			if (Double.isNaN(pY[t]))
				fValuesMissing = true;
			else {
				my += pY[t];
				ny++;
			}
		}
		// Each mean skips that series' NaN values. A series with no other values gives NaN
		// results.
		mx /= nx;
		my /= ny;

		double sxx = 0, syy = 0;
		for (int t = 0; t < n; t++) {
			if (!Double.isNaN(pX[t]))
				sxx += (pX[t] - mx) * (pX[t] - mx);
			if (!Double.isNaN(pY[t]))
				syy += (pY[t] - my) * (pY[t] - my);
		}
		// A constant series gives a zero norm, so the results are NaN or infinite.
		double norme = Math.sqrt(sxx * syy);

		fValues = new double[n];
		for (int k = 0; k < n; k++) {
			double sxy = 0;
			for (int t = 0; t + k < n; t++) {
				if (!Double.isNaN(pX[t]) && !Double.isNaN(pY[t + k]))
					sxy += (pX[t] - mx) * (pY[t + k] - my);
			}
			// The norm covers all n values, while lag k sums only n - k products, so |r| shrinks
			// with lag. Example: x = y = 1, 2, 3 gives 1, 0, -0.5.
			fValues[k] = sxy / norme;
		}
	}

	/**
	 * @return le coefficient de corrélation pour chaque décalage k ≥ 0.
	 */
	public double[] getValues() {
		return fValues;
	}

	public boolean isValuesMissing() {
		return fValuesMissing;
	}
}
