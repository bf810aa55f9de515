/*
 * Assistant dialog for exporting a drawing to CSV. The box built by getBox holds the choices, OK
 * applies them through doOkBoxes and then closes, and the getters read the bounds, file and series
 * from that box.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.Utils;

import java.awt.Component;
import java.util.List;

import javax.swing.Box;

@SuppressWarnings("serial")
class JExportCsv extends JAssistant {

	private final JDessinGraphique fDessin;
	private BoxExportCsv fBox;

	public JExportCsv(Component parent, JDessinGraphique pDessin) {
		super(Utils.getParentFrame(parent), Messages.getString("JExportCsv.0"), false); //$NON-NLS-1$
		fDessin=pDessin;
		init();
		setResizable(true);
		setLocationRelativeTo(parent);
	}

	public void doAnnuler() {
		setVisible(false);
		dispose();
	}

  protected void majBtOk() {
    validateBoxes();
    if (isOk()) {
      info(Messages.getString("JProprietesGraphique.1")); //$NON-NLS-1$
    }
  }

	protected void doOk() {
		doOkBoxes();
		setVisible(false);
		dispose();
	}

	protected Box getBox() {
		return fBox = new BoxExportCsv(this, fDessin);
	}

	/**
	 * These read the stored box, so they throw NullPointerException until getBox has run.
	 */
	public int getMin() { return fBox.getMin(); }
	public int getMax() { return fBox.getMax(); }
	public String getFichier() { return fBox.getFichier(); }
	public List<Serie> getSeries() { return fBox.getSeries(); }

}
