/*
 * Gathers the options for a CSV export: a target file, an integer min/max range, and which active
 * series to include. The constructor restores the last choices from user Preferences, and doOk
 * saves them back. Each series gets its own checkbox, sorted by name, plus one "tick all" box.
 * majCb and the two kinds of item listener keep these boxes in step, with the listen flag stopping
 * them from triggering each other. majbtOk reports every invalid field. After doOk, the caller
 * reads the result through getFichier, getMin, getMax and getSeries.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.JTextFieldSel;
import fr.velvatec.util.ihm.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

/**
 * Boite permettant les options d'export d'une série
 */
class BoxExportCsv extends BoxAssistant
{
    /**
     * These keys live in the user-root Preferences node, so the last choices persist between runs
     * for the same system user.
     */
    private final static String PREFS_KEY_FILE = "fr.velvatec.graphique.expostCSV.FILE"; //$NON-NLS-1$

    private final static String PREFS_KEY_MIN = "fr.velvatec.graphique.expostCSV.MIN"; //$NON-NLS-1$

    private final static String PREFS_KEY_MAX = "fr.velvatec.graphique.expostCSV.MAX"; //$NON-NLS-1$

    private final static String PREFS_KEY_UNCHECKED_SERIES = "fr.velvatec.graphique.expostCSV.UNCHECKED_SERIES"; //$NON-NLS-1$

    private final JTextFieldSel fSleFichier = Utils.createTextFieldSel("", 300); //$NON-NLS-1$
    
    private final JTextFieldSel fSleMin = Utils.createTextFieldSel("", 50); //$NON-NLS-1$
    
    private final JTextFieldSel fSleMax = Utils.createTextFieldSel("", 50); //$NON-NLS-1$
    
    /**
     * Maps each series checkbox to its series. Being a HashMap, its iteration order in doOk and
     * getSeries is not the on-screen order.
     */
    private final Map<JCheckBox,Serie> fMapCBSerie;
    
    private final JDessinGraphique fDessin;
    
    private final JCheckBox fCbTot;
    
    /**
     * Set to false while the code itself changes checkboxes, so the item listeners ignore those
     * programmatic changes.
     */
    private boolean listen=true;

