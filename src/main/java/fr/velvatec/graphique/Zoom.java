/*
 * Mutable pair of integers, H and V, read and replaced only through plain getters and setters.
 */
package fr.velvatec.graphique;

public class Zoom
{
	private int fH;
	private int fV;

	public Zoom(int pH, int pV)
	{
		fH = pH;
		fV = pV;
	}

	public int getH()
	{
		return fH;
	}

	public void setH(int pH)
	{
		fH = pH;
	}

	public int getV()
	{
		return fV;
	}

	public void setV(int pV)
	{
		fV = pV;
	}
}
