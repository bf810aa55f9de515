/*
 * Maps data values to horizontal pixels on a reversed axis: max sits at the left margin and
 * smaller values lie further right. dPix is the same usable-width-over-range ratio as for the
 * direct axis. pix2Val inverts val2Pix by measuring the pixel offset back from max.
 */
package fr.velvatec.graphique.pixeltransformer;

import fr.velvatec.graphique.ScaleFunction;

public class IndirectHPixelTransformer extends PixelTransformer {

  public IndirectHPixelTransformer(double pMin, double pMax, double pMargeGaucheAxe,
      double pMargeDroiteAxe, double pWidth, double pTranslation, double pZoom, ScaleFunction pScaleFunction) {
    super(pMin, pMax, pMargeGaucheAxe, pMargeDroiteAxe, pWidth, pTranslation, pZoom, pScaleFunction);
  }

  @Override
  protected double estimeDpix() {
    if (scaleFunction == null) {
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
      // Distance is measured from max: max 100, dPix 4, translation 0, left margin 50, value 75
      // gives 25*4+50 = 150.
      return (max - pX) * dPix + translation + margeGaucheAxe;
    } else {
      // The distance is taken in transformed units, and pix2Val uses revert to bring the result
      // back to a value.
      return (scaleFunction.transform(max) - scaleFunction.transform(pX)) * dPix + translation + margeGaucheAxe;
    }
  }

  @Override
  public double pix2Val(double pX) {
    if (scaleFunction == null) {
      // Pixel 150 with the same values gives 100 - (150-0-50)/4 = 75.
      return max - (pX - translation - margeGaucheAxe) / dPix;
    } else {
      return scaleFunction.revert(scaleFunction.transform(max) - (pX - translation - margeGaucheAxe) / dPix);
    }
  }

}
