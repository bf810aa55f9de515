/*
 * Maps data values to horizontal pixel positions, with min at the left margin and values growing
 * to the right, and maps pixels back to values. estimeDpix works out pixels per unit of the value
 * range, or of the scaled range, across the zoomed width less both margins. val2Pix and pix2Val
 * read the dPix held by the base class, so it must be set before either is called or both return
 * NaN.
 */
package fr.velvatec.graphique.pixeltransformer;

import fr.velvatec.graphique.ScaleFunction;

public class DirectHPixelTransformer extends PixelTransformer {

  public DirectHPixelTransformer(double pMin, double pMax, double pMargeGaucheAxe,
      double pMargeDroiteAxe, double pWidth, double pTranslation, double pZoom, ScaleFunction pScaleFunctions) {
    super(pMin, pMax, pMargeGaucheAxe, pMargeDroiteAxe, pWidth, pTranslation, pZoom, pScaleFunctions);
  }

  @Override
  protected double estimeDpix() {
    if (scaleFunction == null) {
      // Width 500, zoom 1, margins 50 and 50, min 0, max 100 gives (500-50-50)/100 = 4 pixels per
      // unit.
      return (zoom * width - margeGaucheAxe - margeDroiteAxe) / (max - min);
    } else {
      return (zoom * width - margeGaucheAxe - margeDroiteAxe) / (scaleFunction.transform(max) - scaleFunction.transform(min));
    }
  }

  @Override
  public double val2Pix(double pX) {
    if (!Double.isFinite(pX)) {
      // Pas de ligne dans le cas de valeur infinie ou indéterminée
      return Double.NaN;
    }
    if (scaleFunction == null) {
      // With min 0, dPix 4, translation 0 and left margin 50, value 25 gives 25*4+50 = 150.
      return (pX - min) * dPix + translation + margeGaucheAxe;
    } else {
      return (scaleFunction.transform(pX) - scaleFunction.transform(min)) * dPix + translation + margeGaucheAxe;
    }
  }

  @Override
  public double pix2Val(double pX) {
    if (scaleFunction == null) {
      // Undoes val2Pix: pixel 150 with the same values gives 0 + (150-0-50)/4 = 25.
      return min + (pX - translation - margeGaucheAxe) / dPix;
    } else {
      return scaleFunction.revert(scaleFunction.transform(min) + (pX - translation - margeGaucheAxe) / dPix);
    }
  }

}
