/*
 * Lets a JTable copy its selection to the system clipboard, and paste clipboard text into itself,
 * as tab-separated cells and line-separated rows. enableCopy and enablePaste bind Ctrl+C or
 * Ctrl+V, or Command on Mac, while the table has focus, to this listener with a message-string
 * action command. actionPerformed compares the event's command against message strings to choose
 * between copying and pasting. Neither shortcut is bound until its enable method is called.
 */
package fr.velvatec.util.ihm;

import fr.velvatec.util.commun.Utilitaire;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

/**
 * Adaptateur pour les tableau permettant d'individualiser les tableaux de
 * manière à reconnaître le copier/coller vers Excel
 */
public class JTable2ExcelAdapter implements ActionListener {
	private final JTable fTable;

	/**
	 * Constructeur.
	 * @param pJTable	Le composant graphique table du tableau de données
	 */
	public JTable2ExcelAdapter( JTable pJTable)
	{
		fTable = pJTable;
	}

	public void enableCopy()
	{
		KeyStroke copy;
		if (Utilitaire.isMac())  {
			// META_MASK is the Command key on Mac keyboards.
			copy = KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.META_MASK, false);
		}
		else {
			copy = KeyStroke.getKeyStroke( KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
		}
		fTable.registerKeyboardAction( this, Messages.getString("JTable2ExcelAdapter.0"), copy, JComponent.WHEN_FOCUSED); //$NON-NLS-1$
	}

	public void enablePaste()
	{
		KeyStroke paste;
		if (Utilitaire.isMac())  {
			paste = KeyStroke.getKeyStroke( KeyEvent.VK_V, InputEvent.META_MASK, false);
		}
		else {
			paste = KeyStroke.getKeyStroke( KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
		}
		fTable.registerKeyboardAction( this, Messages.getString("JTable2ExcelAdapter.1"), paste, JComponent.WHEN_FOCUSED); //$NON-NLS-1$
	}

	@Override
  public void actionPerformed( ActionEvent e)
	{
		if (e.getActionCommand().compareTo( Messages.getString("JTable2ExcelAdapter.2")) == 0) { //$NON-NLS-1$
			StringBuilder sb = new StringBuilder();
			// Parcourir les lignes et les colonnes
			int numCols = fTable.getSelectedColumnCount();
			int numRows = fTable.getSelectedRowCount();
			int[] rowsSelected = fTable.getSelectedRows();
			int[] colsSelected = fTable.getSelectedColumns();
			// Only cells where a selected row crosses a selected column are copied; for example,
			// rows 1 and 3 with columns 0 and 2 give a 2x2 block.
			for (int i = 0; i < numRows; i++) {
				for (int j = 0; j < numCols; j++) {
					// Retirer les balises html
					Object cellValue = fTable.getValueAt( rowsSelected[i], colsSelected[j]);
					// Tags are stripped so HTML-rendered cells copy as plain text, for example
					// "<b>12</b>" becomes "12"; a null value becomes an empty cell.
					sb.append( cellValue == null ? "" : cellValue.toString().replaceAll( "<[^>]*>", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if (j < numCols - 1) {
						sb.append( "\t"); //$NON-NLS-1$
					}
				}
				// Every row, including the last one, ends with a newline.
				sb.append( "\n"); //$NON-NLS-1$
			}
			StringSelection selection = new StringSelection( sb.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents( selection, selection);
		}
		if (e.getActionCommand().compareTo( Messages.getString("JTable2ExcelAdapter.3")) == 0) { //$NON-NLS-1$
			// Pasting writes from the first selected row and column, rightwards and downwards.
			int r = fTable.getSelectedRows()[0];
			int c = fTable.getSelectedColumns()[0];
			try {
				Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents( this);
				String trString;
				if( t.isDataFlavorSupported( DataFlavor.stringFlavor))  {
					trString = (String)t.getTransferData( DataFlavor.stringFlavor);
				}
				else if( t.isDataFlavorSupported( DataFlavor.getTextPlainUnicodeFlavor()))  {
				  BufferedReader sr = new BufferedReader( DataFlavor.getTextPlainUnicodeFlavor().getReaderForText( t));
					StringBuilder plainText = new StringBuilder();
					String line;
					// readLine drops line breaks, so text read through this flavor is joined into
					// a single row.
					while ((line = sr.readLine()) != null) {
						plainText.append( line);
					}
					trString = plainText.toString();
				}
				else {
					throw new Exception( Messages.getString("JTable2ExcelAdapter.4")); //$NON-NLS-1$
				}
				// CRLF is replaced before lone LF; reversing the order would turn "\r\n" into
				// "\r\r" and add a blank row.
				trString = trString.replaceAll( "\r\n", "\r");  //$NON-NLS-1$//$NON-NLS-2$
				trString = trString.replaceAll( "\n", "\r");  //$NON-NLS-1$//$NON-NLS-2$
				// Blank rows and empty cells between tabs are kept so that the following values
				// stay in place.
				String[] rows = trString.split( "\r"); //$NON-NLS-1$
				for (int k = 0; k < rows.length; k++) {
					int i = r + k;
					// A limit of -1 keeps trailing empty cells, so "a\t\t" yields three cells.
					String[] cells = rows[k].split( "\t", -1); //$NON-NLS-1$
					for (int m = 0; m < cells.length; m++) {
						int j = c + m;
						String value = cells[m];
						// Cells that fall past the table's last row or column are dropped; the
						// table is not enlarged.
						if (i < fTable.getRowCount() && j < fTable.getColumnCount()) {
							fTable.setValueAt( value, i, j);
						}
					}
				}
				((DefaultTableModel)fTable.getModel()).fireTableStructureChanged();
			}
			catch (Exception ex) {
				// Any failure, including an unsupported clipboard flavor, is printed and ends the
				// paste; cells already written keep their new values.
				ex.printStackTrace();
			}
		}
	}
}
