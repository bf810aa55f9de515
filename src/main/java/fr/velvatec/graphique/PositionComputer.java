/*
 * Computes, in axis values, where grid lines and graduations fall on an axis, and returns them
 * sorted. The visible value range comes from the edges of the drawing rectangle. Explicit
 * positions are filtered to that range, and an axis scale function takes over when present.
 * Otherwise a step is chosen, aligned to multiples of itself, and walked outward from the axis
 * position in both directions. An interval split that yields at most two positions is recomputed
 * with a count of four.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Vecteur;

import java.util.Arrays;

/** Cette classe sert a determiner les positions des quadrillages et des graduations dans les graphiques.
 * 
 * 
 */
public class PositionComputer {

	/**
	 * Retourne les positions des &eacute;l&eacute;ments a placer sur l'axe fourni
	 * @param pPositionnable
	 * @param pAxe
	 * @param pPositionAxe
	 * @param pPositions
	 * @return les positions triees
	 */
	public static double[] compute(final Positionnable pPositionnable, final Axe pAxe, final double pPositionAxe, final double[] pPositions) {
		final double minVal = pAxe.getMin();
		final double  maxVal = pAxe.getMax();

		
		// The two pixel edges may convert to values in either order, so the swap below puts the
		// smaller value in m and the larger in M.
		double M, m;
		if (pAxe instanceof AxeH) {
			M = pAxe.pixToVal((int) pAxe.getRepere().getDrawingRectangle().getMaxX());
			m = pAxe.pixToVal((int) pAxe.getRepere().getDrawingRectangle().getMinX());
		}
		else {
			M = pAxe.pixToVal((int) pAxe.getRepere().getDrawingRectangle().getMaxY());
			m = pAxe.pixToVal((int) pAxe.getRepere().getDrawingRectangle().getMinY());
		}
		final double tmp = M;
		M = Math.max(m, M);
		m = Math.min(m, tmp);

		// Explicit positions outside [m, M] are dropped, so pPositions must not be null on this
		// path.
		if (pPositionnable.getRepartition() == Repartition.POSITIONS){
			final Vecteur v = new Vecteur(pPositions.length, 1);
			for (double d : pPositions){
				if (d >= m && d <= M)
					v.ajouter(d);
			}
			final double[] res = v.toArray();
			Arrays.sort(res);
			return res;
		}

		// With a scale function, the other axis's bounds and the split settings are handed to it
		// and its result is returned as is; any other split falls through to the linear code
		// below.
		if (pAxe.fPixelTransformer.getScaleFunction() != null){
			final Axe autreAxe = (pAxe.getRepere().getAxeH() == pAxe)? pAxe.getRepere().getAxeV() : pAxe.getRepere().getAxeH();
			if (pPositionnable.getRepartition() == Repartition.INTERVALLE){
				return pAxe.fPixelTransformer.getScaleFunction().valeursQuadrillageIntervalle(autreAxe.getMin(), autreAxe.getMax(), pAxe, pPositionAxe, pPositionnable.getIntervalle());
			}else if (pPositionnable.getRepartition() == Repartition.NOMBRE){
				return pAxe.fPixelTransformer.getScaleFunction().valeursQuadrillageNombre(autreAxe.getMin(), autreAxe.getMax(), pAxe, pPositionAxe, pPositionnable.getNombre());
			}
		}

		double dVal = 0;

		if (pPositionnable.getRepartition() == Repartition.INTERVALLE){
			// The step is capped at the visible width; a MinSpaceVerifier, when set, replaces
			// whatever step was chosen.
			dVal = Math.min(pPositionnable.getIntervalle(), M - m);
		}else if (pPositionnable.getRepartition() == Repartition.NOMBRE && pPositionnable.getNombre() > 0){
			dVal = pPositionnable.computeIntervalle(pAxe);
		}

		if (pPositionnable.getMinSpaceVerifier() != null){
			dVal = pPositionnable.getMinSpaceVerifier().space(pPositionnable.getIntervalle(), pAxe);
		}

		double[] res;

		if (dVal > 0){
			final double aDiff = Math.abs(M - m);
			// For wide ranges, m drops to the power of ten of its integer log, and the step keeps
			// only its leading digit: 350 gives log10 2.544, 10^0.544 is 3.5, truncated to 3,
			// times 100 gives 300.
			if (aDiff > 100 && pPositionnable.isValeursRondes()){
				m = Math.pow(10, (int)Math.log10(m));

				final double l = Math.log10(dVal);
				dVal = ((int)Math.pow(10, l - (int)l)) * Math.pow(10, (int)l);
			}

			// m is raised and M lowered to multiples of the step: with step 5, m = 12 becomes 15,
			// M = 47 becomes 45, and m = -12 becomes -10.
			if (dVal != M - m){
				final double mm = m - m % dVal;

				m = (mm < m)? mm + dVal : mm;

				final double MM = M - M % dVal;

				M = (MM > M)? MM - dVal : MM;
			}

			final Vecteur v = new Vecteur(100, 100);

			double minValRounded;

			// A positive axis minimum is rounded up on its leading power of ten: 230 becomes 300.
			if (minVal > 0){
				final double l = Math.pow(10, (int)Math.log10(minVal));
				minValRounded = Math.ceil(minVal / l) * l;
			}else{
				minValRounded = minVal;
			}

			if (aDiff > 100 && pPositionnable.isValeursRondes()){

				double debut = Math.max(m, pPositionAxe + dVal);
				debut = Math.max(minValRounded, Math.pow(10, (int)Math.log10(debut)));

				final double nb = (M - debut) / dVal;

				// Past 500 steps only the two ends are kept, which bounds the loop.
				if (nb > 500){
					v.ajouter(debut);
					v.ajouter(M);
				}else{
					for (double x = debut; x <= M; x += dVal ){
						v.ajouter(x);
					}
				}

			}else{
				if (pPositionnable.getRepartition() == Repartition.NOMBRE || ( pPositionAxe >= m && pPositionAxe <= M))
					v.ajouter(pPositionAxe);

				final double min = Math.max(m, pPositionAxe + dVal);
				final double nb = (M - min) / dVal;

				if (nb > 500){
					v.ajouter(min);
					v.ajouter(M);
				}else{
					for (double x = min; x <= M; x += dVal){
						v.ajouter(x);
					}
				}
			}

			// Positions below the axis position are walked downward, starting one step under it.
			final double min = Math.max(minValRounded, m);
			final double max = Math.min(pPositionAxe - dVal, M);

			final double nb = (max - min) / dVal;
			if (nb > 500){
				v.ajouter(min);
				v.ajouter(max);
			}else{
				for (double x = max; x >= min; x -= dVal){
					v.ajouter(x);
				}
			}

			// Non-integer positions are snapped to their rounded value, and their floor and
			// ceiling are added, each only when inside the axis bounds.
			if (pPositionnable.isIntValues()){
				for (int i = 0; i < v.size(); i++){
					final double round = Math.round(v.get(i));
					if (v.get(i) != round){

						if (round >= minVal && round <= maxVal){
							v.set(i, round);
						}

						final double f = Math.floor(v.get(i));
						if (f >= minVal && f <= maxVal){
							v.ajouter(f);
						}

						final double c = Math.ceil(v.get(i));
						if (c >= minVal && c <= maxVal){
							v.ajouter(c);
						}
					}
				}
			}

			// A lone position is discarded, so callers get none.
			if (v.size() == 1){
				v.clear();
			}

			res = v.toArray();
			Arrays.sort(res);
		}else{
			res = new double[0];
		}

		// The interval is saved, the count set to four, the positions recomputed with no explicit
		// list, and the saved interval written back.
		if (res.length <= 2 && pPositionnable.getRepartition() == Repartition.INTERVALLE){

			final double intervalle = pPositionnable.getIntervalle();
			pPositionnable.setNombre(4);
			
			res = PositionComputer.compute(pPositionnable, pAxe, pPositionAxe, null);
			
			pPositionnable.setIntervalle(intervalle);

		}
		return res;
	}

}