    public BoxExportCsv(JAssistant pAssistant, JDessinGraphique pDessin)
    {
        super(pAssistant, BoxLayout.Y_AXIS);
        this.fDessin = pDessin;
        final JButton btParcourir = Utils.createButton("..."); //$NON-NLS-1$
        final Box boxFichier = Utils.createHorizontalBox(5, new Component[]{Utils.createLabel(Messages.getString("BoxExportCsv.0"), 70), fSleFichier, btParcourir}); //$NON-NLS-1$
        final Box boxIntervalle= Utils.createHorizontalBox(5, new Component[]{Utils.createLabel(Messages.getString("BoxExportCsv.3"), 70), this.fSleMin, Utils.createLabel(Messages.getString("BoxExportCsv.4"), 20), this.fSleMax}); //$NON-NLS-1$ //$NON-NLS-2$
        final List<Serie> series = new ArrayList<Serie>(this.fDessin.getSeriesActives());
        final Serie[] tabSeries = series.toArray(new Serie[0]);
        // Series are sorted by name, and a null name sorts as the empty string, so unnamed series
        // come first.
        Arrays.sort(tabSeries, Comparator.comparing(pPS -> (pPS.getNom()==null?"":pPS.getNom()))); //$NON-NLS-1$
        this.fSleFichier.setText(Preferences.userRoot().get(PREFS_KEY_FILE, "")); //$NON-NLS-1$
        this.fSleMin.setText(Preferences.userRoot().get(PREFS_KEY_MIN, "")); //$NON-NLS-1$
        this.fSleMax.setText(Preferences.userRoot().get(PREFS_KEY_MAX, "")); //$NON-NLS-1$
        this.fMapCBSerie=new HashMap<>();
        // Names the user unticked last time, split on the separator that doOk writes.
        final List<String> unchecked=Arrays.asList(Preferences.userRoot().get(PREFS_KEY_UNCHECKED_SERIES, "").split(";")); //$NON-NLS-1$
        // Two columns with length/2+1 rows. For example, 5 series give 3 rows, and 4 series also
        // give 3 rows, leaving the last row empty.
        final JPanel boxCb=new JPanel(new GridLayout(tabSeries.length/2+1,2));
        for(final Serie serie:tabSeries)
        {
            final JCheckBox cb=Utils.createCheckBox(serie.getNom());
            boxCb.add(cb);
            // A box starts ticked only if its series is visible and its name is not in the saved
            // unticked list. The ';' is stripped to match how doOk stored the name. A hidden
            // series always starts unticked, and a visible unnamed series always starts ticked.
            cb.setSelected(serie.isVisible()&&(serie.getNom()==null||!unchecked.contains(serie.getNom().replaceAll(";", "")))); //$NON-NLS-1$ //$NON-NLS-2$
            this.fMapCBSerie.put(cb,serie);
            // When the user toggles one series box, majCb recomputes the "tick all" box.
            cb.addItemListener(pE->{
                if(this.listen)
                    majCb();
            });
        }
        this.fCbTot=Utils.createCheckBox(Messages.getString("BoxExportCsv.7")); //$NON-NLS-1$
        this.fCbTot.addItemListener(pE->{
            if(this.listen)
            {
                // Without clearing listen, the first series box changed would run majCb. majCb
                // would find the boxes mixed and untick this box mid-loop, so the remaining boxes
                // would be set to unticked.
                this.listen=false;
                for(final JCheckBox c:this.fMapCBSerie.keySet())
                    c.setSelected(this.fCbTot.isSelected());
                this.listen=true;
            }
        });
        // Initial sync of "tick all" with the restored series boxes. majCb clears listen around
        // the change, so it is not pushed back onto the series.
        majCb();
        final Box boxLabelSerie=Utils.createHorizontalBox(5, new Component[]{Utils.createLabel(Messages.getString("BoxExportCsv.1")),this.fCbTot}); //$NON-NLS-1$
        final Box boxSeries=Utils.createHorizontalBox(5, new Component[]{new JScrollPane(boxCb)});
        add(boxFichier); 
        add(Box.createVerticalStrut(5));
        add(boxIntervalle);
        add(Box.createVerticalStrut(5));
        add(boxLabelSerie);
        add(Box.createVerticalStrut(5));
        add(boxSeries);
        addValidationFor(this.fSleFichier); 
        addValidationFor(this.fSleMin);
        addValidationFor(this.fSleMax);
        // Browse button: it can only fill the file field and never writes anything to disk.
        btParcourir.addActionListener(pE->{
            try
            {
                final JFileChooser jfc = new JFileChooser();

                // Only directories and names ending in ".txt" are listed, and no "all files"
                // filter is offered.
                jfc.setAcceptAllFileFilterUsed(false);
                jfc.setMultiSelectionEnabled(false);
                jfc.setFileFilter(new FileFilter()
                {
                    @Override
                    public boolean accept(File f)
                    {
                        return f.getAbsolutePath().toLowerCase().endsWith(".txt") || f.isDirectory(); //$NON-NLS-1$
                    }


                    @Override
                    public String getDescription()
                    {
                        return Messages.getString("JPanneauGraphique.38"); //$NON-NLS-1$
                    }
                });

                // The chooser starts at the current file text, so a path restored from Preferences
                // is preselected.
                if (this.fSleFichier.getText() != null)
                    jfc.setSelectedFile(new File(this.fSleFichier.getText()));

                boolean continuer = true;

                // Repeats until the user picks a file that does not exist or confirms overwriting
                // one. "No" reopens the chooser, and "Cancel" leaves the field unchanged.
                while (continuer)
                {
                    final int ret = jfc.showSaveDialog(this.fDessin);

                    if (ret == JFileChooser.CANCEL_OPTION)
                        return;

                    final File f = jfc.getSelectedFile();

                    if (f.exists())
                    {
                        final int rep = JOptionPane.showConfirmDialog(this.fDessin, Messages.getString("JPanneauGraphique.39"), Messages.getString("JPanneauGraphique.40"), JOptionPane.YES_NO_CANCEL_OPTION); //$NON-NLS-1$ //$NON-NLS-2$

                        if (rep == JOptionPane.CANCEL_OPTION)
                            return;
                        else if (rep == JOptionPane.YES_OPTION)
                            continuer = false;
                    }
                    else
                        continuer = false;
                }

                this.fSleFichier.setText(jfc.getSelectedFile().toString());
            }
            catch (final Exception ex)
            {
                // Any exception from the dialogs only shows a message, and the file field keeps
                // its previous text.
                JOptionPane.showMessageDialog(this.fDessin, Messages.getString("JPanneauGraphique.41")); //$NON-NLS-1$
            }
        });
    }
    
