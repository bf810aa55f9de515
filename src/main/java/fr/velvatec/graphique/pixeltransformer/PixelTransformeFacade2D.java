/*
 * Holds the horizontal and vertical transformers of one 2D view and sets their dPix together.
 * majDpix must be called again after bounds, width or zoom change, and before any conversion,
 * since dPix starts as NaN.
 */
package fr.velvatec.graphique.pixeltransformer;

/**
 * Contient les deux transformateurs de x2Pix et y2Pix
 */
public class PixelTransformeFacade2D {
  
  private final PixelTransformer fPixelTransformerH;
  private final PixelTransformer fPixelTransformerV;
  
  public PixelTransformeFacade2D(PixelTransformer pPixelTransformerH, PixelTransformer pPixelTransformerV) {
    fPixelTransformerH = pPixelTransformerH;
    fPixelTransformerV = pPixelTransformerV;
  }
  
  public void majDpix(boolean pOrthonorme) {
    double h = fPixelTransformerH.estimeDpix();
    double v = fPixelTransformerV.estimeDpix();

    if (pOrthonorme) {
      // Orthonormal mode gives both axes the smaller ratio, so a unit spans equal pixels on each
      // axis and both ranges still fit: ratios 4 and 2.5 both become 2.5.
      double dpix = Math.min(h, v);
      fPixelTransformerH.setdPix(dpix);
      fPixelTransformerV.setdPix(dpix);
    } else {
      fPixelTransformerH.setdPix(h);
      fPixelTransformerV.setdPix(v);
    }
  }
  
  public PixelTransformer getPixelTransformerH() {
    return fPixelTransformerH;
  }
  
  public PixelTransformer getPixelTransformerV() {
    return fPixelTransformerV;
  }

}
