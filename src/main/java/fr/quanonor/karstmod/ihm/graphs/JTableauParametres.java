/*
 * Shows a list of parameters as a read-only two-column table of HTML names and formatted values
 * with their base units. It supports copy to a spreadsheet and resizes columns automatically.
 * setParametres rebuilds the whole table model and then fits the columns. Rows alternate between
 * white and light grey. Double-clicking within 3 pixels of a header border fits the column to the
 * left of that border, or every column when Shift is held.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.util.ihm.JTable2ExcelAdapter;
import fr.velvatec.util.ihm.TableColumnAdjuster;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Panneau de tableau des valeurs des paramètres pour le calage automatique.
 */
public class JTableauParametres extends JPanel
{
    /**
     * Column fitter with a margin of 5. Because only-larger is turned off, it can also shrink
     * columns to fit their content.
     */
    private final TableColumnAdjuster fAdjuster;
    private final JTable fTable = new JTable();

    /**
     * Une table pour afficher le nom du paramètre, sa valeur et son unité.
     */
    public JTableauParametres()
    {
        super(new GridBagLayout());

        JScrollPane sp = new JScrollPane(fTable);
        sp.getVerticalScrollBar().setUnitIncrement(16);
        // A zero preferred viewport size lets the layout decide the table area, instead of the
        // table's full content size.
        sp.getViewport().setPreferredSize(new Dimension(0, 0));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.ipadx = 0;
        constraints.ipady = 10;
        constraints.insets = new Insets(0, 5, 0, 5);
        add(sp, constraints);

        fTable.setFont(Styles.FONT_DEFAUT);
        // Automatic resizing is turned off so that column widths set by the fitter are kept and a
        // horizontal scroll bar appears when needed.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fTable.setRowHeight(20);

        final Color couleur = new Color(240, 240, 240);
        fTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected,
                                                           boolean pHasFocus, int pRow, int pColumn)
            {
                Component c = super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);
                // Selected rows get a light grey background. Other rows alternate white and a very
                // light grey by row index, so row 0 is white.
                if (pIsSelected)
                {
                    setBackground(Color.lightGray);
                }
                else
                {
                    setBackground(pRow % 2 == 0 ? Color.WHITE : couleur);
                }
                // Text is forced to black and the focus border is removed, so a focused cell looks
                // like the rest of its row.
                setForeground(Color.BLACK);
                ((JComponent) c).setBorder(null);

                return c;
            }
        });

        fAdjuster = new TableColumnAdjuster(fTable, 5);
        fAdjuster.setOnlyAdjustLarger(false);

        JTable2ExcelAdapter t2ea = new JTable2ExcelAdapter(fTable);
        t2ea.enableCopy();

        // The model refuses every edit, so the table shows values only and cannot change them.
        fTable.setModel(new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int pRow, int pColumn)
            {
                return false;
            }
        }
        );

        // Double-clic sur une séparation d'en-tête : ajuste la colonne (ou toutes avec Maj)
        fTable.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent pE)
            {
                // The scan adds up column widths to find each border. x is the left edge of column
                // i, which is also the right edge of column i - 1. For example, with widths 100
                // and 80, a click at x = 102 matches the border at 100 when i = 1, so column 0 is
                // fitted.
                if (pE.getClickCount() == 2)
                {
                    int px = pE.getPoint().x;
                    int x = 0;
                    int i;
                    for (i = 0; i < fTable.getColumnCount(); i++)
                    {
                        if (Math.abs(px - x) <= 3)
                        {
                            if (pE.isShiftDown())
                            {
                                fAdjuster.adjustColumns();
                            }
                            else
                            {
                                fAdjuster.adjustColumn(i - 1);
                            }
                            return;
                        }
                        x += fTable.getColumnModel().getColumn(i).getWidth();
                    }
                    // After the loop, x is the right edge of the last column, so a double-click
                    // just past the table's end fits the last column.
                    if (Math.abs(px - x) <= 3)
                    {
                        if (pE.isShiftDown())
                        {
                            fAdjuster.adjustColumns();
                        }
                        else
                        {
                            fAdjuster.adjustColumn(i - 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Définit les paramètres à utiliser.
     * @param pParametres Parameters
     */
    public void setParametres(List<Parameter> pParametres)
    {
        // Each parameter fills one row: its HTML label in column 0, and its value with the base
        // unit for its dimension in column 1.
        String[][] values = new String[pParametres.size()][2];
        String[] titles = {Messages.getString("JTableauParametres.4"), Messages.getString("JTableauParametres.5")};
        int i = 0;
        for (Parameter parameter : pParametres)
        {
            values[i][0] = "<html>" + parameter.getHtmlLabel() + "</html>";
            values[i][1] = format(parameter.getValue().doubleValue()) + " " + Unit.getInstance().getBase().get(parameter.getDimension());
            i++;
        }
        ((DefaultTableModel) fTable.getModel()).setDataVector(values, titles);
        fAdjuster.adjustColumns();
    }

    private String format(double pValue)
    {
        String pattern;
        // Values whose absolute value is above 0.001, and zero, get up to three decimals, so -2.5
        // gives "-2.5". Smaller values use scientific notation, so 0.0005 gives "5E-4".
        if ((Math.abs(pValue) > 0.001) || (pValue == 0))
        {
            pattern = "#.###";
        }
        else
        {
            pattern = "0.###E0";
        }
        DecimalFormat format = new DecimalFormat(pattern);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // A fresh set of symbols with NaN set to "NaN" makes a value that is not a number print as
        // that text.
        dfs.setNaN("NaN");
        format.setDecimalFormatSymbols(dfs);
        return format.format(pValue);
    }
}