    private void majCb()
    {
        // `all` stays true when there are no series, so "tick all" is then shown ticked.
        boolean all=true;
        for(final JCheckBox  cb:this.fMapCBSerie.keySet())
            if(!cb.isSelected())
            {
                all=false;
                break;
            }
        // Both branches set the same state. The flag is cleared only when it was set, so the "tick
        // all" listener never copies this state onto the series boxes, and a caller that had
        // already cleared it keeps it cleared.
        if(this.listen)
        {
            this.listen=false;
            this.fCbTot.setSelected(all);
            this.listen=true;
        }
        else
            this.fCbTot.setSelected(all);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see fr.velvatec.util.ihm.BoxAssistant#majbtOk()
     */
    public void majbtOk()
    {
        // Every check runs and reports, not just the first failing one. Each field's colour is
        // reset to black before it is checked, so corrected fields lose their red.
        this.fSleFichier.setForeground(Color.BLACK);
        if(this.fSleFichier.getText()==null || this.fSleFichier.getText().length()==0)
        {
            this.fAssistant.error(Messages.getString("BoxExportCsv.2")); //$NON-NLS-1$
            this.fSleFichier.setForeground(Color.RED);
        }
        this.fSleMin.setForeground(Color.BLACK);
        try
        {
            // Min and max share one message, whether the text fails to parse or the number is
            // negative.
            final int min=Utilitaire.parseInt(this.fSleMin.getText());
            if(min<0)
            {
                this.fAssistant.error(Messages.getString("BoxExportCsv.5")); //$NON-NLS-1$
                this.fSleMin.setForeground(Color.RED);
            }
        }
        catch(final Exception ex)
        {
            this.fAssistant.error(Messages.getString("BoxExportCsv.5")); //$NON-NLS-1$
            this.fSleMin.setForeground(Color.RED);            
        }
        this.fSleMax.setForeground(Color.BLACK);
        try
        {
            final int max=Utilitaire.parseInt(this.fSleMax.getText());
            if(max<0)
            {
                this.fAssistant.error(Messages.getString("BoxExportCsv.5")); //$NON-NLS-1$
                this.fSleMax.setForeground(Color.RED);
            }
        }
        catch(final Exception ex)
        {
            this.fAssistant.error(Messages.getString("BoxExportCsv.5")); //$NON-NLS-1$
            this.fSleMax.setForeground(Color.RED);            
        }
        // At least one series must be ticked, or validation reports BoxExportCsv.6.
        boolean one=false;
        for(final JCheckBox  cb:this.fMapCBSerie.keySet())
            if(cb.isSelected())
            {
                one=true;
                break;
            }
        if(!one)
            this.fAssistant.error(Messages.getString("BoxExportCsv.6")); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.velvatec.util.ihm.BoxAssistant#doOk()
     */
    @Override
    public void doOk()
    {
        // doOk only saves the choices to Preferences. The export itself works from the getters.
        Preferences.userRoot().put(PREFS_KEY_FILE,fSleFichier.getText());
        Preferences.userRoot().put(PREFS_KEY_MIN,this.fSleMin.getText());
        Preferences.userRoot().put(PREFS_KEY_MAX,this.fSleMax.getText());
        final StringBuilder sb=new StringBuilder();
        // Only unticked named series are saved, so series added later start ticked; ';' is removed
        // from names because it is the separator.
        for(final Map.Entry<JCheckBox,Serie> entry:this.fMapCBSerie.entrySet())
            if(!entry.getKey().isSelected()&&entry.getValue().getNom()!=null)
            {
                if(sb.length()>0)
                    sb.append(";"); //$NON-NLS-1$
                sb.append(entry.getValue().getNom().replaceAll(";","")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        Preferences.userRoot().put(PREFS_KEY_UNCHECKED_SERIES,sb.toString());
    }

    public int getMin() 
    {
        // A blank min field means no lower limit and gives Integer.MIN_VALUE. Otherwise the raw
        // text goes to Integer.parseInt.
        return this.fSleMin.getText().trim().length()==0?Integer.MIN_VALUE:Integer.parseInt(this.fSleMin.getText());
    }

    public int getMax()
    {
        // A blank max field gives Integer.MAX_VALUE, meaning no upper limit.
        return this.fSleMax.getText().trim().length()==0?Integer.MAX_VALUE:Integer.parseInt(this.fSleMax.getText());
    }

    public String getFichier() 
    {
        return this.fSleFichier.getText();
    }

    public List<Serie> getSeries()
    {
        // Returns a new list of the ticked series, in HashMap order, not in display order.
        final List<Serie>checked=new ArrayList<>();
        for(final Map.Entry<JCheckBox,Serie> entry:this.fMapCBSerie.entrySet())
            if(entry.getKey().isSelected())
                checked.add(entry.getValue());
        return checked;
    }
}
