/*
 * Draws the background web of a radar chart: one spoke per label, polygonal rings at regular value
 * steps, and the ring values. The plot area is the drawing size minus the axis margins and a 5
 * pixel padding. Each label is placed where its spoke meets the border and pushed back inside, and
 * the outer radius shrinks so no label corner falls inside it. Each paint recomputes the centre,
 * the pixels-per-unit scale and the Radar.Axis array, which the getters expose; they stay zero or
 * null until the first dessine.
 */
package fr.velvatec.graphique;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ToileRadar extends Fond
{
	private final String[] fLabels;
	private final double fStartAngle;
	private final double fYMin;
	private final double fYMax;
	private final double minAxis;
	private final double tic;
	private double fCenterX;
	private double fCenterY;
	private double fDr;
	private Radar.Axis[] fAxis;

	public ToileRadar(String pNom, final String[] pLabels, final double pStartAngle, final double pMin, final double pMax,
			final double pMinAxis, final double pTic)
	{
		super(pNom);
		fLabels = pLabels;
		fStartAngle = pStartAngle;
		fYMin = pMin;
		fYMax = pMax;
		minAxis = pMinAxis;
		tic = pTic;
		setVisibleInMenu(false);
	}

	@Override
	public void dessine(final Graphics pGraphic, final Repere pRepere)
	{
		final JDessinGraphique dessin = pRepere.getDessin();
		final Graphics2D gr = (Graphics2D) pGraphic;
		gr.setFont(pRepere.getAxeH().getGraduation().getPolice());
		// Angle between consecutive spokes: with 6 labels, alpha is pi/3.
		final double alpha = (2 * Math.PI) / fLabels.length;
		int padding = 5;

		double x0 = (int) dessin.getMargesAxe().getGauche() + padding;
		double y0 = (int) dessin.getMargesAxe().getHaut() + padding;
		double w = -2 * padding + dessin.getWidth()
				- (int) (dessin.getMargesAxe().getGauche() + dessin.getMargesAxe().getDroite());
		double h = -2 * padding + dessin.getHeight()
				- (int) (dessin.getMargesAxe().getHaut() + dessin.getMargesAxe().getBas());
		fCenterX = x0 + w / 2.0;
		fCenterY = y0 + h / 2.0;

		gr.setColor(Color.RED);
		gr.setStroke(new BasicStroke(1));
		final FontMetrics fm = gr.getFontMetrics();
		// Starts as half the smaller side and can only decrease in the label loop below.
		double rMax = Math.min(h / 2.0, w / 2.0);
		fAxis = new Radar.Axis[fLabels.length];
		for (int i = 0; i < fLabels.length; i++)
		{
			// Subtracting pi/2 makes a start angle of 0 point straight up, since screen y grows
			// downward.
			double a = fStartAngle + (i * alpha) - Math.PI / 2;
			final double dx = Math.cos(a);
			final double dy = Math.sin(a);
			// Distances from the centre along the spoke to the vertical and to the horizontal
			// borders; the smaller one is where the spoke leaves the plot area.
			double ddx = w / 2.0 / dx;
			double ddy = h / 2.0 / dy;
			double dd = Math.min(Math.abs(ddx), Math.abs(ddy));
			double x = x0 + w / 2.0 + dd * dx;
			double y = y0 + h / 2.0 + dd * dy;
			final String s = fLabels[i];
			final Rectangle textBounds = fm.getStringBounds(s, gr).getBounds();

			double xLabel = x - textBounds.getWidth() / 2.0;
			double yLabel = y + fm.getAscent() / 2;
			final Rectangle rect = new Rectangle((int) xLabel, (int) yLabel - fm.getAscent(),
					(int) textBounds.getWidth(), fm.getAscent() + fm.getDescent());

			// décalage pour garder l'étiquette dans la zone de tracé
			double dxLabel = 0.0, dyLabel = 0.0;
			if (rect.x < x0)
			{
				dxLabel = x0 - rect.x;
			}
			else if (rect.x + rect.width > x0 + w)
			{
				dxLabel = (x0 + w) - (rect.x + rect.width);
			}
			if (rect.y < y0)
			{
				dyLabel = y0 - rect.y;
			}
			else if (rect.y + rect.height > y0 + h)
			{
				dyLabel = (y0 + h) - (rect.y + rect.height);
			}

			// The shift needed on each side is turned into a distance along the spoke, and the
			// larger one wins, with the other coordinate recomputed from it, so the label slides
			// back along its own spoke.
			if (Math.abs(dxLabel / dx) > Math.abs(dyLabel / dy))
			{
				dyLabel = (int) ((dxLabel / dx) * dy);
			}
			else
			{
				dxLabel = (int) ((dyLabel / dy) * dx);
			}
			rect.x = (int) (rect.x + dxLabel);
			rect.y = (int) (rect.y + dyLabel);
			fAxis[i] = new Radar.Axis(a, dx, dy, s, rect);
			// Any label corner closer to the centre than rMax lowers rMax to that distance, so
			// spokes and rings stop short of every label.
			for (int[] c : new int[][] { { rect.x, rect.y }, { rect.x + rect.width, rect.y },
					{ rect.x + rect.width, rect.y + rect.height }, { rect.x, rect.y + rect.height } })
			{
				final double d = Math.pow(c[0] - fCenterX, 2) + Math.pow(c[1] - fCenterY, 2);
				if (d < rMax * rMax)
				{
					rMax = (int) Math.sqrt(d);
				}
			}
		}
		// Pixels per value unit: rMax 200 with a range of 0 to 100 gives 2, so the value 50 lies
		// 100 pixels from the centre.
		fDr = rMax / (fYMax - fYMin);
		for (Radar.Axis ax : fAxis)
		{
			final double x = fCenterX + (int) ((ax.dx) * rMax);
			final double y = fCenterY + (int) ((ax.dy) * rMax);
			gr.setColor(pRepere.getAxeH().getCouleur());
			gr.drawLine((int) fCenterX, (int) fCenterY, (int) x, (int) y);
			gr.setColor(pRepere.getAxeH().getCouleurEtiquette());
			// The label is drawn 20 pixels further out along its spoke, clamped horizontally using
			// the stored label width and vertically to the top and bottom borders.
			gr.drawString(ax.label,
					(int) (Math.min(x0 + w - ax.labelRect.width,
							Math.max(x0, x - ax.labelRect.width / 2 + ax.dx * 20.0))),
					(int) (Math.max(y0, Math.min(y0 + h, y + fm.getAscent() / 2 + ax.dy * 20.0))));
			pRepere.getAxeH().getMax();
		}

		gr.setColor(dessin.getChartBackgroundColor());
		// Fills the disc from the centre out to minAxis with the chart background, blanking the
		// inner part of the web.
		int rMinAxis = (int) (fDr * (minAxis - fYMin));
		gr.fillOval((int) fCenterX - rMinAxis, (int) fCenterY - rMinAxis, 2 * rMinAxis, 2 * rMinAxis);

		gr.setColor(pRepere.getQuadrillageH().getCouleur());
		// Rings run from minAxis up to fYMax inclusive in steps of tic; each ring joins
		// consecutive spokes, and the modulo closes it from the last spoke back to the first.
		for (double q = minAxis; q <= fYMax; q += tic)
		{
			// Ring radius in pixels, measured from fYMin at the centre.
			final double r = fDr * (q - fYMin);
			for (int i = 0; i < fLabels.length; i++)
			{
				gr.drawLine((int) (fCenterX + fAxis[i].dx * r), (int) (fCenterY + fAxis[i].dy * r),
						(int) (fCenterX + fAxis[(i + 1) % fLabels.length].dx * r),
						(int) (fCenterY + fAxis[(i + 1) % fLabels.length].dy * r));
			}
			final String le = String.format("%.1f", q);
			final Rectangle re = fm.getStringBounds(le, gr).getBounds();
			gr.setColor(dessin.getChartBackgroundColor());
			// The ring value is written at the centre's x, shifted up by r times cos(fStartAngle),
			// over a background-filled box one pixel larger on each side so lines do not cross the
			// text.
			gr.fillRect((int) (fCenterX - re.width / 2) - 1, (int) (fCenterY - r * Math.cos(fStartAngle)) - 1
					- fm.getAscent() / 2, re.width + 2, re.height + 2);
			gr.setColor(pRepere.getQuadrillageH().getCouleur());
			gr.drawString(le, (int) fCenterX - re.width / 2,
					(int) (fCenterY + fm.getAscent() / 2 - r * Math.cos(fStartAngle)));
		}
	}

	/**
	 * Draws nothing for the legend.
	 */
	@Override
	public void dessineLegende(final Graphics2D pGraphics2d, final int pWidth, final int pHeight)
	{
	}

	/**
	 * Always reported visible, and setVisible below ignores its argument.
	 */
	@Override
	public boolean isVisible()
	{
		return true;
	}

	@Override
	public void setVisible(final boolean pSelected)
	{
	}

	@Override
	public double getYMin()
	{
		return fYMin;
	}

	@Override
	public double getYMax()
	{
		return fYMax;
	}

	@SuppressWarnings("WeakerAccess")
	public double getCenterX()
	{
		return fCenterX;
	}

	@SuppressWarnings("WeakerAccess")
	public double getCenterY()
	{
		return fCenterY;
	}

	@SuppressWarnings("WeakerAccess")
	public double getDr()
	{
		return fDr;
	}

	public Radar.Axis[] getAxis()
	{
		return fAxis;
	}
}
