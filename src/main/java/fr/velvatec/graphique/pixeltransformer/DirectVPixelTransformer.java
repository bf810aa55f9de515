/*
 * Maps data values to vertical pixel positions, with min near the bottom edge and values rising
 * upward, and maps pixels back. It applies the horizontal formula and then mirrors the result
 * through width, which here is the axis height in pixels. The constructor rewrites the translation
 * so that zoom and offset act on the flipped axis.
 */
package fr.velvatec.graphique.pixeltransformer;

import fr.velvatec.graphique.ScaleFunction;

/**
 * Pour le vertical, coté de départ bas, il faut transformer les coordonnées
 */
public class DirectVPixelTransformer extends PixelTransformer {

  public DirectVPixelTransformer(double pMin, double pMax, double pMargeGaucheAxe,
      double pMargeDroiteAxe, double pWidth, double pTranslation, double pZoom, ScaleFunction pScaleFunctions) {
    // The -width*(zoom-1) term keeps max at the top margin when zoomed: width 400, zoom 2, margins
    // 0, translation 0 stores -400, so max maps to 0 and min to 800. Negating the translation
    // makes a positive offset still increase pixel coordinates, as it does in the horizontal
    // classes.
    super(pMin, pMax, pMargeGaucheAxe, pMargeDroiteAxe, pWidth, -pWidth * (pZoom - 1) - pTranslation, pZoom, pScaleFunctions);
  }

  @Override
  protected double estimeDpix() {    
    if (scaleFunction == null) {
      return (zoom * width - margeGaucheAxe - margeDroiteAxe) / (max - min);
    } else {
      return (zoom * width - margeGaucheAxe - margeDroiteAxe) / (scaleFunction.transform(max) -scaleFunction.transform(min));
    }
  }

  @Override
  public double val2Pix(double pX) {
    if (!Double.isFinite(pX)) {
      // Pas de ligne dans le cas de valeur infinie ou indéterminée
      return Double.NaN;
    }
    if (scaleFunction == null) {
      // Width 400, min 0, dPix 3, stored translation 0, left margin 20: value 10 gives 400 -
      // (30+20) = 350.
      return width - ((pX - min) * dPix + translation + margeGaucheAxe);
    } else {
      return width - ((scaleFunction.transform(pX) - scaleFunction.transform(min)) * dPix + translation + margeGaucheAxe);
    }
  }

  @Override
  public double pix2Val(double pX) {
    // Removes the flip before inverting: pixel 350 becomes 50, then 0 + (50-0-20)/3 = 10.
    pX = width - pX;
    if (scaleFunction == null) {
      return min + (pX - translation - margeGaucheAxe )/ dPix;
    } else {
      return scaleFunction.revert(scaleFunction.transform(min) + (pX - translation - margeGaucheAxe )/ dPix);
    }
  }
}
