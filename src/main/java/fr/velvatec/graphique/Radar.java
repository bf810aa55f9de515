package fr.velvatec.graphique;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Radar.
 */
public class Radar implements ITypeDessin
{
   /**
    * Coordonnées d'une extrémité d'un axe.
    */
   public static class Axis
   {
      /**
       * Angle en radian.
       */
      double alpha;
      
      /**
       * Abscisse entre -1 et 1.
       */
      double dx;
      
      /**
       * Ordonnée entre -1 et 1.
       */
      double dy;

      /**
       * Etiquette.
       */
      String label;
      
      /**
       * Taille de l'étiquette.
       */
      Rectangle labelRect;
      
      public Axis(double pAlpha,double pDx,double pDy,String pLabel,Rectangle pLabelRect)
      {
         alpha=pAlpha;
         dx=pDx;
         dy=pDy;
         label=pLabel;
         labelRect=pLabelRect;
      }
   }

   private final ToileRadar fToile;
   
   public Radar(ToileRadar pToile)
   {
      fToile=pToile;
   }
   
   /* (non-Javadoc)
    * @see fr.velvatec.graphique.ITypeDessin#dessine(fr.velvatec.graphique.Serie, java.awt.Graphics, double, double, int)
    */
   @Override
   public void dessine(Serie pCourbe,Graphics g,double pXMin,double pXMax,int pPasAffichage)
   {
      // Only radar curves can be drawn; any other series is ignored.
      if(!(pCourbe instanceof CourbeRadar)) return;
      
      CourbeRadar courbe=(CourbeRadar)pCourbe;
      double min=fToile.getYMin();
      double max=fToile.getYMax();
      double centerX=fToile.getCenterX();
      double centerY=fToile.getCenterY();
      double dr=fToile.getDr();
      Axis[] axis=fToile.getAxis();
      ((Graphics2D)g).setStroke(getStroke());
      

      int xc,yc;
      g.setColor(courbe.getCouleur());
      // The screen points are rebuilt on every paint so they match the current geometry.
      courbe.clearPoints();
      // One axis per point is assumed: a curve with more points than the web has axes throws
      // ArrayIndexOutOfBoundsException.
      for(int i=0;i<courbe.size();i++)
      {
         // The value is clamped to the web's range. A NaN value stays NaN and the point is stored
         // but not drawn.
         double y=Math.max(min,Math.min(max,courbe.getY(i)));
         // The pixel distance from the centre is dr times the value above min along the axis
         // direction, e.g. dr=10, min=0, y=3, dx=1 puts the point 30 pixels right of the centre.
         xc=(int)(centerX+axis[i].dx*dr*(y-min));
         yc=(int)(centerY+axis[i].dy*dr*(y-min));
         courbe.addPoint(xc,yc);
         if (!Double.isNaN(y))
         {
            g.fillOval(xc-2,yc-2,5,5);
            // The next value wraps with modulo, so the last point links back to the first and the
            // polygon closes.
            y=Math.max(min,Math.min(max,courbe.getY((i+1)%courbe.size())));
            if (!Double.isNaN(y))
            {
               g.fillOval(xc-2,yc-2,5,5);
               // A segment is drawn only when both ends are defined, so a NaN value leaves a gap
               // on both sides.
               g.drawLine(xc,yc,(int)(centerX+axis[(i+1)%courbe.size()].dx*dr*(y-min)),(int)(centerY+axis[(i+1)%courbe.size()].dy*dr*(y-min)));
            }
         }
      }
   }

   /* (non-Javadoc)
    * @see fr.velvatec.graphique.ITypeDessin#getStroke()
    */
   @Override
   public Stroke getStroke()
   {
      // A new default 1-pixel stroke on every call; setStroke has no effect.
      return new BasicStroke();
   }

   /* (non-Javadoc)
    * @see fr.velvatec.graphique.ITypeDessin#setStroke(java.awt.Stroke)
    */
   @Override
   public void setStroke(Stroke pStroke)
   {
      // Aucun trait.
   }

   /* (non-Javadoc)
    * @see fr.velvatec.graphique.ITypeDessin#hasFillColor()
    */
   @Override
   public boolean hasFillColor()
   {
      return false;
   }

   /* (non-Javadoc)
    * @see fr.velvatec.graphique.ITypeDessin#getFillColor()
    */
   @Override
   public Color getFillColor()
   {
      return null;
   }
   
   /* (non-Javadoc)
    * @see fr.velvatec.graphique.ITypeDessin#setFillColor(java.awt.Color)
    */
   @Override
   public void setFillColor(Color pCOlor)
   {
      // Pas de couleur de remplissage.
   }

   /* (non-Javadoc)
    * @see fr.velvatec.graphique.ITypeDessin#getDXMinAff()
    */
   @Override
   public int getDXMinAff()
   {
      return 0;
   }

   /* (non-Javadoc)
    * @see fr.velvatec.graphique.ITypeDessin#getDXMaxAff()
    */
   @Override
   public int getDXMaxAff()
   {
      return 0;
   }

   /* (non-Javadoc)
    * @see fr.velvatec.util.xml.IXmlElement#getDomElement(org.w3c.dom.Document)
    */
   @Override
   public Element getDomElement(Document doc)
   {
      // Radar settings are not saved to XML.
      return null;
   }

   /* (non-Javadoc)
    * @see fr.velvatec.util.xml.IXmlElement#setProperties(org.w3c.dom.Node)
    */
   @Override
   public void setProperties(Node pNoeud)
   {
   }

}
