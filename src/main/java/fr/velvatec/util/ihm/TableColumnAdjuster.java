package fr.velvatec.util.ihm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Ajuste la largeur des colonnes d'une table à celle de leur en-tête et de leurs cellules,
 * plus un espacement.
 */
public class TableColumnAdjuster {
	private final JTable fTable;
	private final int fSpacing;
	/**
	 * By default a column is only ever widened, never narrowed.
	 */
	private boolean fOnlyAdjustLarger = true;

	/**
	 * @param pTable la table
	 * @param pSpacing l'espacement ajouté à la largeur de chaque colonne
	 */
	public TableColumnAdjuster(JTable pTable, int pSpacing) {
		fTable = pTable;
		fSpacing = pSpacing;
	}

	/**
	 * Ajuste toutes les colonnes.
	 */
	public void adjustColumns() {
		for (int i = 0; i < fTable.getColumnModel().getColumnCount(); i++) {
			adjustColumn(i);
		}
	}

	/**
	 * Ajuste une colonne ; un indice hors de la table ne fait rien.
	 *
	 * @param pColumn l'indice (vue) de la colonne
	 */
	public void adjustColumn(int pColumn) {
		final TableColumnModel model = fTable.getColumnModel();
		if (pColumn < 0 || pColumn >= model.getColumnCount()) {
			return;
		}
		final TableColumn column = model.getColumn(pColumn);
		// A column marked not resizable keeps its width.
		if (!column.getResizable()) {
			return;
		}
		// E.g. header 40, widest cell 55 and spacing 6 give 61; a preferred width of 80 is kept
		// when only adjusting larger.
		int width = Math.max(getHeaderWidth(column), getCellsWidth(pColumn)) + fSpacing;
		if (fOnlyAdjustLarger) {
			width = Math.max(width, column.getPreferredWidth());
		}
		// The header's resizing column is used by the table to give the width to the column.
		if (fTable.getTableHeader() != null) {
			fTable.getTableHeader().setResizingColumn(column);
		}
		column.setWidth(width);
		// Both are set: the width takes effect now, the preferred width keeps it through later
		// layouts.
		column.setPreferredWidth(width);
	}

	/**
	 * @param pOnlyAdjustLarger true pour ne jamais rétrécir une colonne
	 */
	public void setOnlyAdjustLarger(boolean pOnlyAdjustLarger) {
		fOnlyAdjustLarger = pOnlyAdjustLarger;
	}

	private int getHeaderWidth(TableColumn pColumn) {
		TableCellRenderer renderer = pColumn.getHeaderRenderer();
		if (renderer == null) {
			if (fTable.getTableHeader() == null) {
				return 0;
			}
			renderer = fTable.getTableHeader().getDefaultRenderer();
		}
		final Component c = renderer.getTableCellRendererComponent(fTable, pColumn.getHeaderValue(), false, false, -1, pColumn.getModelIndex());
		return c.getPreferredSize().width;
	}

	private int getCellsWidth(int pColumn) {
		int width = 0;
		for (int row = 0; row < fTable.getRowCount(); row++) {
			// prepareRenderer applies the cell's value and renderer as painted, so the measure
			// matches the display; an empty table measures 0.
			final Component c = fTable.prepareRenderer(fTable.getCellRenderer(row, pColumn), row, pColumn);
			width = Math.max(width, c.getPreferredSize().width + fTable.getIntercellSpacing().width);
		}
		return width;
	}
}
