/*
 * Maps data values to vertical pixels with max near the bottom edge and min at the top margin, so
 * values grow downward on screen. It combines the reversed mapping with the mirror through width
 * used by the other vertical transformer, and rewrites the translation the same way at
 * construction.
 */
package fr.velvatec.graphique.pixeltransformer;

import fr.velvatec.graphique.ScaleFunction;

public class IndirectVPixelTransformer extends PixelTransformer {

  public IndirectVPixelTransformer(double pMin, double pMax, double pMargeGaucheAxe,
      double pMargeDroiteAxe, double pWidth, double pTranslation, double pZoom, ScaleFunction pScaleFunction) {
    // Same rewrite as the direct vertical case, but here it keeps min at the top margin when
    // zoomed: width 400, zoom 2, margins 0 stores -400, so min maps to 0 and max to 800.
    super(pMin, pMax, pMargeGaucheAxe, pMargeDroiteAxe, pWidth, -pWidth * (pZoom - 1) - pTranslation, pZoom, pScaleFunction);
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
      // Width 400, max 100, dPix 3, stored translation 0, left margin 20: value 90 gives 400 -
      // (30+20) = 350.
      return width - ((max - pX) * dPix + translation + margeGaucheAxe);
    } else {
      return width - ((scaleFunction.transform(max) - scaleFunction.transform(pX)) * dPix + translation + margeGaucheAxe);
    }
  }

  @Override
  public double pix2Val(double pX) {
    // Undoes the flip first: pixel 350 becomes 50, then 100 - (50-0-20)/3 = 90.
    pX = width - pX;
    if (scaleFunction == null) {
      return max - (pX - translation - margeGaucheAxe) / dPix;
    } else {
      return scaleFunction.revert(scaleFunction.transform(max) - (pX - translation - margeGaucheAxe) / dPix);
    }
  }
}
