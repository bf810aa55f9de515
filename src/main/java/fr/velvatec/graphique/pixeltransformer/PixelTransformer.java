/*
 * Base for the one-axis transformers that convert between data values and pixel coordinates. It
 * holds axis bounds, margins, pixel length, translation, zoom, an optional ScaleFunction and the
 * pixel-per-unit factor dPix. Subclasses define the estimate of dPix and the direction of the
 * mapping. dPix is written only through the protected setter, which PixelTransformeFacade2D calls
 * after comparing both axes, so the public setters leave it stale until it is recomputed.
 */
package fr.velvatec.graphique.pixeltransformer;

import fr.velvatec.graphique.ScaleFunction;

public abstract class PixelTransformer {
	
  protected double min;
  protected double max;
  protected double margeGaucheAxe;
  protected double margeDroiteAxe;
  /**
   * Pixel length of the axis; the vertical subclasses also use it as the mirror line when flipping
   * coordinates.
   */
  protected double width;
  /**
   * The vertical subclasses store a rewritten value here, so on them getTranslation returns that
   * value, not the constructor argument.
   */
  protected double translation;
  protected double zoom;
  /**
   * NaN until set, and NaN makes every conversion return NaN.
   */
  protected double dPix = Double.NaN;
  /**
   * When null, positions are linear in the value; otherwise they are linear in transform(value),
   * and revert converts back.
   */
  protected ScaleFunction scaleFunction;

  public PixelTransformer(double pMin, double pMax, double pMargeGaucheAxeAxe,
      double pMargeDroiteAxeAxe, double pWidth, double pTranslation, double pZoom, ScaleFunction pScaleFunction) {
    min = pMin;
    max = pMax;
    margeGaucheAxe = pMargeGaucheAxeAxe;
    margeDroiteAxe = pMargeDroiteAxeAxe;
    width = pWidth;
    translation = pTranslation;
    zoom = pZoom;
    scaleFunction = pScaleFunction;
  }

  /**
   * Returns the ratio for the current fields without storing it, so the caller chooses whether to
   * apply it.
   */
  protected abstract double estimeDpix();

  public abstract double val2Pix(double pX);

  public abstract double pix2Val(double pX);

  // GETTER SETTER

  public ScaleFunction getScaleFunction() {
    return scaleFunction;
  }

  public void setScaleFunction(ScaleFunction pScaleFunction) {
     scaleFunction = pScaleFunction;
  }
  
  public double getMin() {
    return min;
  }
  
  public void setMin(double pMin) {
    min = pMin;
  }
  
  public double getMax() {
    return max;
  }
  
  public void setMax(double pMax) {
    max = pMax;
  }
  
  public double getWidth() {
    return width;
  }
  
  public void setWidth(double pWidth) {
    width = pWidth;
  }
  
  public double getTranslation() {
    return translation;
  }
  
  /**
   * Stores the value as given; unlike the vertical constructors, this setter applies no flip.
   */
  public void setTranslation(double pTranslation) {
    translation = pTranslation;
  }
  
  public double getZoom() {
    return zoom;
  }
  
  public void setZoom(double pZoom) {
    zoom = pZoom;
  }
  
  public double getdPix() {
    return dPix;

  }
  
  protected void setdPix(double pDPix) {
    dPix = pDPix;
  }
  
}
